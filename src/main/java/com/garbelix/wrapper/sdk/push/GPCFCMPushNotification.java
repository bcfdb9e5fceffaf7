/*
 * Lazily created singleton FCM provider for GPCBasePushNotification. It counts as supported only
 * when Google Play services report SUCCESS, and it takes its token from FirebaseMessaging. A
 * failed token fetch still calls the callback with an empty string, so the base class registers ""
 * in that case. The reregister and uninitialize hooks do nothing.
 */
package com.garbelix.wrapper.sdk.push;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbelix.wrapper.util.LogUtils;

public class GPCFCMPushNotification extends GPCBasePushNotification {

    private static final String TAG = "FCMPush";

    private static GPCFCMPushNotification instance;

    /**
     * synchronized so that concurrent first calls create one instance. The base constructor reads
     * UnityPlayer.currentActivity, so the first call needs it to be set.
     */
    public static synchronized GPCFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new GPCFCMPushNotification();
        }

        return instance;
    }

    private GPCFCMPushNotification() {

    }

    @Override
    protected String getPushType() {
        return GPCPushType.FCM.toString();
    }

    @Override
    public boolean isSupported() {
        int code;
        boolean isSupported = true;
        // Any exception from the availability check is treated as SERVICE_INVALID, which makes the
        // provider unsupported.
        try {
            code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            code = ConnectionResult.SERVICE_INVALID;
        }
        if (code != ConnectionResult.SUCCESS) {
            LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            isSupported = false;
        }
        return isSupported;
    }

    @Override
    protected void onNeedReregister() {

    }

    @Override
    protected void getPushToken(final GetPushTokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // The callback runs before the log, passing "" in place of a token.
                    callback.onGot("");
                    LogUtils.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                LogUtils.d(TAG, "Refreshed token: " + token);
                callback.onGot(token);
            }
        });
    }

    @Override
    public void onUninitialized() {

    }

}
