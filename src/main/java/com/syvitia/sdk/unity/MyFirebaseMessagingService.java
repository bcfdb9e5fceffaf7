/*
 * Receives Firebase push messages and shows notifications built from resources that are resolved
 * once, in onCreate. onCreate looks up two drawables and a title string by name and stores their
 * ids in fields, which the anonymous handler from getIGGPushMessageHandler later reads. onNewToken
 * passes refreshed tokens to AppsFlyer. onMessageReceived drops AppsFlyer uninstall-tracking
 * messages and passes every other message first to the parent service and then to the hybrid
 * dialog. A lookup that fails leaves its field at 0 and only logs an error.
 */
package com.syvitia.sdk.unity;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;
import com.syvitia.wrapper.sdk.push.IGGFCMMessagingService;
import com.syvitia.wrapper.sdk.push.IGGPushMessageHandler;

import java.util.Random;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";
    //the resource id of the notification small icon
    private int notificationSmallIconResourceId;
    //the resource id of the notification large icon
    private int notificationLargeIconResourceId;
    //the resource id of the notification title resource id
    private int notificationTitleResourceId;

    @Override
    public void onCreate() {
        //call this method below first
        super.onCreate();

        String packageName = getBaseContext().getPackageName();

        Resources resources = getBaseContext().getResources();
        //the resource id of the notification small icon
        notificationSmallIconResourceId = resources.getIdentifier("igg_notification_small_icon", "drawable", packageName);
        notificationLargeIconResourceId = resources.getIdentifier("igg_notification_large_icon", "drawable", packageName);

        // the app name key string holds the name of the string resource used as title
        String appName = "igg_sdk_app_name_key";
        // getIdentifier returns 0 when the name is not found, and that value is the signal tested
        // below.
        int stringResourceId = resources.getIdentifier(appName, "string", packageName);
        if (stringResourceId == 0) {
            Log.e(TAG, "app name resource id no found!");
        } else {
            // This runs only when the lookup above succeeded; a missing igg_sdk_app_name_key
            // resource leaves the title id at 0.
            String appNameLabel = getApplicationContext().getResources().getString(stringResourceId);
            // The title takes two lookups: the value of igg_sdk_app_name_key is itself used as the
            // name of a second string resource. If that second name is unknown, the title id stays
            // 0.
            notificationTitleResourceId = resources.getIdentifier(appNameLabel, "string", packageName);
        }

        if (notificationLargeIconResourceId == 0) {
            Log.e(TAG, "notification large resource id no found!");
        }

        if (notificationSmallIconResourceId == 0) {
            Log.e(TAG, "notification small resource id no found!");
        }

        if (notificationTitleResourceId == 0) {
            Log.e(TAG, "notification title resource id no found!");
        }
    }

    @Override
    public void onNewToken(String refreshToken) {
        // The refreshed FCM token is forwarded to AppsFlyer so that it can send its
        // uninstall-tracking messages, which onMessageReceived then filters out.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // AppsFlyer uninstall tracking messages are not shown
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        // The parent service handles the message before the same data map is handed to the hybrid
        // dialog with the icon config.
        super.onMessageReceived(remoteMessage);

        IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();
        config.setSmallIcon(notificationLargeIconResourceId);

        IGGTSHybridDialog.Companion.sharedInstance()
                .didReceiveRemoteNotifications(
                        getApplication(), remoteMessage.getData(), config
                );
    }

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(getApplicationContext()) {

            private int randomIntValue() {
                Random random = new Random();
                // nextInt(50000) returns a value from 0 to 49999. Because each notification gets a
                // fresh random id, a new notification usually does not replace an earlier one,
                // although two can still share an id.
                int result = random.nextInt(50000);
                Log.i(TAG, "randomIntValue:" + result);
                return result;
            }

            @Override
            protected String notificationTitle() {
                // This reads the id stored by onCreate. If the title lookup failed, the id is 0
                // and getString throws Resources.NotFoundException.
                return MyFirebaseMessagingService.this.getApplicationContext().getResources().getString(notificationTitleResourceId);
            }

            @Override
            protected int notificationLargeIcon() {
                return notificationLargeIconResourceId;
            }

            @Override
            protected int notificationSmallIcon() {
                return notificationSmallIconResourceId;
            }

            @Override
            protected int notificationId() {
                return randomIntValue();
            }

            @Override
            protected boolean generateNotification(Context context, String messageId, String message, String title, Class<?> tClass) {
                // The parent's result is passed back unchanged. This override adds no behaviour of
                // its own.
                boolean result = super.generateNotification(context, messageId, message, title, tClass);

                return result;
            }
        };
    }
}
