// Stand-in for the channel SDK.
package com.cnt.manager;

import android.content.Context;
import android.util.Log;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String appId, String channelId, String version) {
        Log.i("SdkManager", "initialized " + appId + " " + channelId + " " + version);
    }
}
