package com.garbelix.operations;

import android.app.Application;

import org.json.JSONObject;

import java.util.Map;

/**
 * A part of the operations SDK that takes the push messages meant for it.
 */
public interface OperationsSDKModule {
    boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config);

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config);

    void setNotificationsEnabledInGame(boolean enable);
}
