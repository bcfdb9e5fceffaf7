package com.garbelix.ops;

import android.app.Application;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.operations.notification.NotificationConfig;

/**
 * Shows a live chat notification in the appearance the game gave the panel.
 */
public interface NotificationDisplayer {
    /**
     * It is given the application rather than an activity, so it can show with no screen open.
     */
    void showNotification(Application application, NotificationConfig config, LiveChatAppearance appearance);
}
