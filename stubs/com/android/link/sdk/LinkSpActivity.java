// Stand-in for the ad SDK's splash: it shows its ad, then opens the main activity by name.
package com.android.link.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class LinkSpActivity extends Activity {
    public abstract ueAdCallback getueAdCallback();

    public abstract String getMainActivityName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ueAdCallback callback = getueAdCallback();
        callback.result(ueAdResult.OPEN, "splash");
        callback.result(ueAdResult.CLOSE, "splash");
        Log.i("LinkSpActivity", "opening " + getMainActivityName());
        startActivity(new Intent().setClassName(this, getMainActivityName()));
        finish();
    }
}
