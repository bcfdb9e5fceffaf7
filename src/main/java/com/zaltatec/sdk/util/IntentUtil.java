package com.zaltatec.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    /**
     * Starts the activity, in a new task when asked or when the context is not an activity;
     * false when it can't be started.
     */
    public static boolean tryStartActivity(Context context, Intent intent, boolean newTask) {
        // Starting from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws, so the flag
        // is added there. The caller's intent is changed.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DebugLog.d("IntentUtil", "tryStartActivity " + intent, e);
            return false;
        }
    }
}
