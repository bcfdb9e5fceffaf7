/*
 * Hands debug and error messages on to DebugLog under the caller's tag; error joins the place and
 * the message as "where: msg".
 */
package com.zaltatec.sdk.tools;

import com.zaltatec.sdk.util.DebugLog;

public class Logger {

    public static void debug(String tag, String msg) {
        DebugLog.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        DebugLog.d(tag, msg, tr);
    }

    public static void error(String tag, String where, String msg) {
        DebugLog.e(tag, where + ": " + msg);
    }
}
