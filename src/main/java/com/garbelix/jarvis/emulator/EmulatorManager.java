/*
 * Exposes two static emulator checks and a debug flag. isEmulatorByLoadX86 relies on
 * LoadX86Helper's native architecture probe, and isEmulatorByClient relies on
 * EmuCheckUtils.mayOnEmulator. Each maps its outcome to 1 for emulator, 0 for not and -1 when the
 * check fails, catching every Throwable so callers always get an int.
 */
package com.garbelix.jarvis.emulator;

import com.garbelix.jarvis.emulator.jni.LoadX86Helper;
import com.garbelix.jarvis.emulator.utils.EmuCheckUtils;
import com.garbelix.jarvis.emulator.utils.LogUtils;

/**
 * 模拟器检测接口.
 */

public class EmulatorManager {
    private static final String TAG = "EmulatorManager";
    private static final String VERSION = "0.2.0";
    /**
     * Only written by setDebug and read by isDebug within this class.
     */
    private static boolean sDebug = false;

    public static int isEmulatorByLoadX86() {
        int ret = -1;

        try {
            LogUtils.i(TAG, "prepare to load x86");
            // The value is passed through unchanged, so -1 here also means the native library
            // reported an unrecognised architecture, not only a thrown error.
            ret = LoadX86Helper.loadX86();
            LogUtils.i(TAG, "load x86 helper success:" + ret);
        } catch (Exception e) {
            LogUtils.i(TAG, "load x86 helper error:" + e.getMessage());
        } catch (Throwable e) {
            LogUtils.i(TAG, "load x86 helper error:" + e.getMessage());
        }

        return ret;
    }

    public static int isEmulatorByClient() {
        int ret = -1;

        try {
            LogUtils.i(TAG, "prepare to check emulator by client");
            boolean res = EmuCheckUtils.mayOnEmulator();
            int result = res ? 1 : 0;
            LogUtils.i(TAG, "check emulator by client success:" + result);
            ret = result;
        } catch (Exception e) {
            LogUtils.i(TAG, "check emulator by client error:" + e.getMessage());
        } catch (Throwable e) {
            LogUtils.i(TAG, "check emulator by client error:" + e.getMessage());
        }

        return ret;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static String getVersion() {
        return VERSION;
    }
}
