/*
 * Singleton GETUI provider for GPCBasePushNotification that always reports itself as supported.
 * getPushToken starts the GeTui PushManager with the application context and answers at once with
 * an empty token, so the base class registers "" here. The client id is registered separately when
 * GPCGeTuiIntentService receives it.
 */
package com.garbelix.wrapper.sdk.push;

import com.igexin.sdk.PushManager;

public class GPCGeTuiPushNotification extends GPCBasePushNotification{

    private static final String TAG = "GeTuiPush";

    private static GPCGeTuiPushNotification instance;

    public static synchronized GPCGeTuiPushNotification sharedInstance() {
        if (instance == null) {
            instance = new GPCGeTuiPushNotification();
        }
        return instance;
    }

    private GPCGeTuiPushNotification() {

    }

    @Override
    protected String getPushType() {
        return GPCPushType.GETUI.toString();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    protected void onNeedReregister() {

    }

    @Override
    protected void getPushToken(GetPushTokenCallback callback) {
        PushManager.getInstance().initialize(context);
        callback.onGot("");
    }

    @Override
    public void onUninitialized() {

    }
}
