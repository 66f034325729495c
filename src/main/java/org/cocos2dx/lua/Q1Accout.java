/*
 * Keeps the login ticket, player id and main activity in static fields shared across the process,
 * and forwards login to AppActivity. Logout calls the SDK and then reports state 0 to native code.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.q1.q1sdk.SDKMain;

public class Q1Accout {
	private static String TAG = "Q1Accout"; 
	static public Activity MainActicity;

	static public void SetMainActivity(Activity MAC)
	{
		MainActicity = MAC;
	}

	static public void Init()
	{
		Log.d(TAG, "Init...");
	}

	static public void Login()
	{
		AppActivity.toLogin();
	}

	/**
	 * This is null until SetTicken runs; GetTicken returns whatever was stored last.
	 */
	public static String ticken;
	
	static public void SetTicken(String t)
	{
		ticken = t;
	}
	
	static public String GetTicken() {
		return ticken;
	}

	public static String playid;
	
	static public void SetPlayId(String t)
	{
		playid = t;
	}
	
	static public String GetPlayId() {
		return playid;
	}
	
	static public void Logout()
	{
		Log.d(TAG, "Logout...");
		SDKMain.LogOut();
		// State 0 is sent as soon as LogOut returns, without checking any result from it.
		JniCallBack.nativeLogoutCallback(0, "登出成功");
	}

	static public void AccountSwitch() {}
}
