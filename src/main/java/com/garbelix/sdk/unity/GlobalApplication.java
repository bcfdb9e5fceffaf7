/*
 * Application subclass that records itself in a static field, starts the operations SDK wrapper,
 * and forwards Firebase messaging events. New push tokens go to AppsFlyer's uninstall tracking,
 * and received message data goes to the operations SDK together with the given icon ids. A token
 * that arrives while no instance is set is held in cacheToken and passed on once onCreate runs.
 */
package com.garbelix.sdk.unity;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.wrapper.sdk.module.operations.GPCUOperationsSDKWrapper;
import com.garbelix.wrapper.util.backgroundcheck.SDKMultiDexApplication;

import java.util.Map;

public class GlobalApplication extends SDKMultiDexApplication {

    private static final String TAG = "GlobalApplication";


    private static GlobalApplication instance = null;
    /**
     * Holds at most one pending token; a second token arriving before onCreate replaces the first.
     */
    private static String cacheToken = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"GlobalApplication onCreate");
        // The instance is set before the cached token is flushed, so from here on onNewToken
        // forwards directly instead of caching.
        instance = this;
        GPCUOperationsSDKWrapper.onCreate(this);
        if (cacheToken != null){
            FCMOnNewToken(cacheToken);
            cacheToken = null;
        }
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    /**
     * Static so it can be called without a reference to the application; it either forwards the
     * token or caches it until onCreate.
     */
    public static void onNewToken(String token){
        Log.i(TAG,"onNewToken");
        if (instance == null){
            cacheToken = token;
        }else {
            instance.FCMOnNewToken(token);
        }
    }

    public void FCMOnNewToken(String token){
        Log.i(TAG,"FCMOnNewToken");
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    /**
     * The icon values are resource ids placed into the notification config handed to the
     * operations SDK with the raw message data.
     */
    public void onMessageReceived( Map<String, String> data, int smallIcon, int largeIcon) {
        OperationsSDKNotificationConfig operationsSDKNotificationConfig = new OperationsSDKNotificationConfig();
        operationsSDKNotificationConfig.setSmallIcon(smallIcon);
        operationsSDKNotificationConfig.setLargeIcon(largeIcon);
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(this, data, operationsSDKNotificationConfig);
    }


}
