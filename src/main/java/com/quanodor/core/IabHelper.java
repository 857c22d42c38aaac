/*
 * Every store request goes through call, which turns a missing provider or a null answer into code
 * 3, so callers see a code rather than an exception. Setup, queries and consume run on the calling
 * thread and call their listener before returning. Failures inside travel as IabException carrying
 * an IabResult until the public method catches them. A purchase has two halves: launch records the
 * request code and listener, and handleActivityResult, fed by the caller's activity, matches and
 * clears them before verifying.
 */
package com.quanodor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the app store's billing service. Its provider answers setup, product details, owned
 * purchases and consume; its purchase screen is started for result on the caller's activity. Every
 * purchase's signature is checked against the public key the helper was made with.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes come from the helper, not the store: -1002 when an answer cannot be parsed as
	 * JSON, -1003 when a signature does not verify.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public static final Uri STORE_URI = Uri.parse("content://com.appstore.billing");
	public static final String ACTION_PURCHASE = "com.appstore.billing.PURCHASE";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mPublicKey;
	private boolean mSetupDone = false;
	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";
	/**
	 * State of the one awaited purchase: each launch overwrites both, and handleActivityResult
	 * clears the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Any nonzero setup code, not only 3, leaves setup undone and is reported with the
		// unavailable message.
		int response = call("setup", mContext.getPackageName(), null).getInt(RESPONSE_CODE);
		mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
		listener.onIabSetupFinished(new IabResult(response,
				mSetupDone ? "Setup successful." : "Billing is unavailable."));
	}

	/**
	 * Reads the owned purchases and, when asked, the details of the given SKUs, then tells the
	 * listener.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		// Starts as success; a catch below replaces it, and the listener still gets whatever the
		// inventory held before the failure.
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		try {
			Bundle owned = answered(call("getPurchases", null, null));
			ArrayList<String> data = owned.getStringArrayList("DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("SIGNATURE_LIST");
			// The two lists pair by index; the first bad signature throws -1003 and leaves the
			// later purchases out.
			for (int i = 0; i < data.size(); i++) {
				inv.addPurchase(verified(data.get(i), signatures.get(i)));
			}
			if (querySkuDetails) {
				Bundle asked = new Bundle();
				// moreSkus must not be null when details are asked: copying it throws
				// NullPointerException, which no catch here handles.
				asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				// answered throws on a nonzero code here too; one malformed details string ends
				// the whole query with -1002.
				for (String json : answered(call("getSkuDetails", null, asked)).getStringArrayList("DETAILS_LIST")) {
					inv.addProduct(new SkuDetails(json));
				}
			}
		} catch (IabException e) {
			result = e.mResult;
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad answer from the store: " + e.getMessage());
		}
		listener.onQueryInventoryFinished(result, inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launch(act, sku, "inapp", requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launch(act, sku, "subs", requestCode, listener, extraData);
	}

	private void launch(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Starting the store's purchase screen for " + itemType + " " + sku);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku)
				.putExtra("type", itemType).putExtra("developerPayload", extraData)
				.putExtra("packageName", mContext.getPackageName()), requestCode);
	}

	/**
	 * Finishes the purchase that the store's screen answered; returns false for any other result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a purchase launched from inside the listener keeps
		// its own listener.
		mPurchaseListener = null;
		// A non-OK activity result is always user cancelled (1); an OK one without an intent or a
		// code is -1002. Example: RESULT_OK with RESPONSE_CODE 4 reports 4 and no purchase.
		int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
				: data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
		IabResult result = new IabResult(response, "Purchase not completed.");
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				// Response 0 can only come from a non-null data, so the extras are read only then.
				purchase = verified(data.getStringExtra(INAPP_PURCHASE_DATA),
						data.getStringExtra(INAPP_DATA_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (IabException e) {
				result = e.mResult;
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad answer from the store: " + e.getMessage());
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// The purchase token names what to consume; the store's code reaches the listener as is, 3
		// when no store answers.
		int response = call("consume", purchase.getToken(), null).getInt(RESPONSE_CODE);
		listener.onConsumeFinished(purchase, new IabResult(response,
				(response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku()));
	}

	public void dispose() {
		// A result still on its way is then ignored: handleActivityResult returns false and calls
		// no listener.
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/**
	 * Asks the store's provider; an absent store answers billing unavailable.
	 */
	private Bundle call(String method, String arg, Bundle extras) {
		logDebug("Asking the store: " + method);
		Bundle answer = null;
		try {
			answer = mContext.getContentResolver().call(STORE_URI, method, arg, extras);
		} catch (RuntimeException e) {
			logDebug("The store is unreachable: " + e);
		}
		if (answer == null) {
			answer = new Bundle();
			answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		}
		return answer;
	}

	private static Bundle answered(Bundle answer) throws IabException {
		// getInt gives 0 for a missing key, so an answer without RESPONSE_CODE counts as success.
		int response = answer.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(new IabResult(response, "Error refreshing inventory."));
		}
		return answer;
	}

	private Purchase verified(String json, String signature) throws IabException, JSONException {
		// Parsed before the check, so malformed JSON surfaces as JSONException (-1002 in the
		// callers) and the SKU is at hand for the failure message.
		Purchase purchase = new Purchase(json, signature);
		try {
			Signature check = Signature.getInstance(SIGNATURE_ALGORITHM);
			// Key and signature are decoded on every call; a bad key, bad Base64 or a null
			// signature falls into the catch and ends as -1003.
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The check covers the exact bytes of the string in the default charset, so the data
			// must reach here unchanged.
			check.update(json.getBytes());
			if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return purchase;
			}
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
		}
		throw new IabException(new IabResult(IABHELPER_VERIFICATION_FAILED,
				"Signature verification failed for sku " + purchase.getSku()));
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(mDebugTag, "In-app billing: " + msg);
		}
	}

	private static class IabException extends Exception {
		final IabResult mResult;

		IabException(IabResult result) {
			super(result.ToJSONString());
			mResult = result;
		}
	}
}
