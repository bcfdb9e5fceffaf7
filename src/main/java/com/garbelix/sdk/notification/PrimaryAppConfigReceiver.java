/*
 * Turns the config broadcast into a notification. The intent's "data" extra is parsed as JSON, and
 * its "_type" names the notification. Its "metaConfig" text, or null when that key is absent, is
 * wrapped as a loaded-config event for the listeners.
 */
package com.garbelix.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.util.LogUtils;

import org.json.JSONObject;

/**
 * Receives the engine's GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE broadcast and posts its config on
 * the notification centre under the name it carries in "_type".
 */
public class PrimaryAppConfigReceiver extends BroadcastReceiver {
    public static final String ACTION = "GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE";
    private static final String TAG = "PrimaryAppConfigReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra, bad JSON or a missing "_type" lands in the catch and is only logged, so
        // nothing is posted for that broadcast.
        try {
            JSONObject data = new JSONObject(intent.getStringExtra("data"));
            ModulesManager.notificationCenter().postNotification(new GPCNotification(data.getString("_type"),
                    new LoadedPrimaryAppConfigEvent(data.optString("metaConfig", null))));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
