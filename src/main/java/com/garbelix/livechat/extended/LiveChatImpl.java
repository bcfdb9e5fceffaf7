/*
 * Live chat module built on the operations SDK base: it opens and closes a web-view chat panel
 * styled by an optional LiveChatAppearance and handles pushes whose payload sits under
 * "m_livechat". processNotificationData copies id and type into the NotificationConfig,
 * didReceiveRemoteNotifications drops type "3", and notification shows the rest via
 * LiveChatNotificationFactory once ready, else the default activity notification.
 */
package com.garbelix.livechat.extended;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.garbelix.livechat.LiveChat;
import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.DefaultActivityNotificationImpl;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.ops.LiveChatNotificationFactory;
import com.garbelix.ops.NotificationDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatImpl extends OperationsSDKBaseModule implements LiveChat {

    /**
     * Null until setAppearance is called; showPanelWithPayload then falls back to 0 icon resources
     * and a null banner colour, and notification passes it on as is.
     */
    protected LiveChatAppearance appearance;
    private static final String TAG = "LiveChat";

    @Override
    public boolean didReceiveLinkOneMessage(int action, String chat_data) {
        // Always false, so no link message is reported as handled by this module.
        return false;
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject data) throws JSONException {
        // A missing or JSON-null id becomes an empty channel id, whereas a missing type leaves the
        // config's type untouched.
        config.setChannelIdentify(!data.isNull("id") ? data.getString("id") : "");
        if (!data.isNull("type")) {
            config.setLiveChatMsgType(data.getString("type"));
        }
    }

    @Override
    public String payloadJsonKey() {
        return "m_livechat";
    }

    @Override
    public void showPanel(Activity context) {
        LogUtils.i(TAG, "showPanel");
        showPanelWithPayload(context, null);
    }

    @Override
    public void showPanelWithPayload(Activity context, Map<String, String> payload) {

        LogUtils.i(TAG, "showPanel");
        //bannerIconRes
        int bannerIconRes = appearance != null ? appearance.getBackBtnIcon() : 0;

        //closeIconRes
        int closeIconRes = appearance != null ? appearance.getExitBtnIcon() : 0;

        //bannerColor
        String bannerColor = appearance != null ? appearance.getHeaderBackgroundColor() : null;

        LiveChatWebViewController.showPanel(context,bannerIconRes,closeIconRes,
                bannerColor,
                payload == null ? new HashMap<String,String>():payload);
    }

    @Override
    public void closePanel() {
        LogUtils.i(TAG, "closePanel");
        EventHub.Companion.postEvent("ACTION_PANEL_CLOSE",TAG);
    }

    @Override
    public void setAppearance(LiveChatAppearance appearance) {
        this.appearance = appearance;
    }

    @Override
    public void didReceiveRemoteNotifications(Application application, NotificationConfig config) {
        // For example a type of "3" is only logged and never reaches super, so nothing is shown
        // for it; an empty or other type follows the base class flow.
        if (!TextUtils.isEmpty(config.getLiveChatMsgType()) &&
                "3".equals(config.getLiveChatMsgType())) {

            LogUtils.d(TAG, "type == 3");

        } else {
            super.didReceiveRemoteNotifications(application,config);
        }
    }

    @Override
    public void notification(Application application, NotificationConfig config) {
        NotificationDisplayer factory = notificationFactory();
        if (factory != null) {
            factory.showNotification(application, config, appearance);
        } else {
            LogUtils.d(TAG, "DefaultNotificationFactory");
            DefaultActivityNotificationImpl defaultNotification = new DefaultActivityNotificationImpl();
            defaultNotification.notification(application, config);
        }
    }

    public NotificationDisplayer notificationFactory() {
        // isReady is inherited; until it is true this returns null and notification uses
        // DefaultActivityNotificationImpl.
        if (isReady()){
            LogUtils.d(TAG, "isReady");
            return new LiveChatNotificationFactory();
        }
        return null;
    }
}
