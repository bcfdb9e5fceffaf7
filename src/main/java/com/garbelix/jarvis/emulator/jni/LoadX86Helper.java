/*
 * Loads the native "arch" library and maps the string its detect method returns to 1 for "x86", 0
 * for "arm" and -1 for anything else or any failure, including the library not loading.
 */
package com.garbelix.jarvis.emulator.jni;

import com.garbelix.jarvis.emulator.utils.LogUtils;

/**
 * x86模拟器检测 Helper
 */

public class LoadX86Helper {
    private final static String TAG = "LoadX86Helper";
    private final static String X86 = "x86";
    private final static String ARM = "arm";

    public static int loadX86() {
        int ret = -1;
        try {
            System.loadLibrary("arch");
            if (detect().equals(X86)) {
                ret = 1;
                LogUtils.i(TAG, "load arch library : x86");
            } else if (detect().equals(ARM)) {
                ret = 0;
                LogUtils.i(TAG, "load arch library : arm");
            } else {
                LogUtils.i(TAG, "load arch library : unknown");
            }
        } catch (Throwable t) {
            LogUtils.i(TAG, "load arch library error:" + t.getMessage());
        }

        return ret;
    }

    private native static String detect();
}
