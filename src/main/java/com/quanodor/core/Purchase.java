package com.quanodor.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it: its JSON data and the signature over that data.
 */
public class Purchase {
	private final JSONObject mData;
	private final String mSignature;

	public Purchase(String json, String signature) throws JSONException {
		mData = new JSONObject(json);
		mSignature = signature;
	}

	public String getSku() {
		return mData.optString("productId");
	}

	public String getToken() {
		return mData.optString("purchaseToken");
	}

	public JSONObject ToJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(mData.toString()).put("signature", mSignature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
