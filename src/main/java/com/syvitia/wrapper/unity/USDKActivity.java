/*
 * Main game activity that relays each lifecycle callback to the shared bridge lifecycle manager,
 * after the superclass has handled it. onNewIntent stores the new intent first, so the later
 * onStart, onResume, onPause and onStop calls pass the latest intent along. Activity results go
 * first to a copy of the registered listeners and then to the manager. Permission results go first
 * to the calendar helper and then to the manager.
 */
package com.syvitia.wrapper.unity;

import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.calendar.GPCCalendarHelper;
import com.garbelix.wrapper.unity.IOnActivityLifeCycle;
import com.garbelix.wrapper.unity.IUSDKActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's activity that hands each lifecycle call to the bridge's lifecycle manager and its
 * results to the registered IOnActivityLifeCycle objects.
 */
public class USDKActivity extends UnityPlayerActivity implements IUSDKActivity {

    /**
     * Registered result listeners; addOnActivityLifeCycle keeps them unique, so registering the
     * same object twice still gives it only one call per result.
     */
    private final List<IOnActivityLifeCycle> onActivityLifeCycles = new ArrayList<>();

    /**
     * The shared instance is looked up on every call instead of being kept in a field, so each
     * callback reaches whatever instance the manager holds at that moment.
     */
    private GPCBridgeUnityMainActivityLifeCycleManager lifeCycleManager() {
        return GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance();
    }

    @Override
    public void addOnActivityLifeCycle(IOnActivityLifeCycle lifeCycle) {
        if (!onActivityLifeCycles.contains(lifeCycle)) {
            onActivityLifeCycles.add(lifeCycle);
        }
    }

    @Override
    public void removeOnActivityLifeCycle(IOnActivityLifeCycle lifeCycle) {
        onActivityLifeCycles.remove(lifeCycle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeCycleManager().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeCycleManager().onStart(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifeCycleManager().onResume(this, getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifeCycleManager().onPause(this, getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifeCycleManager().onStop(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifeCycleManager().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, getIntent returns this intent. Without this step, the start, resume,
        // pause and stop calls would keep passing the intent the activity was launched with.
        setIntent(intent);
        lifeCycleManager().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loop runs over a copy, so a listener can add or remove listeners during its own call
        // without a ConcurrentModificationException.
        for (IOnActivityLifeCycle lifeCycle : new ArrayList<>(onActivityLifeCycles)) {
            lifeCycle.onActivityResult(requestCode, resultCode, data);
        }
        lifeCycleManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GPCCalendarHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifeCycleManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
