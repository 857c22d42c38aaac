/*
 * Connects a Unity game to an in-app billing helper and reports every outcome back to Unity as
 * JSON through UnitySendMessage. connect builds the helper and runs its setup on the UI thread.
 * Consume, purchase, subscribe and product retrieval answer -1000 until that setup is done.
 * Product retrieval queries SKUs in batches of eight and caches the last inventory. Purchases and
 * consumes then update that cache. Purchase and subscribe open QuanoDorActivity, which drives
 * launchPurchaseFlow or launchSubscribeFlow; results come back through handleActivityResult to the
 * helper's listeners.
 */
package com.quanodor.proxy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quanodor.core.IabHelper;
import com.quanodor.core.IabResult;
import com.quanodor.core.Inventory;
import com.quanodor.core.Purchase;
import com.quanodor.core.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a single shared instance; dispose clears it, so the next GetInstance builds a new one
 * with no helper, SKU list or cached inventory.
 */
public class QuanoDorManager {

	public static final String TAG = "Unity";

	
	/**
	 * Name of the Unity GameObject that receives every callback; the second UnitySendMessage
	 * argument names the method called on it.
	 */
	public static final String UNITY_CALLBACK_OBJECT = "QuanoDorListener";

	private static QuanoDorManager instance = null;

	private IabHelper mHelper;

	/**
	 * Same request code for item and subscription flows; handleActivityResult forwards every
	 * result to the helper, which matches this code.
	 */
	private static final int PURCHASE_REQUEST = 999;

	/**
	 * Set true by purchase and subscribe just before QuanoDorActivity starts; nothing in this
	 * class resets it.
	 */
	public static boolean sendRequest = false;
	/**
	 * Logging starts on; connect copies this flag into each new helper through setDebug.
	 */
	private boolean isDebugEnable = true;

	/**
	 * Replaced by each successful query batch, added to by finished purchases and reduced by
	 * consumes; consume refuses any SKU that is not in it.
	 */
	private Inventory inventory = null;
	private ArrayList<String> productList = null;
	
	/**
	 * SKUs past the first eight of the current request, waiting for the next batch query.
	 */
	private ArrayList<String> delayedItems;

