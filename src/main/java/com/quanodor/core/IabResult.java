package com.quanodor.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a billing operation: the store's response code (0 is success) or one of the
 * helper's negative codes, with a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public JSONObject ToJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("response", mResponse);
			json.put("message", mMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String ToJSONString() {
		return ToJSONObject().toString();
	}
}
