package com.garbelix.wrapper.util;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    /**
     * Master switch: when false, nothing is logged at any level.
     */
    protected static boolean sEnable = true;
    protected static boolean sIsLoadDefaultLogAdapters = true;
    /**
     * Only debug output depends on this flag. Info, warning and error ignore it.
     */
    protected static boolean sDebugModel = true;

    private static Context context;

    public static void setEnabel(boolean enable) {
        sEnable = enable;
    }

    /**
     * Debug output goes through d(); with debug model off, d() logs nothing.
     */
    public static void setDebugModel(boolean debugModel) {
        sDebugModel = debugModel;
    }

    /**
     * Logs with an empty tag.
     */
    public static void d(String msg) {
        if (!sEnable) return;
        d("", msg);
    }


    public static void d(String tag, String msg) {
        if(!sEnable || !sDebugModel) return;
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if(!sEnable || !sDebugModel) return;
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if(!sEnable) return;
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if(!sEnable) return;
        Log.i(tag, msg, tr);

    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag Used to identify the source of a log message. This usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */

    public static void w(String tag, String msg) {
        if(!sEnable) return;
        // Same as the three-argument form with no exception.
        w(tag, msg, null);
    }

    /**
     * Send a {@link Log#WARN} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. This usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */

    public static void w(String tag, String msg, Throwable tr) {
        if(!sEnable) return;
        Log.w(tag, msg, tr);
    }

    /*
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message. This usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */

    public static void e(String tag, String msg) {
        // Does not check sEnable itself; the three-argument form it calls does.
        e(tag, msg, null);
    }


    public static void e(String tag, String msg, Throwable tr) {
        if(!sEnable) return;
        Log.e(tag, msg, tr);
    }

}
