package com.quanodor.proxy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Starts the purchase or subscription that QuanoDorManager asked for, hands the store's answer
 * back to it, and closes on com.quanodor.core.ACTION_FINISH.
 */
public class QuanoDorActivity extends Activity {

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(finishReceiver, new IntentFilter("com.quanodor.core.ACTION_FINISH"), RECEIVER_NOT_EXPORTED);
		// Only the first creation after a request starts it, not a re-creation of this activity.
		if (QuanoDorManager.sendRequest) {
			QuanoDorManager.sendRequest = false;
			Intent intent = getIntent();
			String sku = intent.getStringExtra("sku");
			String payload = intent.getStringExtra("developerPayload");
			if (intent.getBooleanExtra("inapp", true)) {
				QuanoDorManager.GetInstance().launchPurchaseFlow(this, sku, payload);
			} else {
				QuanoDorManager.GetInstance().launchSubscribeFlow(this, sku, payload);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QuanoDorManager.GetInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
