/*
 * A static facade over two singleton lifecycle managers, one for the Unity main activity and one
 * for the application. Each add or remove call forwards its listener to the matching manager's
 * sharedInstance. postLifecycleCacheEvent and destroy each reach both managers, activity first and
 * application second. No state is kept here, so every call resolves the singletons again.
 */
package com.garbelix.wrapper.sdk.bridge;

import com.garbelix.wrapper.util.LogUtils;

public class GPCBridgeWrapperManager {

  private static String TAG = "GPCBridgeWrapperManager";

  public static GPCBridgeUnityMainActivityLifeCycleManager getActivityLifeCycleManager() {
    return GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance();
  }

  public static void addUnityMainActivityLifeCycle(
    IGPCBridgeUnityMainActivityLifeCycle listener
  ) {
    GPCBridgeUnityMainActivityLifeCycleManager
      .sharedInstance()
      .addLifeCycle(listener);
  }

  public static void removeUnityMainActivityLifeCycle(
    IGPCBridgeUnityMainActivityLifeCycle listener
  ) {
    GPCBridgeUnityMainActivityLifeCycleManager
      .sharedInstance()
      .removeLifeCycle(listener);
  }

  public static GPCBridgeUnityMainApplicationLifeCycleManager getApplicationLifeCycleManager() {
    return GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance();
  }

  public static void addUnityMainApplicationLifeCycle(
    IGPCBridgeUnityMainApplicationLifeCycle listener
  ) {
    GPCBridgeUnityMainApplicationLifeCycleManager
      .sharedInstance()
      .addLifeCycle(listener);
  }

  public static void removeUnityMainApplicationLifeCycle(
    IGPCBridgeUnityMainApplicationLifeCycle listener
  ) {
    GPCBridgeUnityMainApplicationLifeCycleManager
      .sharedInstance()
      .removeLifeCycle(listener);
  }

  /**
   * The activity manager is flushed before the application manager, so listeners of the activity
   * manager get their cached events first.
   */
  public static void postLifecycleCacheEvent() {
    LogUtils.i(TAG, "postLifecycleCacheEvent");
    GPCBridgeUnityMainActivityLifeCycleManager
      .sharedInstance()
      .postLifecycleCacheEvent();
    GPCBridgeUnityMainApplicationLifeCycleManager
      .sharedInstance()
      .postLifecycleCacheEvent();
  }

  /**
   * Tears down both managers in the same order as postLifecycleCacheEvent, with the activity
   * manager first.
   */
  public static void destroy() {
    GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().destroy();
    GPCBridgeUnityMainApplicationLifeCycleManager.sharedInstance().destroy();
  }
}
