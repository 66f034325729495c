#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here (run by pom.xml with the target folder and the JDK):
# puts the AARs' classes on the class path, makes R and the resource package with aapt, and builds the
# stand-in of the game's native library from stubs/native.
set -eu
target=$1 java_home=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"
res=(-S src/main/res) pkgs=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  case ${dir##*/} in
    androidx.test.*) out=test-classes ;; # Robolectric's
    *) out=classes
      if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
      fi ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/$out"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  stubs/native/cocos2dlua.c -o "$target/native/libcocos2dlua.so"
