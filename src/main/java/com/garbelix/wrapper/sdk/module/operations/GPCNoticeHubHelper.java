/*
 * Links remote push notifications and notice hub callbacks between the Unity bridge and the
 * operations SDK. setINoticeHub is the entry point. It registers the shared instance as an
 * observer of the bridge notification manager and installs an INoticeHub on UOPS. That hub logs
 * every callback and returns false, and it forwards only count updates and hub triggers to the
 * supplied GPCNoticeHubInterface. When the bridge posts
 * GPCBridgeNotifyDidReceiveRemoteNotification, onNotification builds an icon config from the param
 * map and passes the extend map to OperationsSDK.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.app.Application;

import com.garbelix.noticehub.extended.INoticeHub;
import com.garbelix.noticehub.extended.UOPS;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotification;
import com.garbelix.wrapper.sdk.bridge.GPCBridgeNotificationManager;
import com.garbelix.wrapper.sdk.bridge.IGPCBridgeNotificationObserver;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class GPCNoticeHubHelper implements IGPCBridgeNotificationObserver {

  private static final String TAG = "GPCNoticeHubHelper";

  public static GPCNoticeHubHelper sharedInstance = new GPCNoticeHubHelper();

  /**
   * This is private and called only from setINoticeHub, so no notifications are observed until
   * that method has run.
   */
  private void initionlize() {
    LogUtils.d(TAG, "init");
    GPCBridgeNotificationManager.sharedInstance()
      .addObserver(GPCNoticeHubHelper.sharedInstance);
  }

  @Override
  public void onNotification(GPCBridgeNotification notification) {
    // The name must be non-null, because equals is called on it outside the try.
    if (
      notification.name.equals("GPCBridgeNotifyDidReceiveRemoteNotification")
    ) {
      LogUtils.d(TAG, "received remote notification :");
      try {
        Map param = notification.param;
        Map extend = notification.extend;
        OperationsSDKNotificationConfig config = new OperationsSDKNotificationConfig();
        // The icon values are expected to be numeric strings that are parsed into ints. A value
        // that is not a String or not a number throws, and the empty catch then drops the whole
        // notification, so OperationsSDK is never called.
        if (param.get("smallIcon") != null) {
          LogUtils.d(
            TAG,
            "received remote notification  smail icon" +
            (String) param.get("smallIcon")
          );
          config.setSmallIcon(Integer.parseInt((String) param.get("smallIcon")));
        }

        if (param.get("largeIcon") != null) {
          LogUtils.d(
            TAG,
            "received remote notification  largeIcon icon" +
            (String) param.get("largeIcon")
          );
          config.setLargeIcon(Integer.parseInt((String) param.get("largeIcon")));
        }

        // The extend map, not the param map, is what reaches OperationsSDK, together with the
        // application of the current Unity activity.
        OperationsSDK
          .sharedInstance()
          .didReceiveRemoteNotifications(
            UnityPlayer.currentActivity.getApplication(),
            extend,
            config
          );
      } catch (Exception e) {}
    }
  }

  public static void setINoticeHub(GPCNoticeHubInterface _iNoticeHub) {
    LogUtils.d(TAG, "setINoticeHub");
    sharedInstance.initionlize();
    UOPS.sharedInstance()
      .setNoticeHub(
        new INoticeHub() {
          @Override
          public boolean didReceiveRemoteNotifications(
            Application application,
            JSONObject jsonObject,
            OperationsSDKNotificationConfig config
          ) {
            LogUtils.d(TAG, "didReceiveRemoteNotifications");
            return false;
          }

          @Override
          public boolean didReceiveRemoteNotifications(
            Application application,
            Map<String, String> map,
            OperationsSDKNotificationConfig config
          ) {
            LogUtils.d(TAG, "didReceiveRemoteNotifications");
            return false;
          }

          @Override
          public boolean didReceiveLinkOneMessage(
            int actionType,
            ServerMessagePayload data
          ) {
            LogUtils.d(TAG, "link one message");
            return false;
          }

          @Override
          public boolean onActionModuleNoticeCountUpdate(
            String feature,
            int i
          ) {
            LogUtils.d(TAG, "on action module CountUpdate" + feature);
            // A count update is forwarded as modulePreClose with the same feature and count. A
            // null interface turns this and onTrigger into log-only calls.
            if (_iNoticeHub != null) {
              _iNoticeHub.modulePreClose(feature, i);
            }
            return false;
          }

          @Override
          public boolean onActionModulePreClose(String feature) {
            LogUtils.d(TAG, "on action module pre close" + feature);
            return false;
          }

          @Override
          public boolean onActionNotificationNoticeHubTrigger() {
            LogUtils.d(TAG, "on notice hub trigger");
            if (_iNoticeHub != null) {
              _iNoticeHub.onTrigger();
            }

            return false;
          }
        }
      );
  }
}
