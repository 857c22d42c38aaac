/*
 * Drives QuanoDorManager end to end under Robolectric: a real app launch, the stubbed store
 * provider and purchase screen, and Unity's messages read back from the UnitySendMessage log. Each
 * test starts from a fresh launch, and the store exists only after openStore registers it. Results
 * are checked by the response codes in the JSON the manager sends to Unity.
 */
package com.quanodor.proxy;

import static com.belvelor.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.appstore.billing.PurchaseActivity;
import com.appstore.billing.StoreProvider;
import com.belvelor.StartTest;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuanoDorManagerTest {
    /**
     * Twenty SKUs, sku0 to sku19, enough for three batches of product details.
     */
    private final String[] skus = new String[20];
    private Activity unity;
    private QuanoDorManager manager;

    @Before
    public void launch() throws Exception {
        unity = StartTest.launch();
        manager = QuanoDorManager.GetInstance();
        for (int i = 0; i < skus.length; i++) skus[i] = "sku" + i;
    }

    @After
    public void dispose() {
        QuanoDorManager.GetInstance().dispose();
    }

    private void openStore() throws Exception {
        // Registering creates the provider, whose onCreate empties the catalogue and purchases
        // left by earlier tests.
        Robolectric.setupContentProvider(StoreProvider.class, StoreProvider.AUTHORITY);
        for (String sku : skus) StoreProvider.addProduct(sku, "inapp", "$1");
    }

    private void openStoreAndConnect() throws Exception {
        openStore();
        manager.connect(skus, StoreProvider.publicKey());
    }

    /** Hands QuanoDorManager's request and the store screen's answer on as Android would. */
    public static Activity buy(Activity unity, boolean pay) throws Exception {
        // The manager asked Unity's activity to start QuanoDorActivity; building it here runs its
        // onCreate, which starts the store screen for result.
        Activity request = StartTest.start(shadowOf(unity).getNextStartedActivity());
        Intent toStore = shadowOf(request).getNextStartedActivityForResult().intent;
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, new Intent(toStore)).setup().get();
        // Unpaid, the screen's result stays cancelled with code 1.
        if (pay) screen.pay();
        shadowOf(request).receiveResult(toStore, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs work queued on the main looper, including broadcast delivery, so QuanoDorActivity
        // can finish before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        for (String message : logged("UnitySendMessage")) {
            // Messages are logged as target.method: payload; only the payloads for this
            // QuanoDorListener method are kept.
            String prefix = "QuanoDorListener." + method + ": ";
            if (message.startsWith(prefix)) messages.add(message.substring(prefix.length()));
        }
        return messages;
    }

    private static JSONObject last(String method) throws Exception {
        List<String> messages = sent(method);
        // Throws if nothing was sent for the method, so callers use it only after an action that
        // reports.
        return new JSONObject(messages.get(messages.size() - 1));
    }

    @Test
    public void connectSucceedsOnlyWhenTheStoreAnswers() throws Exception {
        manager.connect(skus, StoreProvider.publicKey());
        // With no provider registered, setup answers billing unavailable (3).
        assertEquals(3, last("OnConnectComplete").getInt("response"));
        openStoreAndConnect();
        assertEquals(0, last("OnConnectComplete").getInt("response"));
    }

    @Test
    public void queryReportsEachBatchOfEightThenFinishesOnce() throws Exception {
        openStoreAndConnect();
        manager.retrieveProducDetails();
        // Owned purchases are reported once per batch too.
        assertEquals(3, sent("OnPurchasesReceive").size());
        List<String> batches = sent("OnProductsReceive");
        assertEquals(3, batches.size());
        assertEquals(8, new JSONObject(batches.get(1)).getJSONArray("products").length());
        JSONObject lastBatch = new JSONObject(batches.get(2));
        // Batches of eight: 8, 8, then the last 4, from sku16.
        assertEquals(4, lastBatch.getJSONArray("products").length());
        assertEquals("sku16", lastBatch.getJSONArray("products").getJSONObject(0).getString("productId"));
        assertEquals(1, sent("OnQueryInventoryFinish").size());
        assertEquals(0, last("OnQueryInventoryFinish").getInt("response"));

        // With no SKUs there is nothing to ask for, and the query finishes with -1008.
        manager.connect(new String[0], StoreProvider.publicKey());
        manager.retrieveProducDetails();
        assertEquals(-1008, last("OnQueryInventoryFinish").getInt("response"));
    }

    @Test
    public void purchaseIsCancelledUnpaidAndConsumedOnceWhenPaid() throws Exception {
        openStoreAndConnect();
        manager.purchase("sku1", "level 3");
        // Even unpaid, QuanoDorActivity finishes, and the purchase reports user cancelled (1).
        assertTrue(buy(unity, false).isFinishing());
        assertEquals(1, last("OnPurchaseFinish").getInt("response"));

        manager.purchase("sku1", "level 3");
        buy(unity, true);
        JSONObject purchase = last("OnPurchaseFinish").getJSONObject("purchase");
        assertEquals("sku1", purchase.getString("productId"));
        assertEquals("level 3", purchase.getString("developerPayload"));
        manager.retrieveProducDetails();
        // The next query lists the paid purchase in the same JSON form its purchase result had.
        assertEquals(purchase.toString(), last("OnPurchasesReceive").getJSONArray("purchases").get(0).toString());

        manager.consume("sku1");
        assertEquals(0, last("OnConsumeFinish").getInt("response"));
        manager.consume("sku1");
        // The first consume removed the purchase, so the second for the same SKU fails with -1010.
        assertEquals(-1010, last("OnConsumeFinish").getInt("response"));
    }

    @Test
    public void subscribeBuysASubscription() throws Exception {
        openStoreAndConnect();
        manager.subscribe("sku2", "gift");
        buy(unity, true);
        assertTrue(logged("Unity").contains("launchSubscribeFlow is called. product sku: sku2 , developerPayLoad: gift (Android Native)"));
        assertEquals("subs", last("OnPurchaseFinish").getJSONObject("purchase").getString("type"));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        openStore();
        byte[] otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        // The manager verifies with a key that never signed the store's data, so the paid purchase
        // reports -1003.
        manager.connect(skus, Base64.encodeToString(otherKey, Base64.NO_WRAP));
        manager.purchase("sku3", "");
        buy(unity, true);
        assertEquals(-1003, last("OnPurchaseFinish").getInt("response"));
    }

    @Test
    public void callsBeforeConnectAndAfterDisposeAnswerMinus1000() throws Exception {
        manager.purchase("sku0", "");
        manager.subscribe("sku0", "");
        manager.consume("sku0");
        manager.retrieveProducDetails();
        assertEquals(-1000, last("OnConsumeFinish").getInt("response"));
        assertEquals(-1000, last("OnQueryInventoryFinish").getInt("response"));
        // Purchase and subscribe both report through OnPurchaseFinish.
        assertEquals(2, sent("OnPurchaseFinish").size());
        assertEquals(-1000, last("OnPurchaseFinish").getInt("response"));

        openStoreAndConnect();
        manager.dispose();
        // dispose drops the shared instance; the next GetInstance makes a new one that has not
        // connected.
        assertNotSame(manager, QuanoDorManager.GetInstance());
        QuanoDorManager.GetInstance().consume("sku0");
        assertEquals(-1000, last("OnConsumeFinish").getInt("response"));
    }
}
