/*
 * Holds the Application onCreate and configuration-change arguments that arrive before the
 * application lifecycle bridge is ready, so they can be replayed later. Each call replaces the
 * earlier model, so only the latest event of each kind survives.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

import android.app.Application;
import android.content.res.Configuration;

public class GPCBridgeApplicationLifeCycleCacheManager {

    private static final String TAG = "GPCBridgeApplicationLifeCycleCacheManager";

    /**
     * Each model fills only the field its constructor takes; the other stays null.
     */
    public class GPCBridgeApplicationLifeCycleCacheModel {

        public Application application;
        public Configuration configuration;

        public GPCBridgeApplicationLifeCycleCacheModel(Application application) {
            if (application == null) {
                LogUtils.d(TAG, "GPCBridgeApplicationLifeCycleCacheModel application is null");
            }
            this.application = application;
        }

        public GPCBridgeApplicationLifeCycleCacheModel(Configuration configuration) {
            this.configuration = configuration;
        }
    }

    public GPCBridgeApplicationLifeCycleCacheModel onCreateModel;

    public GPCBridgeApplicationLifeCycleCacheModel onConfigurationChangedModel;

    public void onCreate(Application application) {
        LogUtils.d(TAG, "onCreate");
        onCreateModel = new GPCBridgeApplicationLifeCycleCacheModel(application);
    }

    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.d(TAG, "onConfigurationChanged");

        onConfigurationChangedModel = new GPCBridgeApplicationLifeCycleCacheModel(configuration);
    }

    /**
     * Resets only onCreateModel; onConfigurationChangedModel stays set.
     */
    public void clearCache() {
        LogUtils.d("ClearCache");
        onCreateModel = null;
    }
}
