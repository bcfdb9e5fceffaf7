/*
 * Posts a high-importance notification that, when tapped, opens either the activity named in the
 * config or the default live chat web page. The method picks the intent, wraps it in a
 * PendingIntent, creates the channel on Android 8 and above, then builds the notification with the
 * inherited builder and posts it.
 */
package com.garbelix.ops;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.operations.notification.BaseNotificationFactory;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.wrapper.util.LogUtils;

public class LiveChatNotificationFactory extends BaseNotificationFactory implements NotificationDisplayer {
    public static final String TAG = "LiveChatActivityNotification";

    @Override
    public void showNotification(
            Application application,
            NotificationConfig config,
            LiveChatAppearance appearance) {
        Intent intent = null;
        // A launch activity named in the config takes precedence, and the appearance is used only
        // when that name is null or empty.
        if (!TextUtils.isEmpty(config.getLaunchActivityName())) {
            intent = new Intent();
            intent.setClassName(application, config.getLaunchActivityName());
        } else {
            LogUtils.d(TAG, "notification show default Activity");
            intent = LiveChatIntentFactory.buildLiveChatIntent(application, appearance);
        }

        PendingIntent pendingActivityIntent;
        // FLAG_IMMUTABLE, available from API 23, stops other apps from changing the wrapped
        // intent, and newer Android versions require an explicit mutability flag.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the latest intent wins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingActivityIntent = PendingIntent.getActivity(
                    application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingActivityIntent = PendingIntent.getActivity(
                    application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not make a duplicate, so doing it on every call causes no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = notificationBuilder(application, pendingActivityIntent, config).build();
        // Notifications posted with different ids appear separately, while an equal id replaces
        // the earlier notification.
        notificationManager.notify(randomIntValue(), notification);
    }
}
