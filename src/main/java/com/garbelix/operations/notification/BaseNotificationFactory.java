package com.garbelix.operations.notification;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.Random;

/**
 * The parts every operations notification shares: its channel, its request code and the builder
 * that puts a config's texts and icons on it.
 */
public class BaseNotificationFactory {
    /**
     * Every notification shares this request code, so with FLAG_UPDATE_CURRENT a matching pending
     * intent is reused and updated rather than added.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 20001;
    /**
     * Keep this id stable: Android keeps a created channel's settings under it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "gpc_operations";
    public static final String NOTIFICATION_CHANNEL_NAME = "Operations";
    private static final Random random = new Random();

    /**
     * Without a small icon of the config's, the app's own icon is used.
     */
    public Notification.Builder notificationBuilder(Application application, PendingIntent intent, NotificationConfig config) {
        // From Android O a notification without a channel is not shown.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(application, NOTIFICATION_CHANNEL_ID)
                : new Notification.Builder(application);
        // Falls back from the config's icon to the app's, then to the system default, since a
        // notification needs a valid small icon.
        int smallIcon = config.getSmallIcon() != 0 ? config.getSmallIcon() : application.getApplicationInfo().icon;
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(config.getTitle())
                .setContentText(config.getContent())
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (config.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), config.getLargeIcon()));
        }
        return builder;
    }

    /**
     * A random id keeps each notification from replacing the last; values run from 0 to
     * Integer.MAX_VALUE - 1.
     */
    public int randomIntValue() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
