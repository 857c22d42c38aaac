// Stand-in for the ad SDK's ad results.
package com.android.link.sdk;

public enum ueAdResult {
    OPEN, CLOSE
}
