// Stand-in for the app store's billing service, another app reached through ContentResolver.call:
// setup, product details, owned purchases and consume. It signs purchases with its own key, and
// its catalogue holds what its caller puts in. It starts empty each time Android creates it.
package com.appstore.billing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreProvider extends ContentProvider {
    public static final String AUTHORITY = "com.appstore.billing";
    static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    // Owned purchases' data, by purchase token.
    static final Map<String, String> owned = new LinkedHashMap<>();
    private static KeyPair keys;

    /** The key that checks this store's signatures, as an app is given it. */
    public static String publicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public static void addProduct(String sku, String type, String price) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price));
    }

    static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys().getPrivate());
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized KeyPair keys() {
        try {
            if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            return keys;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        catalogue.clear();
        owned.clear();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle answer = new Bundle();
        int response = 0;
        switch (method) {
            case "setup":
                break;
            case "getSkuDetails":
                ArrayList<String> details = new ArrayList<>();
                for (String sku : extras.getStringArrayList("ITEM_ID_LIST")) {
                    if (catalogue.containsKey(sku)) details.add(catalogue.get(sku).toString());
                }
                answer.putStringArrayList("DETAILS_LIST", details);
                break;
            case "getPurchases":
                ArrayList<String> signatures = new ArrayList<>();
                for (String data : owned.values()) signatures.add(sign(data));
                answer.putStringArrayList("DATA_LIST", new ArrayList<>(owned.values()));
                answer.putStringArrayList("SIGNATURE_LIST", signatures);
                break;
            case "consume":
                response = owned.remove(arg) == null ? 8 : 0; // 8: item not owned
        }
        answer.putInt("RESPONSE_CODE", response);
        return answer;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
