/*
 * Registers one receiver for connectivity changes and for the SDK's queryUpdate and verify
 * actions, and turns each broadcast it gets into a start of BaseService. The service learns the
 * source from the from extra and finds the original broadcast under intent.
 */
package com.zaltatec.sdk.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Hands the broadcasts the SDK listens for to BaseService, as from=2 with the broadcast under
 * "intent".
 */
public class BGReceiver extends BroadcastReceiver {

    private static Application registeredIn;

    public static synchronized void register(Application application) {
        // A second call with the same Application is skipped, so a repeated call adds no extra
        // receiver that would start the service twice for each broadcast.
        if (registeredIn == application) {
            return;
        }
        registeredIn = application;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.zaltatec.open.action.queryUpdate");
        filter.addAction("com.zaltatec.open.action.verify");
        BroadcastUtil.registerReceiver(application, new BGReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent forward = new Intent(context, BaseService.class);
        forward.putExtra("from", 2);
        forward.putExtra("intent", intent);
        context.startService(forward);
    }
}
