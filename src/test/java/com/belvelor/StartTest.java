/*
 * Starts the app the way the launcher would under Robolectric, and checks that the application
 * class set up the ad loop and that the splash hands over to the flavor's UnityPlayerActivity.
 * launch, start and logged are reused by the other tests.
 */
package com.belvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sdk.manager.util.AdClass;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app as Android does: its launcher, the splash, then the activity that it opens. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash must finish itself once it opens the next activity; otherwise launch fails
        // here.
        assertTrue(splash.isFinishing());
        // Robolectric does not run a started activity on its own; the intent the splash recorded
        // is built here as the main activity.
        return start(shadowOf(splash).getNextStartedActivity());
    }

    public static Activity start(Intent intent) throws Exception {
        // Only explicit intents work: the component's class name is loaded by reflection, so an
        // intent without a component throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void applicationSetsUpSdksAndSplashOpensUnityPlayerActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName() + ".UnityPlayerApplication", app.getClass().getName());
        assertTrue(AdClass.getInstance().isLoopActive());

        Activity main = launch();
        assertEquals(app.getPackageName() + ".UnityPlayerActivity", main.getClass().getName());
        assertSame(main, UnityPlayer.currentActivity);
        // Each splash result reaches the app's callback, which logs it in this form, OPEN before
        // CLOSE.
        assertEquals(Arrays.asList("code:OPEN---- msg:splash", "code:CLOSE---- msg:splash"), logged("AD-SpActivity"));
    }
}
