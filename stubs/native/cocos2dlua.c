/*
 * Stand-in for the game's native library (the cocos2d-x engine with the game's Lua scripts), which is not
 * part of this project. It holds only the JniCallBack receivers that Java calls; each logs its call through
 * android.util.Log under the tag JniCallBack, so that a run shows what the game received.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logCall(JNIEnv *env, const char *name, jint state, jstring msg) {
    const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : "null";
    size_t size = strlen(name) + strlen(text) + 32;
    char *line = malloc(size);
    snprintf(line, size, "%s(%d, %s)", name, (int) state, text);
    if (msg) (*env)->ReleaseStringUTFChars(env, msg, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "JniCallBack"), (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_JniCallBack_nativeLoginResultCallback(JNIEnv *env, jclass cls, jint state, jstring msg) {
    logCall(env, "nativeLoginResultCallback", state, msg);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_JniCallBack_nativeLogoutCallback(JNIEnv *env, jclass cls, jint state, jstring msg) {
    logCall(env, "nativeLogoutCallback", state, msg);
}
