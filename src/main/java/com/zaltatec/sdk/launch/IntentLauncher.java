/*
 * Delays a startService until the predicate returns true, trying again once a second on the main
 * thread.
 */
package com.zaltatec.sdk.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatec.sdk.util.DebugLog;

/**
 * Starts a service once the predicate holds for the context, asking again every second until it
 * does.
 */
public class IntentLauncher {

    private final ContextPredicate predicate;

    public IntentLauncher(ContextPredicate predicate) {
        this.predicate = predicate;
    }

    public void launch(final Context context, final Intent intent) {
        if (predicate.test(context)) {
            DebugLog.d("IntentLauncher", "start " + intent);
            context.startService(intent);
        } else {
            // The retry runs on the main looper whatever thread called launch, so later tests run
            // on the main thread. A predicate that never holds keeps rescheduling for as long as
            // the process lives.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    launch(context, intent);
                }
            }, 1000);
        }
    }
}
