// Stand-in for the ad SDK's ad callback.
package com.android.link.sdk;

public interface ueAdCallback {
    void result(ueAdResult result, String msg);
}
