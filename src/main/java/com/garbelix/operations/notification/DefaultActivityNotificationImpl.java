/*
 * Posts one operations notification whose tap opens the config's named activity or, failing that,
 * the app's launch intent. It builds that intent and wraps it in an immutable PendingIntent. On
 * Android 8 and later it makes sure the channel exists. It then hands the config to the inherited
 * builder and posts the result under a random id.
 */
package com.garbelix.operations.notification;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * A notification whose tap opens the config's launch activity, or the app's launcher one.
 */
public class DefaultActivityNotificationImpl extends BaseNotificationFactory {

    public void notification(Application application, NotificationConfig config) {
        Intent intent;
        // TextUtils.isEmpty treats null and an empty name alike, so both fall back to the launcher
        // intent.
        if (!TextUtils.isEmpty(config.getLaunchActivityName())) {
            intent = new Intent();
            intent.setClassName(application, config.getLaunchActivityName());
        } else {
            intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            // A package with no launcher activity yields null here; an empty intent still lets the
            // notification be built and posted.
            if (intent == null) {
                intent = new Intent();
            }
        }
        // With a fixed request code and FLAG_UPDATE_CURRENT, a later notification whose intent is
        // equal to an earlier one reuses and updates that PendingIntent rather than making a new
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second channel, so this
            // can run on every call.
            manager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        // A fresh random id on each call lets notifications stack instead of replacing one
        // another.
        manager.notify(randomIntValue(), notificationBuilder(application, pendingIntent, config).build());
    }
}
