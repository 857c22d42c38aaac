/*
 * Runs the app's start path under Robolectric, then drives in turn the ad calls, the flavor's
 * UnityAndroidAgent reached by reflection, and the billing manager against the stubbed store,
 * printing every logged line at the end. Its only assertion is the one inside StartTest.launch.
 */
package com.belvelor;

import android.app.Activity;
import android.util.Log;

import com.appstore.billing.StoreProvider;
import com.quanodor.proxy.QuanoDorManager;
import com.quanodor.proxy.QuanoDorManagerTest;
import com.sdk.manager.util.AdWork;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example, outside the default test run: launches the flavor, then does Unity's part
 * and prints the log. mvn -q test -Dtest=Example [-Dflavor=yf]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity unity = StartTest.launch();

        AdWork ad = AdWork.getInstance();
        ad.getADStatus();
        ad.showInsert("1");
        ad.showBanner("1");
        // Lets the delayed main-looper work from showBanner run before the banner is closed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ad.closeBanner();
        ad.showRewardVideo("coins");
        ad.showVideo("life");

        // Unity's scripts reach the agent by its name, as here.
        Class<?> agentClass = Class.forName(unity.getPackageName() + ".UnityAndroidAgent");
        // getInstance is static, so invoke takes null as its target.
        Object agent = agentClass.getMethod("getInstance").invoke(null);
        for (String call : new String[] {"isRewardedVideoAvailable", "isInterstitialReady", "isOfferwallAvailable",
                "getAdvertiserId", "showRewardedVideo", "showInterstitial", "showOfferwall"}) {
            Log.i("UnityAndroidAgent", call + "() = " + agentClass.getMethod(call).invoke(agent));
        }

        // The store provider has to be registered before connect, or setup answers 3.
        Robolectric.setupContentProvider(StoreProvider.class, StoreProvider.AUTHORITY);
        String[] skus = new String[10];
        for (int i = 0; i < skus.length; i++) {
            skus[i] = "gems" + i;
            StoreProvider.addProduct(skus[i], "inapp", "$0.99");
        }
        QuanoDorManager billing = QuanoDorManager.GetInstance();
        billing.connect(skus, StoreProvider.publicKey());
        billing.retrieveProducDetails();
        billing.purchase("gems1", "example");
        // buy returns the QuanoDorActivity started for this purchase, after the unpaid screen has
        // answered.
        Log.i("Example", "QuanoDorActivity finished: " + QuanoDorManagerTest.buy(unity, false).isFinishing());
        billing.subscribe("gems2", "example");
        Log.i("Example", "QuanoDorActivity finished: " + QuanoDorManagerTest.buy(unity, false).isFinishing());
        // Nothing above was paid for, so no gems1 purchase is owned when consume runs.
        billing.consume("gems1");
        billing.dispose();

        // ShadowLog holds every line logged during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println(item.tag + ": " + item.msg);
    }
}
