// Stand-in for the ad SDK's ad callback.
package com.android.link.sdk;

public interface ueAdCallback {
    void result(ueAdResult ueAdResult, String string);
}