	/**
	 * Prints ExceptionMessage to Unity
	 */
	private void ExceptionOccur(String requestType, Exception e)
	{
		// Failures are reported to Unity as an IabResult with code -1008 and the exception's
		// message, under the given callback name.
		LogMessage("Exception Occur : " + e.getMessage());
		UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT, requestType, new IabResult(
				-1008, e.getMessage()).ToJSONString());
	}

	public static QuanoDorManager GetInstance() {
		if (instance == null) {
			instance = new QuanoDorManager();
		}
		return instance;
	}

	/**
	 * Queries at most eight SKUs at a time and chains the rest. Example: with 20 SKUs, the first
	 * query covers 0–7 and leaves 8–19 delayed, the next covers 8–15, and the last covers 16–19.
	 * Only after that last batch is OnQueryInventoryFinish sent. Each successful batch first sends
	 * its own OnPurchasesReceive and OnProductsReceive.
	 */
	private void startRetrieveRequest(ArrayList<String> productDetails) {
		LogMessage("retrieveProducDetails is called");
		try {
			// Handle the async inventory query
			IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

				@Override
				public void onQueryInventoryFinished(IabResult result,
						Inventory inv) {
					// Handle on inventory data received ..
					if (result.isSuccess()) {
						//save inventory data for restore and consume purchase
						inventory = inv;
						List<Purchase> purchases = inventory.getAllPurchases();

						JSONArray purchaseArray = new JSONArray();
						for (Purchase item : purchases) {
							purchaseArray.put(item.ToJSONObject());
						}

						JSONObject mpurchases = new JSONObject();
						try {
							mpurchases.put("purchases", purchaseArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
								"OnPurchasesReceive", mpurchases.toString());

						JSONArray productArray = new JSONArray();
						List<SkuDetails> products = inventory
								.getAllProducts();

						for (SkuDetails item : products) {
							productArray.put(item.ToJSONObject());
						}

						JSONObject mproducts = new JSONObject();
						try {
							mproducts.put("products", productArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
								"OnProductsReceive", mproducts.toString());

					}
					// Passes a copy because the recursive call reassigns delayedItems before
					// reading its argument. A failed batch stops the chain, and the remaining SKUs
					// are never queried.
					if (delayedItems.size() > 0 && result.isSuccess()) {
						startRetrieveRequest(new ArrayList<String>(delayedItems));
					} else {
						UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT, "OnQueryInventoryFinish", result
								.ToJSONString());
						LogMessage("retrieveProducDetails is completed : "
								+ result.isSuccess());
					}
				}

			};

			ArrayList<String> elements = new ArrayList<String>();
			// Reset on every call so each request starts with an empty delay list.
			delayedItems = new ArrayList<String>();
			if (productDetails.size() > 0) {
				for (int e = 0; e < productDetails.size(); e++) {
					// only the first 8 items are queried now, the rest is queried afterwards
					if (e >= 8) {
						delayedItems.add(productDetails.get(e));
					} else {
						elements.add(productDetails.get(e));
					}
				}
				if (elements.size() > 0) {
					mHelper.queryInventoryAsync(true, elements, mQueryFinishedListener);
				}
			} else {
				// An empty SKU list is reported as a -1008 failure, not as a query.
				ExceptionOccur("OnQueryInventoryFinish", new Exception("No prodcuts to retrive"));
			}
		} catch (Exception e) {
			ExceptionOccur("OnQueryInventoryFinish", e);
		}
	}

	public void LogMessage(String msg) {
		if (isDebugEnable) {
				Log.d(TAG,msg+" (Android Native)");
		}
	}

	/**
	 * Connect and setting up billing
	 */
	public void connect(String[] productList, String publicKey) {
		LogMessage("connect is called");
		try {
			// A null SKU array throws here and is reported under OnConnectComplete.
			this.productList = new ArrayList<String>(
					Arrays.asList(productList));
			mHelper = new IabHelper(UnityPlayer.currentActivity, publicKey);
		
			setDebug(isDebugEnable);
			// The Thread is used only as a Runnable for runOnUiThread; it is never started itself.
			UnityPlayer.currentActivity.runOnUiThread(new Thread(
					new Runnable() {
						public void run() {
							mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
							{
								
								public void onIabSetupFinished(IabResult result) {
									// Sent for both success and failure of setup; later calls
									// check isSetupDone rather than this result.
									UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
											"OnConnectComplete", result
													.ToJSONString());
									LogMessage("connect is completed : "
											+ result.isSuccess());
								}
							});
						}
					}));
		} catch (Exception e) {
			// Sending the Exception Result to Unity
			ExceptionOccur("OnConnectComplete", e);
		}
	}

	public void consume(final String SKU) {
		LogMessage("Consume is called. product sku: " + SKU);
		
		String message = "First Call connect function";
		// Defaults to the not-connected answer; the branch below switches it to -1010 when no
		// cached purchase exists.
		int resultCode = -1000;
		IabResult result = null;
		boolean isReadyToConsume = true;
		if(mHelper == null || !mHelper.isSetupDone())
		{
			isReadyToConsume = false;
		}
		//if there is no inventory or no purchase for the SKU
		
		else if(inventory == null || !inventory.hasPurchase(SKU))
		{
			// Consuming needs a purchase seen by an earlier inventory query or purchase flow in
			// this session.
			isReadyToConsume = false;
			message = "no purchase found for sku : " + SKU;
			resultCode = -1010;
			
		}
		if(!isReadyToConsume)
		{
				result = new IabResult(resultCode, message);
				UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
						"OnConsumeFinish", result
								.ToJSONString());
				return;
		}
		
		
		try {
			//Handle after consume finish
			final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
				
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					JSONObject jResult = result.ToJSONObject();
					if(result.isSuccess())
					{
						try {
							jResult.put("purchase", purchase.ToJSONObject());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Removing the SKU from the cache makes a second consume of it answer
						// -1010 instead of calling the helper again.
						if(inventory != null)
							inventory.erasePurchase(purchase.getSku());
					}
					UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
							"OnConsumeFinish", jResult.toString());
					LogMessage("consume is complete : "+result.isSuccess());
				}
			};
			UnityPlayer.currentActivity.runOnUiThread(new Thread(
					new Runnable() {
						public void run() {
							// The purchase is looked up when the UI thread runs this, not when
							// consume was called.
							mHelper.consumeAsync(inventory.getPurchase(SKU),
									mConsumeFinishedListener);
						}
					}));

		} catch (Exception e) {
			// Sending the Exception Info into Unity
			ExceptionOccur("OnConsumeFinish", e);
		}
	}


	public void dispose()
	{
		LogMessage("QuanoDor is disposed");
		if(mHelper != null)
			mHelper.dispose();
		// Dropping the instance and helper means connect must be called again before any billing
		// call.
		instance = null;
		mHelper = null;
	}
	/**
	 * it is required for purchase process
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper != null)
			mHelper.handleActivityResult(requestCode, resultCode, data);

		// The helper is called only when it exists, but this line is logged either way.
		LogMessage("activity result is handled for purchase or subscribe");
	}

	/**
	 * Provide Purchase Flow for In-App item
	 */
	public void launchPurchaseFlow(Activity activity,String SKU,String payload) {
		// Runs with the activity that hosts the flow; the listener fires once the helper has
		// handled the matching activity result.
		LogMessage(String.format("launchPurchaseFlow is called. product sku: %s , developerPayLoad: %s" ,SKU,payload));
		try {
			// HANDLE THE ASYNC PURCHASE
			IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

				@Override
				public void onIabPurchaseFinished(IabResult result,
						Purchase info) {
					JSONObject jResult = result.ToJSONObject();
					if(result.isSuccess())
					{
							try {
								jResult.put("purchase", info.ToJSONObject());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Caching the new purchase lets consume find it without another
							// inventory query.
							if(inventory == null)
								inventory = new Inventory();
							inventory.addPurchase(info);
					}
					// The finish broadcast goes out on success and failure, before Unity is told
					// the result.
					UnityPlayer.currentActivity.sendBroadcast(new Intent("com.quanodor.core.ACTION_FINISH"));
					UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
							"OnPurchaseFinish", jResult.toString());
					
				}
			};
			try {
				mHelper.launchPurchaseFlow(activity, SKU, PURCHASE_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (Exception e) {
				ExceptionOccur("OnPurchaseFinish", e);
				// After a launch failure the same finish broadcast follows the error message.
				UnityPlayer.currentActivity.sendBroadcast(new Intent("com.quanodor.core.ACTION_FINISH"));
			}

		} catch (Exception e) {
			// Sending the Exception Info into Unity
			ExceptionOccur("OnPurchaseFinish", e);
		}
	}
	
	/**
	 * Provide Subscribe Flow for Subscribe Item
	 */
	public void launchSubscribeFlow(Activity activity,String SKU,String payload) {
		// Mirrors launchPurchaseFlow but uses the subscription launch; results still go to
		// OnPurchaseFinish.
		LogMessage(String.format("launchSubscribeFlow is called. product sku: %s , developerPayLoad: %s" ,SKU,payload));
		try {
			// HANDLE THE ASYNC PURCHASE
			IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

				@Override
				public void onIabPurchaseFinished(IabResult result,
						Purchase info) {
					JSONObject jResult = result.ToJSONObject();
					if(result.isSuccess())
					{
							try {
								jResult.put("purchase", info.ToJSONObject());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(inventory == null)
								inventory = new Inventory();
							inventory.addPurchase(info);
					}
					UnityPlayer.currentActivity.sendBroadcast(new Intent("com.quanodor.core.ACTION_FINISH"));
					UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
							"OnPurchaseFinish", jResult.toString());
				}
			};
			try {
				mHelper.launchSubscriptionPurchaseFlow(activity, SKU,
						PURCHASE_REQUEST, mPurchaseFinishedListener, payload);
			} catch (Exception e) {
				ExceptionOccur("OnPurchaseFinish", e);
				UnityPlayer.currentActivity.sendBroadcast(new Intent("com.quanodor.core.ACTION_FINISH"));
			}
		} catch (Exception e) {
			// Sending the Exception Info into Unity
			ExceptionOccur("OnPurchaseFinish", e);
		}
	}

	public void purchase(final String SKU,final String payload) 
	{
		LogMessage("purchase is called. product sku: " + SKU);
		// Without a finished setup, the -1000 answer goes to OnPurchaseFinish and no activity is
		// started.
		if(mHelper == null || !mHelper.isSetupDone())
		{
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
					"OnPurchaseFinish", new IabResult(-1000,"First Call connect function").ToJSONString());
			return;
		}
		// The purchase itself is started by QuanoDorActivity from these extras. "inapp" true
		// selects an item and false a subscription.
		sendRequest = true;
		final Intent intent = new Intent(UnityPlayer.currentActivity,
				QuanoDorActivity.class);
		intent.putExtra("sku", SKU);
		intent.putExtra("inapp", true);
		intent.putExtra("developerPayload", payload);
		UnityPlayer.currentActivity.runOnUiThread(new Thread(
				new Runnable() {
					public void run() {
						UnityPlayer.currentActivity.startActivity(intent);
					}
				}));

	}
	/**
	 * Queries the SKU list saved by connect, so connect must have finished setup first.
	 */
	public void retrieveProducDetails() {
		if(mHelper == null || !mHelper.isSetupDone())
		{
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT, "OnQueryInventoryFinish", new IabResult(-1000, "First Call connect function").ToJSONString());
			return;
		}
		// startRetrieveRequest resets this list again before it queries.
		delayedItems = new ArrayList<String>();
		UnityPlayer.currentActivity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				startRetrieveRequest(productList);
			}
		}));

	}

	public void setDebug(boolean enable) {
		this.isDebugEnable = enable;
		// Before connect there is no helper yet, so only the local flag changes; connect later
		// applies it.
		if(mHelper != null)
		{
			mHelper.enableDebugLogging(enable, TAG);
		}
	}
	
	/**
	 * Same checks and activity as purchase, with the inapp extra set false; its results also
	 * arrive under OnPurchaseFinish.
	 */
	public void subscribe(final String SKU,final String payload) 
	{
		LogMessage("subscribe is called. product sku: " + SKU);
		if(mHelper == null || !mHelper.isSetupDone())
		{
			UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT,
					"OnPurchaseFinish", new IabResult(-1000,"First Call connect function").ToJSONString());
			return;
		}
		sendRequest = true;
		final Intent intent = new Intent(UnityPlayer.currentActivity,
				QuanoDorActivity.class);
		intent.putExtra("sku", SKU);
		intent.putExtra("inapp", false);
		intent.putExtra("developerPayload", payload);
		UnityPlayer.currentActivity.runOnUiThread(new Thread(
				new Runnable() {
					public void run() {
						UnityPlayer.currentActivity.startActivity(intent);
					}
				}));

	}

}
