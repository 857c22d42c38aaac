// Stand-in for the app store's purchase screen, started for result: it answers unpaid (cancelled)
// unless pay() is called, as only a test's own call does.
package com.appstore.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)); // 1: user canceled
    }

    /** The buyer pays for the asked product, which the app then owns. */
    public void pay() throws JSONException {
        Intent asked = getIntent();
        String sku = asked.getStringExtra("sku");
        if (!StoreProvider.catalogue.containsKey(sku)) {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 4)); // 4: item unavailable
        } else {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", token).put("packageName", asked.getStringExtra("packageName"))
                    .put("productId", sku).put("type", asked.getStringExtra("type"))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", asked.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
            StoreProvider.owned.put(token, data);
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", StoreProvider.sign(data)));
        }
        finish();
    }
}
