/*
 * Checks, without Robolectric, that each flavor's UnityAndroidAgent is a singleton and reports
 * nothing ready: every availability check is false and both text answers are empty.
 */
package com.belvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UnityAndroidAgentTest {

    @Test
    public void eachFlavorsAgentAnswersThatNothingIsReady() {
        com.belvelor.toutiao.UnityAndroidAgent toutiao = com.belvelor.toutiao.UnityAndroidAgent.getInstance();
        assertSame(toutiao, com.belvelor.toutiao.UnityAndroidAgent.getInstance());
        assertFalse(toutiao.isRewardedVideoAvailable() || toutiao.isInterstitialReady()
                || toutiao.isOfferwallAvailable() || toutiao.isRewardedVideoPlacementCapped("p"));
        // Concatenation makes one assertion cover both strings: it passes only if both are empty,
        // and a null would give "null", so neither may be null.
        assertEquals("", toutiao.getPlacementInfo("p") + toutiao.getAdvertiserId());

        com.belvelor.yf.UnityAndroidAgent yf = com.belvelor.yf.UnityAndroidAgent.getInstance();
        assertSame(yf, com.belvelor.yf.UnityAndroidAgent.getInstance());
        assertFalse(yf.isRewardedVideoAvailable() || yf.isInterstitialReady()
                || yf.isOfferwallAvailable() || yf.isRewardedVideoPlacementCapped("p"));
        assertEquals("", yf.getPlacementInfo("p") + yf.getAdvertiserId());
    }
}
