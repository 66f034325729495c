/*
 * Stand-in for UnionPay's payment plug-in, a billing service that no registry serves. It takes no payment:
 * every order is answered unpaid ("pay_result" "fail").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayPluginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent order = getIntent();
		Log.d("PayPlugin", "order " + order.getStringExtra("tn") + " mode " + order.getStringExtra("mode") + ": not paid");
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		finish();
	}
}
