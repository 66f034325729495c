/*
 * Starts UnionPay's payment plug-in for one order from the given activity, so that activity
 * receives the plug-in's answer.
 */
package com.q1.q1sdk;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.PayPluginActivity;

public class UnionpayUtils {
	/**
	 * Hands the order number tn and the mode ("00": live) to UnionPay's payment plug-in. Its answer comes back
	 * to the activity's onActivityResult in the extra "pay_result": "success", "fail" or "cancel".
	 */
	public static void pay(Activity activity, String tn, String mode) {
		Intent intent = new Intent(activity, PayPluginActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		// The caller's onActivityResult must match request code 10 to pick out the plug-in's
		// answer.
		activity.startActivityForResult(intent, 10);
	}
}
