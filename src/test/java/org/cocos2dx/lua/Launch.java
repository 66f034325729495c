/*
 * Builds AppActivity, then runs Q1Accout.Init and then Login as the game's scripts do. It then
 * builds the SDK screen from the intent the game started and prints that screen's title and the
 * first page it loads.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not a test: `mvn -q test -Dtest=Launch` launches AppActivity as the device does, then does
 * what the game's Lua scripts do first, and prints the SDK screen that opens, with Android's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		// This is set before the activity is built, so the start-up log lines are printed too.
		ShadowLog.stream = System.out;
		Activity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("started " + app.getClass().getName());
		Q1Accout.Init();
		Q1Accout.Login();
		Activity sdk = Robolectric.buildActivity(com.q1.q1sdk.SDKMainActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		System.out.println("SDK screen: " + sdk.getTitle());
		System.out.println("page: " + shadowOf((android.webkit.WebView) sdk.findViewById(com.q1.superhero.R.id.webView1)).getLastLoadedUrl());
	}
}
