/*
 * Process-wide Application that starts three SDKs in onCreate, before any activity is created:
 * SdkManager, the ad layer in AdUtil, and Umeng analytics with automatic page collection.
 */
package com.belvelor.yf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.cnt.manager.SdkManager;
import com.sdk.manager.util.AdUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UnityPlayerApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);


    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failure here is caught and printed, so the ad and analytics setup below still runs;
        // AdUtil.initSdk has no such guard.
        try {
            SdkManager.getInstance().initialize(this,"YOUR_SDK_APP_ID", "YOUR_SDK_CHANNEL_ID", "1.0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdUtil.initSdk(this,"YOUR_AD_APP_ID");
        //到头条集成的自行换成自己的信息
        //这是友盟SDK
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","好游快爆",UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
