/*
 * Base for app-specific push handlers: subclasses supply the notification id, icons, title and
 * whether notifications show while in game, and handle turns each incoming intent into a
 * GPCPushMessage shown with those values. A subclass can post its own notification by overriding
 * generateNotification and returning true, which skips the built-in one. The filter and context
 * held here are passed to every message handled.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.push.strategy.GPCPushMessageFilter;
import com.garbelix.wrapper.util.LogUtils;

public abstract class GPCPushMessageHandler {

    private static final String TAG = "GPCPushMessageHandler";

    private GPCPushMessageFilter filter;

    private Context context;

    protected abstract int notificationId();

    protected abstract boolean areNotificationsEnabledInGame();

    public abstract int notificationSmallIcon();

    public abstract int notificationLargeIcon();

    protected abstract String notificationTitle();

    /**
     * Returns false by default so the built-in notification is used; it receives the marker state
     * as read at that moment.
     */
    protected boolean generateNotification(Context context, String message, String messageId, String messageState, Class<?> launchActivity) {
        return false;
    }

    public GPCPushMessageHandler(Context context) {
        this.context = context;
    }

    public void setPushMessageFilter(GPCPushMessageFilter filter) {
        this.filter = filter;
    }

    public void handle(Intent intent) {
        LogUtils.d(TAG, "GPCPushMessageHandler:receiveMessage");
        Bundle pushBundle = intent.getExtras();
        // Extras may be null, and create then returns null, so such an intent is ignored.
        GPCPushMessage pushMessage = GPCPushMessage.create(pushBundle);

        if (pushMessage == null) {
            return;
        }

        pushMessage.setOriginalData(pushBundle);

        LogUtils.d(TAG, "pushMessage.setOriginalData : " + pushBundle.toString());

        pushMessage.setPushMessageFliter(filter);

        boolean result = generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(), GPCMessageMarker.getMessageState(context), pushMessage.getLaunchActivity(context));

        String optionIconName = pushMessage.getIconName();
        boolean isCustomIcon = false;
        // Any non-empty ex_icon_name marks the icon as custom; only this flag, not the name, is
        // passed on.
        if (optionIconName != null && optionIconName.length() > 0) {
            isCustomIcon = true;
        }

        if (!result) {
            // The large icon goes first and the small icon second, matching the order notify
            // expects.
            pushMessage.notify(context, notificationLargeIcon(), notificationSmallIcon(), notificationTitle(), notificationId(), areNotificationsEnabledInGame(), isCustomIcon);
        }
    }
}
