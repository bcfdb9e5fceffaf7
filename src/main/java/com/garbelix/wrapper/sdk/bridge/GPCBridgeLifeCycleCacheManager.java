/*
 * Holds the arguments of the last activity onCreate, onStart and onResume calls that arrive before
 * the activity lifecycle bridge is ready, so they can be replayed later. Each call overwrites its
 * slot, so an earlier event of the same kind is lost.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GPCBridgeLifeCycleCacheManager {

    private static final String TAG = "GPCBridgeLifeCycleCacheManager";

    /**
     * A model built from a bundle leaves context and intent null, and one built from a context and
     * intent leaves bundle null.
     */
    public class GPCBridgeLifeCycleCacheModel {
        public GPCBridgeLifeCycleCacheModel(Bundle bundle) {
            this.bundle = bundle;
        }

        public GPCBridgeLifeCycleCacheModel(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public Context context;
        public Intent intent;
        public Bundle bundle;
    }

    public GPCBridgeLifeCycleCacheModel onCreateModel;

    public GPCBridgeLifeCycleCacheModel onStartModel;

    public GPCBridgeLifeCycleCacheModel onResumeModel;

    public void onCreate(Bundle bundle) {
        LogUtils.d(TAG, "onCreate");
        onCreateModel = new GPCBridgeLifeCycleCacheModel(bundle);
    }

    public void onStart(Context context, Intent intent) {
        LogUtils.d(TAG, "onStart");
        onStartModel = new GPCBridgeLifeCycleCacheModel(context, intent);
    }


    public void onResume(Context context, Intent intent) {
        LogUtils.d(TAG, "onResume");
        onResumeModel = new GPCBridgeLifeCycleCacheModel(context, intent);
    }

    /**
     * Drops all three slots, which the activity manager does right after replaying them.
     */
    public void clearCache() {
        LogUtils.d("ClearCache");
        onCreateModel = null;
        onStartModel = null;
        onResumeModel = null;
    }
}
