package com.garbelix.wrapper.util.backgroundcheck;

import android.content.Context;

/**
 * The app is in the foreground while at least one of its activities is started.
 */
public class SDKBackgroundUtil {
    /**
     * The context is not read. A count of 1 or more means foreground, and 0 means background.
     */
    public static boolean isGPCSDKAppInForeground(Context context) {
        return SDKActivityStatistics.sharedInstance().getCount() > 0;
    }
}
