/*
 * Handles Firebase token refresh: it fetches the current FCM registration token and registers it
 * with GPCPushNotificationHelper under the FCM push type. A failed fetch is logged and nothing is
 * registered.
 */
package com.garbelix.wrapper.sdk.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbelix.wrapper.util.LogUtils;

public class GPCFCMInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    LogUtils.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                LogUtils.d(TAG, "Refreshed token: " + token);
                register(token);
            }
        });
    }

    /**
     * Each call creates a fresh helper and runs registerDevice on a new thread, so the completion
     * listener returns at once.
     */
    private void register(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new GPCPushNotificationHelper().registerDevice(getApplicationContext(), token, GPCPushType.FCM.toString());
            }
        }).start();
    }
}
