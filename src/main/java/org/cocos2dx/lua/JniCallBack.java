/*
 * Static native methods, bound through JNI to a native library, through which Java passes SDK
 * results such as init, login, payment and logout to native code. Most take a status code and
 * message. Calling one before the library is loaded throws UnsatisfiedLinkError.
 */
package org.cocos2dx.lua;

public class JniCallBack {
    public static native void nativeInitResultCallback(int state, String msg);// 初始化结果回调
    public static native void nativeLoginResultCallback(int state, String msg);// 登陆结果回调
    public static native void nativeEnterUICallback(int state, String msg);
    /**
     * Only this method returns a value: the native side's String result goes back to the Java
     * caller.
     */
    public static native String nativeGameUserLoginCallback(String uid,String tick);// 游戏服务器登录完成的回调
    public static native void nativePayCallback(int state, String msg,float amount,int channel,String extraInfo);// 充值结果回调
    public static native void nativeLogoutCallback(int state, String msg);//SDK 注销回调
    public static native void nativeFloatMenuCallback(int state, String msg);    //返回Json FloatButton
    public static native void nativeAccountSwitchCallback(int state, String msg);//返回Json account_switch    
    public static native void nativeExitCallback(int state, String msg);//返回Json Exit
    public static native void nativeUserCenterCallback(int state, String msg);//返回Json UserCenter
    public static native void nativeUPoingChargeCallback(int state, String msg);// 游点充值结果回调
    public static native void nativeSetImgPathToLua(String path);//传递图片文件路径给 Lua
}
