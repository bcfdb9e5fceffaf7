/*
 * Fans activity lifecycle callbacks out to registered listeners, holding back the early ones until
 * the bridge is marked ready. Before postLifecycleCacheEvent runs, onCreate, onStart and onResume
 * store their arguments in the cache manager instead of forwarding them. That call sets the ready
 * flag, replays the cached events in create, start, resume order and clears the cache. All other
 * callbacks are forwarded at once, so any that arrive before readiness reach only the listeners
 * registered at that moment.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class GPCBridgeUnityMainActivityLifeCycleManager implements IGPCBridgeUnityMainActivityLifeCycle {

    private static final String TAG = "GPCBridgeUnityMainActivityLifeCycleManager";

    private static GPCBridgeUnityMainActivityLifeCycleManager instance;

    /**
     * Listeners in registration order; addLifeCycle rejects duplicates by equality.
     */
    private List<IGPCBridgeUnityMainActivityLifeCycle> unityMainActivityLifeCycles = new ArrayList();

    /**
     * False until the first postLifecycleCacheEvent, and never set back, even by destroy.
     */
    private boolean initBridgeSuccess;

    private GPCBridgeLifeCycleCacheManager cacheManager = new GPCBridgeLifeCycleCacheManager();

    private GPCBridgeUnityMainActivityLifeCycleManager() {

    }

    public static synchronized GPCBridgeUnityMainActivityLifeCycleManager sharedInstance() {
        if (instance == null) {
            instance = new GPCBridgeUnityMainActivityLifeCycleManager();
        }
        return instance;
    }

    public void addLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        if (!unityMainActivityLifeCycles.contains(lifeCycle)) {
            unityMainActivityLifeCycles.add(lifeCycle);
        }
    }

    public void removeLifeCycle(IGPCBridgeUnityMainActivityLifeCycle lifeCycle) {
        if (unityMainActivityLifeCycles.contains(lifeCycle)) {
            unityMainActivityLifeCycles.remove(lifeCycle);
        }
    }

    /**
     * Only the listener list is emptied; the ready flag stays set, so later events are forwarded
     * to an empty list rather than cached.
     */
    public void destroy() {
        unityMainActivityLifeCycles.clear();
    }

    public void postLifecycleCacheEvent() {
        LogUtils.i(TAG, "postLifecycleCacheEvent");

        // Guarding on the flag makes every call after the first do nothing.
        if (!initBridgeSuccess) {
            // The flag is set before replay so that the onCreate, onStart and onResume calls below
            // take the forwarding branch instead of caching themselves again.
            initBridgeSuccess = true;
            LogUtils.i(TAG, "postLifecycleCacheEvent : post");

            // Only events that actually arrived are replayed; if only onCreate and onStart were
            // cached, listeners see those two and no onResume.
            if (cacheManager.onCreateModel != null) {
                onCreate(cacheManager.onCreateModel.bundle);
            }
            if (cacheManager.onStartModel != null) {
                onStart(cacheManager.onStartModel.context, cacheManager.onStartModel.intent);
            }
            if (cacheManager.onResumeModel != null) {
                onResume(cacheManager.onResumeModel.context, cacheManager.onResumeModel.intent);
            }

            // Drops the replayed references; because the flag stays true, nothing is cached again.
            cacheManager.clearCache();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (!initBridgeSuccess) {
            // Only the latest bundle is kept; a second onCreate before readiness replaces the
            // first.
            cacheManager.onCreate(savedInstanceState);
            return;
        }

        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart(Context context, Intent intent) {

        if (!initBridgeSuccess) {
            cacheManager.onStart(context, intent);
            return;
        }

        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onStart(context, intent);
        }
    }


    @Override
    public void onResume(Context context, Intent intent) {

        if (!initBridgeSuccess) {
            cacheManager.onResume(context, intent);
            return;
        }

        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onResume(context, intent);
        }
    }

    /**
     * Not cached: before readiness this reaches only listeners already registered, and it is never
     * replayed later.
     */
    @Override
    public void onPause(Context context, Intent intent) {
        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onPause(context, intent);
        }
    }

    @Override
    public void onStop(Context context, Intent intent) {
        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onStop(context, intent);
        }
    }


    @Override
    public void onDestroy() {
        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onDestroy();
        }

    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onNewIntent(context, intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IGPCBridgeUnityMainActivityLifeCycle unityMainActivityLifeCycle : unityMainActivityLifeCycles) {
            unityMainActivityLifeCycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Prints each method declared directly by the object's runtime class, inherited ones excluded,
     * to standard output in the order reflection returns them. For example, a method onStart
     * taking a Context and an Intent prints as "public void onStart(Context, Intent)".
     */
    public static void printMethodSignatures(Object object) {
        Method[] methods = object.getClass().getDeclaredMethods();

        for (Method method : methods) {
            String modifiers = Modifier.toString(method.getModifiers());
            String returnType = method.getReturnType().getSimpleName();
            String name = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();

            StringBuilder params = new StringBuilder();
            for (int i = 0; i < parameterTypes.length; i++) {
                params.append(parameterTypes[i].getSimpleName());
                // The separator goes only between names, so a single parameter prints with no
                // trailing comma.
                if (i < parameterTypes.length - 1) {
                    params.append(", ");
                }
            }

            System.out.println(modifiers + " " + returnType + " " + name + "(" + params + ")");
        }
    }


}
