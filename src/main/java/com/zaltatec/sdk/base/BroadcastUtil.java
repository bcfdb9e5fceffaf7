/*
 * Thin wrappers that register, unregister and send broadcasts. Receivers always go through the
 * application context, and null arguments make register and unregister return silently.
 */
package com.zaltatec.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaltatec.sdk.util.DebugLog;

public class BroadcastUtil {

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException; it
            // is logged and ignored.
            applicationContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            DebugLog.d("LBContextCompat", "unregister wrong");
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // From API 33 (Android 13) the RECEIVER_NOT_EXPORTED flag keeps other apps from delivering
        // to the receiver; older versions have no flag parameter.
        if (Build.VERSION.SDK_INT >= 33) {
            applicationContext.registerReceiver(receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            applicationContext.registerReceiver(receiver, filter, null, null);
        }
    }

    public static void sendPackageBroadcast(Context context, Intent intent) {
        // Restricts delivery to receivers in this package; the caller's intent object is changed
        // in place.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
