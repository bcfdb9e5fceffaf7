package com.zaltatec.sdk.util;

import android.util.Log;

/**
 * The SDK's logger; the other logger names hand on to it.
 */
public class DebugLog {

    /**
     * Same output as d; both names are kept.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
