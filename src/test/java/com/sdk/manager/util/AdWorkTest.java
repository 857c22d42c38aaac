/*
 * Checks the ad facade against the shared ad state: while the ad loop is active each call acts,
 * and once it is switched off the calls do nothing, including closing a banner. The flags are
 * static and shared, so the second test sets them itself.
 */
package com.sdk.manager.util;

import static com.belvelor.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdWorkTest {
    private final AdWork ad = AdWork.getInstance();

    @Test
    public void adsShowAndVideosCallUnityOnceTheyOpen() {
        assertTrue(ad.getADStatus());
        ad.showInsert("1");
        // The first line under this tag is the request; the second is the ad's OPEN result.
        assertEquals("showInsert: ueAdResult=OPEN:s=interstitial", logged("AD-showInsert").get(1));

        AdUtil.bannerLoop = false;
        ad.showBanner("1");
        assertFalse(AdUtil.bannerLoop);
        // showBanner only posts its work; the flags turn on after the main looper runs delayed
        // tasks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(AdUtil.bannerLoop && AdWork.status);
        ad.closeBanner();
        assertFalse(AdUtil.bannerLoop || AdWork.status);

        ad.showRewardVideo("coins");
        ad.showVideo("life");
        // Each video call sends one callback to Unity with its placement name as the payload.
        assertEquals(Arrays.asList("ADMonoBehaviour.OnVedioCallback: coins", "ADMonoBehaviour.OnVedioCallback: life"),
                logged("UnitySendMessage"));
    }

    @Test
    public void nothingHappensWhileTheAdLoopIsInactive() {
        AdClass.getInstance().loopActive = false;
        AdUtil.bannerLoop = false;
        AdWork.status = false;

        assertFalse(ad.getADStatus());
        ad.showInsert("1");
        ad.showBanner("1");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(AdUtil.bannerLoop || AdWork.status);
        AdUtil.bannerLoop = true;
        AdWork.status = true;
        ad.closeBanner();
        ad.showRewardVideo("coins");
        ad.showVideo("life");
        assertEquals(1, logged("AD-showInsert").size());
        assertTrue(AdUtil.bannerLoop && AdWork.status);
        assertEquals(0, logged("UnitySendMessage").size());
    }
}
