/*
 * Base for push providers: subclasses give the push type string, the support check and token
 * retrieval, and this class sends each token to GPCPushNotificationHelper.registerDevice with that
 * type. Registration happens when initialize finds the provider supported, and again whenever the
 * game id or user id changes, after the new value is saved through the helper. uninitialize calls
 * the subclass hook only when the provider is supported. The context is the Unity activity's
 * application context, taken at construction, so UnityPlayer.currentActivity must be set before
 * any subclass is created.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public abstract class GPCBasePushNotification implements IGPCPushNotification {

    private static final String TAG = "GPCBasePushNotification";

    protected Context context = UnityPlayer.currentActivity.getApplicationContext();

    private GPCPushNotificationHelper helper = new GPCPushNotificationHelper();

    public GPCBasePushNotification() {}

    protected abstract String getPushType();

    protected abstract void onNeedReregister();

    protected abstract void onUninitialized();

    protected abstract void getPushToken(GetPushTokenCallback callback);

    public void OnForciblyRegisterForNextTime() {
        helper.OnForciblyRegisterForNextTime();
    }

    /**
     * Only the keys "gameId" and "userId" act, and any other key is ignored. The id is saved
     * before the token request starts, and each change triggers a fresh registration.
     */
    public void SDKValueChanged(String key, String value) {
        if (TextUtils.equals("gameId", key)) {
            helper.saveGameId(context, value);

            getPushToken(new GetPushTokenCallback() {
                @Override
                public void onGot(String token) {
                    helper.registerDevice(context, token, getPushType());
                }
            });
        }

        if (TextUtils.equals("userId", key)) {
            helper.saveUserId(context, value);

            getPushToken(new GetPushTokenCallback() {
                @Override
                public void onGot(String token) {
                    helper.registerDevice(context, token, getPushType());
                }
            });
        }
    }

    @Override
    public void initialize() {
        if (isSupported()) {
            register();
        }
    }

    /**
     * The new thread only starts getPushToken. The callback, and so registerDevice, runs on
     * whichever thread the subclass invokes it from, which need not be this one.
     */
    private void register() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPushToken(new GetPushTokenCallback() {
                    @Override
                    public void onGot(String token) {
                        helper.registerDevice(context, token, getPushType());
                    }
                });
            }
        }).start();
    }

    @Override
    public void uninitialize() {
        uninitializePushService();
    }

    private void uninitializePushService() {
        if (isSupported()) {
            onUninitialized();
        }
    }

    public interface GetPushTokenCallback {
        void onGot(String token);
    }

    @Override
    public void onDestroy() {

    }

}
