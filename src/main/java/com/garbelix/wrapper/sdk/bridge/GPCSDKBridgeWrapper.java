/*
 * Static entry point that logs and delegates. postLifeCycleCacheEvent hands off to
 * GPCBridgeWrapperManager, and the two public fields expose the activity and application lifecycle
 * managers.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

public class GPCSDKBridgeWrapper {
    public static String TAG = "GPCSDKBridgeWrapper";

    public static  void  init(){
        LogUtils.i(TAG,"GPCSDKBridgeWrapper Init");
    }

    public static  void  postLifeCycleCacheEvent(){
        LogUtils.i(TAG,"GPCSDKBridgeWrapper postLifeCycleCacheEvent");
        GPCBridgeWrapperManager.postLifecycleCacheEvent();
    }

    /**
     * Read from GPCBridgeWrapperManager once, when this class is initialized.
     */
    public static GPCBridgeUnityMainActivityLifeCycleManager ActivityLifeCycleManager = GPCBridgeWrapperManager.getActivityLifeCycleManager();
    public static GPCBridgeUnityMainApplicationLifeCycleManager ApplicationLifeCycleManager =  GPCBridgeWrapperManager.getApplicationLifeCycleManager();
}
