/*
 * Sends server-time snapshots to broadcast receivers. Both public entry points record
 * SystemClock.elapsedRealtime() next to the given server time, and they differ only in the _type
 * tag. Both then call one private builder. It packs a versioned JSON payload into the "data" extra
 * of a GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE broadcast. UnityPlayer.currentActivity must be
 * non-null when either method is called, because the broadcast is sent through it.
 */
package com.garbelix.wrapper.sdk.module.operations;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCServerTimeSync {

    private static final String TAG = "GPCTimeSyncManager";
    private static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
    private static final String TIME_SYNC = "time_sync";

    public static void syncTimeFromPrimaryConfig(long serverTime, String meteConfig) {
        sendBroadcastReceiver(UnityPlayer.currentActivity, serverTime, SystemClock.elapsedRealtime(), meteConfig, PRIMARY_APP_CONFIG_NOTIFICATION_NAME);
    }

    public static void syncTime(long serverTime, String meteConfig) {
        sendBroadcastReceiver(UnityPlayer.currentActivity, serverTime, SystemClock.elapsedRealtime(), meteConfig, TIME_SYNC);
    }

    private static void sendBroadcastReceiver(Context context, long serverTime, long currentTime, String meteConfig, String time_sync) {

        // Receivers must filter on this exact action string, spelling included.
        Intent intent = new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        JSONObject json = new JSONObject();
        try {
            json.put("v", "1");
            json.put("serverTimestamp", serverTime);
            // elapsedRealtime counts milliseconds since boot, including deep sleep, and does not
            // change when the user changes the wall clock.
            json.put("underDeviceStandbyTime", currentTime);
            // Android's JSONObject drops the key when the value is null, so a null meteConfig
            // leaves the payload without a metaConfig field.
            json.put("metaConfig", meteConfig);
            json.put("_type", time_sync);
        } catch (JSONException e) {
            // A put failure is only logged, and the broadcast still goes out with whatever fields
            // were added before the failure.
            LogUtils.e(TAG, "", e);

        }

        // 放入
        intent.putExtra("data", json.toString());

        // 发送广播
        context.sendBroadcast(intent);
    }

}
