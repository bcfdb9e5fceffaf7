/*
 * Implements the shared handling of remote push notifications and leaves three jobs to subclasses:
 * naming the payload key, reading the payload and showing the notification. There are two entry
 * points, one taking a JSONObject and one taking a string map. Each accepts a message only when
 * m_source is "1" and the payload key is present. Each copies msg, m_title, the icons and the
 * launch activity into a NotificationConfig and lets the subclass fill it from the parsed payload.
 * Both then pass it to the two-argument overload, which picks a system notification or in-game
 * handling. isReady checks that the shared proxy supplies both a user id and a game id.
 */
package com.garbelix.operations.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperationsSDKBaseModule implements OperationsSDKModule {
    private static final String TAG = "OperationsSDKBaseModule";
    /**
     * When true, a message that arrives while the app is in the foreground is also shown as a
     * system notification.
     */
    protected boolean enableNotificationsInGame = false;

    @Override
    public boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config) {
        if (data == null) {
            return false;
        }

        try {
            if (data.isNull("m_source")) {
                LogUtils.d(TAG, "not contain m_source, ignore.");
                return false;
            }
            String m_source = data.getString("m_source");
            if (!"1".equals(m_source)) {
                LogUtils.d(TAG, "m_source = " + m_source + ", ignore.");
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // has() is true even when the value is JSON null; such a message passes here, skips the
        // payload parse below, and is still delivered with msg and title only.
        if (!data.has(payloadJsonKey())) {
            return false;
        }

        NotificationConfig notifyConfig = new NotificationConfig();

        // isNull also covers a missing key, so an absent msg or m_title leaves that field of the
        // config untouched.
        if (!data.isNull("msg")) {
            try {
                notifyConfig.setContent(data.getString("msg"));
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        if (!data.isNull("m_title")) {
            try {
                notifyConfig.setTitle(data.getString("m_title"));
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }

        // Without a caller config, both icons are set to 0 and the launch activity name to an
        // empty string.
        if (config == null) {
            notifyConfig.setSmallIcon(0);
            notifyConfig.setLargeIcon(0);
            notifyConfig.setLaunchActivityName("");
        } else {
            notifyConfig.setSmallIcon(config.getSmallIcon());
            notifyConfig.setLargeIcon(config.getLargeIcon());
            notifyConfig.setLaunchActivityName(config.getLaunchActivityName());
        }

        if (!data.isNull(payloadJsonKey())) {
            try {
                // The payload is a string holding JSON, so it is parsed again here; a parse error
                // or a failure inside processNotificationData is logged and delivery still goes
                // ahead with what was set so far.
                JSONObject remoteMsg = new JSONObject(data.getString(payloadJsonKey()));
                LogUtils.d(TAG, "Remote message:" + remoteMsg.toString());
                processNotificationData(notifyConfig, remoteMsg);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        didReceiveRemoteNotifications(application, notifyConfig);
        return true;
    }

    /**
     * Any failure of the foreground check counts as background, which makes the dispatch post a
     * system notification.
     */
    public boolean isAppInForeground(Context context) {
        try {
            return SDKBackgroundUtil.isGPCSDKAppInForeground(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * The shared proxy's getters return an empty string when no outside proxy is set, so readiness
     * then comes out false through the isEmpty check.
     */
    public boolean isReady() {
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.d(TAG, "is not ready for proxy is null.");
            return false;
        }
        String userId = CompatProxyManager.sharedInstance().getProxy().getUserId();
        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId)) {
            LogUtils.d(TAG, "is not ready for userId and gameId is null.");
        } else {
            LogUtils.d(TAG, "is ready.");
            return true;
        }
        return false;
    }

    /**
     * Called several times per message, so the same key is expected on every call.
     */
    public abstract String payloadJsonKey();

    /**
     * Any exception thrown here is caught and logged by both callers.
     */
    public abstract void processNotificationData(NotificationConfig notifyConfig, JSONObject remoteJson) throws JSONException;

    @Override
    public void setNotificationsEnabledInGame(boolean enable) {
        LogUtils.d(TAG, "setNotificationsEnabledInGame:" + enable);
        this.enableNotificationsInGame = enable;
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config) {
        LogUtils.d(TAG, "didReceiveRemoteNotifications");
        if (data == null) {
            return false;
        }

        // Unlike the JSON variant, a map without m_source is rejected outright; a key present with
        // a null value also fails the equals check.
        if (data.containsKey("m_source")) {
            String m_source = data.get("m_source");
            if (!"1".equals(m_source)) {
                LogUtils.d(TAG, "m_source = " + m_source + ", ignore.");
                return false;
            }
        } else {
            LogUtils.d(TAG, "not contain m_source, ignore.");
            return false;
        }

        if (!data.containsKey(payloadJsonKey())) {
            return false;
        }

        NotificationConfig notifyConfig = new NotificationConfig();

        // Missing keys give null from the map, and that null is passed to the setters unchanged.
        notifyConfig.setContent(data.get("msg"));
        notifyConfig.setTitle(data.get("m_title"));

        if (config == null) {
            notifyConfig.setSmallIcon(0);
            notifyConfig.setLargeIcon(0);
            notifyConfig.setLaunchActivityName("");
        } else {
            notifyConfig.setSmallIcon(config.getSmallIcon());
            notifyConfig.setLargeIcon(config.getLargeIcon());
            notifyConfig.setLaunchActivityName(config.getLaunchActivityName());
        }

        String payloadJson = data.get(payloadJsonKey());
        // An empty or null payload string skips parsing, but the notification still goes ahead
        // because the key was present.
        if (!TextUtils.isEmpty(payloadJson)) {
            try {
                JSONObject remoteMsg = new JSONObject(payloadJson);
                LogUtils.d(TAG, "Remote message:" + remoteMsg.toString());
                processNotificationData(notifyConfig, remoteMsg);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        // Only this map-based path posts the hub trigger event, before dispatching.
        EventHub.Companion.postEvent("ACTION_NOTICE_HUB_TRIGGER", "");
        didReceiveRemoteNotifications(application, notifyConfig);
        return true;
    }


    /**
     * In the background a system notification is always posted. In the foreground, if
     * notifyController returns true, nothing more happens. Otherwise a system notification is
     * posted only when enableNotificationsInGame is set, and handleNotificationInGame is called
     * after it, with its exceptions logged. notifyController runs first in every case, including
     * the background case.
     */
    public void didReceiveRemoteNotifications(Application application, NotificationConfig notifyConfig) {
        boolean notifyControllerResult = notifyController(notifyConfig);
        LogUtils.d(TAG, "notifyControllerResult:" + notifyControllerResult);
        if (!isAppInForeground(application)) {
            notification(application, notifyConfig);
        } else if (!notifyControllerResult) {
            if (enableNotificationsInGame) {
                notification(application, notifyConfig);
            }
            try {
                handleNotificationInGame(application, notifyConfig);
            } catch (Exception e) {
                LogUtils.e(TAG, "handleNotificationInGame", e);
            }
        }
    }

    public abstract void notification(Application application, NotificationConfig notifyConfig);

    /**
     * The default false routes foreground messages to in-game handling; a subclass returning true
     * suppresses both foreground paths.
     */
    public boolean notifyController(NotificationConfig notifyConfig) {
        return false;
    }

    /**
     * The default in-game handling does nothing; subclasses override it to react while the game is
     * visible.
     */
    public void handleNotificationInGame(Application application, NotificationConfig notifyConfig) {
    }
}
