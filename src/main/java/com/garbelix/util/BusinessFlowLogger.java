package com.garbelix.util;

import com.garbelix.wrapper.util.LogUtils;

/**
 * Logs the steps of a business flow that took an unusual turn.
 */
public class BusinessFlowLogger {

    public static void logw(String tag, String msg) {
        // Logged at warning level under the caller's tag.
        LogUtils.w(tag, msg);
    }
}
