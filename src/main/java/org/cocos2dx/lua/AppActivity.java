/*
 * Registers itself with Q1Accout when created, so toLogin can open the SDK login screen from it.
 * It then turns that screen's answer into a native login callback: code 0 with the session, or
 * code 1 with "back".
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.q1.q1sdk.SDKMain;

/**
 * The game's main activity, the one the device launches.
 */
public class AppActivity extends Activity {
	static {
		// The game's engine with its Lua scripts; JniCallBack's receivers live there.
		System.loadLibrary("cocos2dlua");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Q1Accout.SetMainActivity(this);
	}

	static public void toLogin() {
		SDKMain.Login(Q1Accout.MainActicity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answers to any other request code are ignored.
		if (requestCode != 1) return;
		// SDKMainActivity answers with result code 0 every time: a session, or none when the screen was left.
		String session = data == null ? null : data.getStringExtra("session");
		// An empty session fails the same way as a missing one.
		if (session != null && !session.equals("")) JniCallBack.nativeLoginResultCallback(0, session);
		else JniCallBack.nativeLoginResultCallback(1, "back");
	}
}
