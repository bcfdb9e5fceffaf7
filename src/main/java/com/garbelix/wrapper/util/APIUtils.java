/*
 * Returns the device's platform API level from Build.VERSION.SDK_INT.
 */
package com.garbelix.wrapper.util;

import android.os.Build;

public class APIUtils {
    public static int getSystemAPI() {
        return Build.VERSION.SDK_INT;
    }
}
