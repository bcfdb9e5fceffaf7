package com.garbelix.noticehub.extended;

import android.app.Application;

import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.helper.ServerMessagePayload;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game's receiver of the SDK's notice events.
 */
public interface INoticeHub {
    boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config);

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config);

    boolean didReceiveLinkOneMessage(int actionType, ServerMessagePayload data);

    boolean onActionModuleNoticeCountUpdate(String feature, int count);

    boolean onActionModulePreClose(String feature);

    boolean onActionNotificationNoticeHubTrigger();
}
