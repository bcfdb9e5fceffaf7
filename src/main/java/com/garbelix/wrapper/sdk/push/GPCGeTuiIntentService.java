/*
 * GeTui push SDK intent service. The client id it receives is registered as the device token under
 * the GETUI type. Transmitted message payloads are parsed as one JSON object into a string map,
 * then into an Intent for the subclass handler. The notification-arrival, click, online-state,
 * command and pid callbacks do nothing. A payload that fails to parse gives an empty or partial
 * map, so it still reaches the handler as an Intent with fewer extras, and receiveMessage catches
 * and logs any exception the handler throws.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.util.LogUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GPCGeTuiIntentService extends GTIntentService implements PushMessageService{

    private static final String TAG = "GPCGeTuiIntentService";

    public GPCGeTuiIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {
        // doNothing
    }

    /**
     * The GeTui client id serves as the push token passed to registerDevice.
     */
    @Override
    public void onReceiveClientId(Context context, String cid) {
        LogUtils.d(TAG, "onReceiveClientId -> clientId = " + cid);
        register(cid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        LogUtils.d(TAG, "onReceiveMessageData");
        byte[] message = msg.getPayload();
        receiveMessage(message);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        // doNothing
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        //doNothing
    }

    /**
     * 点击通知栏通知
     * @param context
     * @param msg
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        //doNothing
    }

    /**
     * 通知栏通知到达
     * @param context
     * @param msg
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        //doNothing
    }

    @Override
    public void register(final String token) {
        // Each call uses a new thread and a fresh helper, so the SDK callback is not blocked by
        // the registration.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new GPCPushNotificationHelper().registerDevice(getApplicationContext(), token, pushType().toString());
            }
        }).start();
    }

    @Override
    public GPCPushType pushType() {
        return GPCPushType.GETUI;
    }

    @Override
    public abstract GPCPushMessageHandler getGPCPushMessageHandler();

    protected void receiveMessage(byte[] message) {
        LogUtils.d(TAG, "receiveMessage");
        try {
            Map<String, String> data = getMessageData(message);
            GPCPushMessageHandler handler = getGPCPushMessageHandler();
            if (handler != null) {
                handler.handle(getMessageIntent(data));
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
    }

    /**
     * Bytes are decoded with the platform default charset, and only top-level keys are copied.
     * getString turns nested or numeric values into their JSON text; for example,
     * {"messageId":"42","extra":{"a":1}} gives messageId "42" and extra "{\"a\":1}". A null
     * payload gives an empty map.
     */
    protected Map<String, String> getMessageData(byte[] message) {
        Map<String, String> data = new HashMap<String, String>();

        if (message != null) {
            try {
                String str = new String(message);
                LogUtils.d(TAG, "Message data payload:" + str);
                JSONObject json = new JSONObject(str);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        data.put(key, json.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }
        }

        return data;
    }

    /**
     * Each map entry becomes a string extra under the same key. An exception partway through keeps
     * the entries copied so far.
     */
    private Intent getMessageIntent(Map<String, String> data) {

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

}
