/*
 * Fans application lifecycle callbacks out to registered listeners, holding back onCreate and
 * onConfigurationChanged until the bridge is marked ready. postLifecycleCacheEvent sets the ready
 * flag, replays the cached create event and then the configuration event, and clears the cache.
 * onTerminate, onLowMemory and onTrimMemory are never cached and go straight to whichever
 * listeners are registered at the time.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class GPCBridgeUnityMainApplicationLifeCycleManager implements IGPCBridgeUnityMainApplicationLifeCycle {
    private static final String TAG = "GPCBridgeUnityMainApplicationLifeCycleManager";

    private static GPCBridgeUnityMainApplicationLifeCycleManager instance;

    private List<IGPCBridgeUnityMainApplicationLifeCycle> unityMainApplicationLifeCycles = new ArrayList();

    /**
     * False until the first postLifecycleCacheEvent, and destroy does not reset it.
     */
    private boolean initBridgeSuccess;

    private GPCBridgeApplicationLifeCycleCacheManager cacheManager = new GPCBridgeApplicationLifeCycleCacheManager();


    private GPCBridgeUnityMainApplicationLifeCycleManager() {

    }

    public static synchronized GPCBridgeUnityMainApplicationLifeCycleManager sharedInstance() {
        if (instance == null) {
            instance = new GPCBridgeUnityMainApplicationLifeCycleManager();
        }
        return instance;
    }

    public void addLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle lifeCycle) {
        if (!unityMainApplicationLifeCycles.contains(lifeCycle)) {
            unityMainApplicationLifeCycles.add(lifeCycle);
        }
    }

    public void removeLifeCycle(IGPCBridgeUnityMainApplicationLifeCycle lifeCycle) {
        if (unityMainApplicationLifeCycles.contains(lifeCycle)) {
            unityMainApplicationLifeCycles.remove(lifeCycle);
        }
    }

    /**
     * Empties only the listener list; the ready flag stays set, so later events are forwarded to
     * no one.
     */
    public void destroy() {
        unityMainApplicationLifeCycles.clear();
    }

    public void postLifecycleCacheEvent() {
        LogUtils.i(TAG, "postLifecycleCacheEvent");

        if (!initBridgeSuccess) {
            // Set before replay so the replayed calls forward to listeners instead of caching
            // again; later calls skip the whole block.
            initBridgeSuccess = true;
            LogUtils.i(TAG, "postLifecycleCacheEvent : post");

            if (cacheManager.onCreateModel != null) {
                onCreate(cacheManager.onCreateModel.application);
            }

            // Replays only the latest configuration, because the cache keeps just one.
            if (cacheManager.onConfigurationChangedModel != null) {
                onConfigurationChanged(cacheManager.onConfigurationChangedModel.configuration);
            }


            // The cache clears only its onCreate model, but the configuration model is never
            // replayed again because this block runs once.
            cacheManager.clearCache();
        }
    }


    @Override
    public void onCreate(Application application) {

        if (!initBridgeSuccess) {
            // A second onCreate before readiness replaces the first cached application.
            cacheManager.onCreate(application);
            return;
        }

        for (IGPCBridgeUnityMainApplicationLifeCycle unityMainActivityLifeCycle : unityMainApplicationLifeCycles) {
            unityMainActivityLifeCycle.onCreate(application);
        }
    }


    @Override
    public void onTerminate() {

        for (IGPCBridgeUnityMainApplicationLifeCycle unityMainActivityLifeCycle : unityMainApplicationLifeCycles) {
            unityMainActivityLifeCycle.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        for (IGPCBridgeUnityMainApplicationLifeCycle unityMainActivityLifeCycle : unityMainApplicationLifeCycles) {
            unityMainActivityLifeCycle.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {

        // The level is forwarded as given, with no buffering before readiness.
        for (IGPCBridgeUnityMainApplicationLifeCycle unityMainActivityLifeCycle : unityMainApplicationLifeCycles) {
            unityMainActivityLifeCycle.onTrimMemory(level);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (!initBridgeSuccess) {
            cacheManager.onConfigurationChanged(configuration);
            return;
        }

        for (IGPCBridgeUnityMainApplicationLifeCycle unityMainActivityLifeCycle : unityMainApplicationLifeCycles) {
            unityMainActivityLifeCycle.onConfigurationChanged(configuration);
        }
    }
}
