/*
 * Firebase messaging service that registers new FCM tokens and turns incoming data messages into
 * Intents for a handler the subclass supplies. New tokens are sent to GPCPushNotificationHelper on
 * GPCExcutor's executor with the FCM type. onMessageReceived drops messages whose data holds the
 * "af-uinstall-tracking" or "m_livechat" key. receiveMessage passes the rest on only when the data
 * map is non-empty and the handler is not null. Each data entry becomes a string extra with the
 * same key in the Intent.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Map;
import java.util.Set;

public abstract class GPCFCMMessagingService extends FirebaseMessagingService implements PushMessageService{

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onNewToken(String token) {
        LogUtils.d(TAG, "Refreshed token: " + token);
        register(token);
    }

    @Override
    public void register(final String token) {
        GPCExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                new GPCPushNotificationHelper().registerDevice(getApplicationContext(), token, pushType().toString());
            }
        });
    }

    @Override
    public GPCPushType pushType() {
        return GPCPushType.FCM;
    }

    @Override
    public abstract GPCPushMessageHandler getGPCPushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        // AppsFlyer push
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        // LiveChat push
        if (remoteMessage.getData().containsKey("m_livechat")) {
            return;
        }
        // GPC push
        receiveMessage(remoteMessage);
    }

    /**
     * Copies every data pair into a Bundle. An exception on any entry stops the copy, but the
     * Intent is still returned with the entries copied before it.
     */
    private  Intent getMessageIntent(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        LogUtils.d(TAG, "m_data: " + data.get("m_data"));

        Bundle bundle = new Bundle();

        try {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                bundle.putString(key, data.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Subclasses may override this, and getGPCPushMessageHandler may return null to ignore
     * messages. A message with an empty data map never reaches the handler.
     */
    protected void receiveMessage(RemoteMessage remoteMessage) {

        GPCPushMessageHandler handler = getGPCPushMessageHandler();

        if (remoteMessage.getData().size() > 0) {

            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());

            if (handler != null) {
                handler.handle(getMessageIntent(remoteMessage));
            }
        }
    }
}
