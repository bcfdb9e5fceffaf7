/*
 * Runs the Unity demo's main activity under Robolectric and checks the SDK's side of its start.
 * Setup makes the activity UnityPlayer's current one, counts it as started and marks the app as in
 * the foreground. Listeners registered with the shared lifecycle manager get no events from that
 * start until GPCSDKBridgeWrapper.postLifeCycleCacheEvent replays them, once. Later events reach
 * the listeners directly.
 */
package com.syvitia.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.unity.GlobalApplication;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.bridge.GPCSDKBridgeWrapper;
import com.garbelix.wrapper.sdk.bridge.IGPCBridgeUnityMainActivityLifeCycle;
import com.garbelix.wrapper.util.backgroundcheck.SDKActivityStatistics;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startTracksTheForegroundAndReplaysTheCachedLifecycleOnce() {
        // Robolectric builds the application class named in the manifest, so this checks that
        // manifest entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        List<String> calls = new ArrayList<>();
        // The recorder is registered before the activity is built. The empty list after setup
        // therefore shows that the start events were held back, not sent before the recorder
        // existed.
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().addLifeCycle(new Recorder(calls));

        ActivityController<USDKDemoCustomMainActivity> controller =
                Robolectric.buildActivity(USDKDemoCustomMainActivity.class).setup();
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertEquals(1, SDKActivityStatistics.sharedInstance().getCount());
        assertTrue(SDKBackgroundUtil.isGPCSDKAppInForeground(controller.get()));
        assertTrue(calls.isEmpty());

        // This is called twice, yet the list holds one onCreate, onStart and onResume: the second
        // call replays nothing.
        GPCSDKBridgeWrapper.postLifeCycleCacheEvent();
        GPCSDKBridgeWrapper.postLifeCycleCacheEvent();
        assertEquals(List.of("onCreate", "onStart", "onResume"), calls);

        // onPause and onStop arrive without another post call, and stopping the only started
        // activity brings the count to 0.
        controller.pause().stop();
        assertEquals(0, SDKActivityStatistics.sharedInstance().getCount());
        assertFalse(SDKBackgroundUtil.isGPCSDKAppInForeground(controller.get()));
        assertEquals(List.of("onCreate", "onStart", "onResume", "onPause", "onStop"), calls);
    }

    /**
     * Appends each callback's name to the test's list, so the whole order of calls can be compared
     * at once.
     */
    private static class Recorder implements IGPCBridgeUnityMainActivityLifeCycle {
        private final List<String> calls;

        Recorder(List<String> calls) {
            this.calls = calls;
        }

        @Override public void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
        @Override public void onResume(Context context, Intent intent) { calls.add("onResume"); }
        @Override public void onPause(Context context, Intent intent) { calls.add("onPause"); }
        @Override public void onStop(Context context, Intent intent) { calls.add("onStop"); }
        @Override public void onStart(Context context, Intent intent) { calls.add("onStart"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onNewIntent(Context context, Intent intent) { calls.add("onNewIntent"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("onRequestPermissionsResult"); }
    }
}
