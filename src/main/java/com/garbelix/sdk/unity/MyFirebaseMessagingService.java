package com.garbelix.sdk.unity;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.sdk.push.GPCFCMMessagingService;
import com.garbelix.wrapper.sdk.push.GPCPushMessageHandler;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends GPCFCMMessagingService {

    public static final String ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION";
    private static final String TAG = "MyFirebaseMsgService";
    private int defaultLargeIconResourceId;
    private int notificationSmallIconResourceId;
    private int notificationLargeIconResourceId;
    private int notificationTitleResourceId;
    public static boolean pushInGameForQa;

    public MyFirebaseMessagingService() {
        Log.i(TAG, "MyFirebaseMessagingService");
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "MyFirebaseMessagingService onCreate");
        String pkgName = getBaseContext().getPackageName();
        Resources res = getBaseContext().getResources();
        // getIdentifier returns 0 when a resource is missing; the zero checks below only log it.
        notificationSmallIconResourceId = res.getIdentifier("notification_small_icon","drawable",pkgName);
        defaultLargeIconResourceId = res.getIdentifier("notification_large_icon","drawable",pkgName);
        notificationLargeIconResourceId = defaultLargeIconResourceId;
        int appNameKeyResId = res.getIdentifier("gpc_sdk_app_name_key", "string", pkgName);
        if (appNameKeyResId == 0){
            Log.i(TAG,"app name resource id no found!");
        } else {
            // Only a found key resource is read; a missing one leaves the title id at 0.
            String appKey = getApplicationContext().getResources().getString(appNameKeyResId);
            notificationTitleResourceId = res.getIdentifier(appKey,"string",pkgName);
        }

        if (notificationLargeIconResourceId == 0){
            Log.i(TAG,"notification large resource id no found!");
        }

        if (notificationSmallIconResourceId == 0){
            Log.i(TAG,"notification small resource id no found!");
        }

        if (notificationTitleResourceId == 0){
            Log.i(TAG,"notification title resource id no found!");
        }
    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken: " + token);
        super.onNewToken(token);
        try{
            GlobalApplication.onNewToken(token);
        }catch (Exception e){
            Log.e(TAG,"onNewToken exception: ",e);
        }
    }

    /**
     * There are two types of messages data payload and notification payload. In cases where a notification payload is
     * provided, there are three situations:
     *
     * App is in foreground: onMessageReceived is called where you can get the message content in the RemoteMessage.
     * App is in background: the message is delivered to the System tray. When the user taps the notification it launches your apps.
     * App is killed: the message is delivered to the System tray. When the user taps the notification it launches your apps
     * and your activity that is the best demonstrate the launching activity.
     *
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived");
        // Reset for every message so a custom icon from an earlier message does not carry over.
        notificationLargeIconResourceId = defaultLargeIconResourceId;
        // Check if message contains a data payload.
        try{
            Map<String,String> data = remoteMessage.getData();
            Log.i(TAG, "Message data payload: " + data);
            if(data.containsKey("ex_icon_name")) {
                // A null value under this key throws NullPointerException here, which the catch
                // below absorbs, leaving the default icon.
                String iconName = data.get("ex_icon_name").toString();
                Log.i(TAG,"iconName: " + iconName);
                if((iconName != null) && (iconName.length()> 0)) {
                    String pkgName = getBaseContext().getPackageName();
                    int iconResourceId = getBaseContext().getResources().getIdentifier(iconName,"drawable",pkgName);
                    Log.i(TAG,"iconResourceId: " + iconResourceId);
                    if(iconResourceId != 0) {
                        // If icon resource id is successfully fetched from pkgName then set it next time notification is built
                        notificationLargeIconResourceId = iconResourceId;
                    }
                    Log.i(TAG,"iconResourceId - " + iconName + " : " + iconResourceId);
                }
            }
        }catch (Exception e){
            Log.e(TAG,"onMessageReceived process error: ",e);
        }

        // The parent builds the notification and reads notificationLargeIconResourceId through the
        // handler, so the icon must be set before this call.
        super.onMessageReceived(remoteMessage);

        GPCPushMessageHandler pushMessageHandler = getGPCPushMessageHandler();
        // Throws NullPointerException if the application instance is not set yet.
        GlobalApplication.getInstance().onMessageReceived(remoteMessage.getData(),pushMessageHandler.notificationSmallIcon(),pushMessageHandler.notificationLargeIcon());
    }

    @Override
    public GPCPushMessageHandler getGPCPushMessageHandler() {
        // A new handler is built on each call; it reads the service's current fields at call time.
        return new GPCPushMessageHandler(getApplicationContext()) {
            @Override
            public int notificationLargeIcon() {
                return notificationLargeIconResourceId;
            }

            @Override
            public int notificationSmallIcon() {
                return notificationSmallIconResourceId;
            }

            @Override
            protected int notificationId() {
                // Random ids in [0, 50000) let notifications stack instead of replacing each
                // other, though two can occasionally collide and one overwrites the other.
                return randomIntValue();
            }

            @Override
            protected boolean areNotificationsEnabledInGame() {
                // When false, the parent class decides from its own state whether a notification
                // is shown while the game is in the foreground.
                return pushInGameForQa;
            }

            @Override
            protected boolean generateNotification(Context context, String title , String message, String packageName, Class<?> intentClass) {
                return super.generateNotification(context,title,message,packageName, intentClass);
            }

            @Override
            protected String notificationTitle() {
                // Throws Resources.NotFoundException when notificationTitleResourceId is 0.
                String notificationTitleString = MyFirebaseMessagingService.this.getApplicationContext().getResources().getString(notificationTitleResourceId);
                return notificationTitleString;
            }

            private int randomIntValue(){
                int result = new Random().nextInt(50000);
                Log.i(TAG, "randomIntValue:" + result);
                return result;
            }
        };
    }
}
