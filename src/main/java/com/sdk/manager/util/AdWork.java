/*
 * Routes interstitial, banner and video requests to AdClass and AdUtil through one shared object,
 * and reports video opens back to Unity with UnityPlayer.UnitySendMessage. Every request is gated
 * by getADStatus, so while AdClass reports its loop inactive a call only logs and returns. The
 * static status flag records the last banner show or close that passed that gate.
 */
package com.sdk.manager.util;

import android.os.Handler;
import android.util.Log;

import com.android.link.sdk.ueAdCallback;
import com.android.link.sdk.ueAdResult;
import com.unity3d.player.UnityPlayer;

public class AdWork{
    protected static AdWork instance;
    /*banner 展示状态*/
    public  static Boolean status = true;

    public static AdWork getInstance() {
        if (instance == null) {
            instance = new AdWork();
        }

        return instance;
    }

    private AdWork() {

    }

    /**
     * Calls isLoopActive twice, once for the log and once for the result, so the logged value can
     * differ from the returned one if the state changes in between.
     */
    public boolean getADStatus() {
        //返回轮询是否处于激活状态
        Log.i("AD-ADStatus", "isLoopActive=" + AdClass.getInstance().isLoopActive());
        return AdClass.getInstance().isLoopActive();

    }

    public void showInsert(final String order) {
       Log.i("AD-showInsert", "showInsert: start...");
        if(getADStatus()){
            AdClass.getInstance().showInsert(new ueAdCallback() {
                @Override
                public void result(ueAdResult result, String msg) {
                    if(ueAdResult.OPEN == result){
                        Log.i("AD-showInsert", "showInsert: " + "ueAdResult=" + result + ":s=" + msg);
                    }
                }
            });
        }

    }

    public void showBanner(final String order) {
        Log.i("AD-showBanner", "showBanner: start...");
     if(getADStatus()){
         status = true;
         // new Handler() binds to the calling thread's Looper, so the caller's thread must have
         // one; status is already true before the 100 ms delay ends.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 try {
                     AdUtil.onLoopBanner();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }, 100);
     }
    }

    public void closeBanner() {
        Log.i("AD-offBanner", "offBanner.. ...start.... ");
    if(getADStatus()){
        status = false;
        AdUtil.offLoopBanner();
    }
    }

    public void showRewardVideo(final String type) {
        Log.i("AD-Video", "AD-Video: is start type=" + type);
        if(getADStatus()){
            AdUtil.showRewardVideo(new ueAdCallback() {
                @Override
                public void result(ueAdResult result, String msg) {
                    if (ueAdResult.OPEN == result) {
                        Log.i("AD-Video", "AD-Video: ueAdResult=" + result + ":s=" + msg + ":type=" + type);
                        // Unity hears only about OPEN; it needs a GameObject named exactly
                        // ADMonoBehaviour with a method OnVedioCallback, spelled as here, which
                        // receives type.
                        UnityPlayer.UnitySendMessage("ADMonoBehaviour", "OnVedioCallback", type);
                    }
                }
            });
        }

    }

    public void showVideo(final String type) {
        Log.i("AD-Video", "AD-Video: is start type=" + type);
    if(getADStatus()){
        AdUtil.showVideo(new ueAdCallback() {
            @Override
            public void result(ueAdResult result, String msg) {
                if (ueAdResult.OPEN == result) {
                    Log.i("AD-Video", "AD-Video: ueAdResult=" + result + ":s=" + msg + ":type=" + type);
                    // Sends the same message as showRewardVideo, so Unity can tell the two apart
                    // only through type.
                    UnityPlayer.UnitySendMessage("ADMonoBehaviour", "OnVedioCallback", type);
                }
            }
        });
        }
    }




}
