/*
 * Supplies LinkSpActivity's splash screen with two hooks: a result callback that only logs, and
 * the next activity given as a class-name string.
 */
package com.belvelor.toutiao;

import android.util.Log;

import com.android.link.sdk.LinkSpActivity;
import com.android.link.sdk.ueAdCallback;
import com.android.link.sdk.ueAdResult;

public class SpActivity extends LinkSpActivity {
    //闪屏中各种状态的回调
    @Override
    public ueAdCallback getueAdCallback() {
        return new ueAdCallback() {
            @Override
            public void result(ueAdResult result, String msg) {
                Log.v("AD-SpActivity", "code:" + result.toString() + "---- msg:" + msg);
            }
        };
    }

    //闪屏结束后跳转到的activity
    @Override
    public String getMainActivityName() {
        // Plain string, so renaming the target class or package is not caught by the compiler.
        return "com.belvelor.toutiao.UnityPlayerActivity";
    }
}
