// Stand-in for the ad SDK: starts the ad loop, turns the banner loop on and off, shows videos.
package com.sdk.manager.util;

import android.content.Context;
import android.util.Log;

import com.android.link.sdk.ueAdCallback;
import com.android.link.sdk.ueAdResult;

public class AdUtil {
    static boolean bannerLoop;

    public static void initSdk(Context context, String appId) {
        AdClass.getInstance().loopActive = true;
    }

    public static void onLoopBanner() {
        bannerLoop = true;
        Log.i("AdUtil", "banner loop on");
    }

    public static void offLoopBanner() {
        bannerLoop = false;
        Log.i("AdUtil", "banner loop off");
    }

    public static void showRewardVideo(ueAdCallback callback) {
        show(callback, "reward video");
    }

    public static void showVideo(ueAdCallback callback) {
        show(callback, "video");
    }

    static void show(ueAdCallback callback, String ad) {
        callback.result(ueAdResult.OPEN, ad);
        callback.result(ueAdResult.CLOSE, ad);
    }
}
