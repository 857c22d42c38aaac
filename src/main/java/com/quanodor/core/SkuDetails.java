package com.quanodor.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store's catalogue describes it.
 */
public class SkuDetails {
	private final JSONObject mData;

	public SkuDetails(String json) throws JSONException {
		mData = new JSONObject(json);
	}

	public String getSku() {
		return mData.optString("productId");
	}

	public JSONObject ToJSONObject() {
		return mData;
	}
}
