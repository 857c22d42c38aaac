// Stand-in for the ad SDK's ad loop.
package com.sdk.manager.util;

import com.android.link.sdk.ueAdCallback;
import com.android.link.sdk.ueAdResult;

public class AdClass {
    private static final AdClass instance = new AdClass();
    boolean loopActive;

    public static AdClass getInstance() {
        return instance;
    }

    public boolean isLoopActive() {
        return loopActive;
    }

    public void showInsert(ueAdCallback callback) {
        AdUtil.show(callback, "interstitial");
    }
}
