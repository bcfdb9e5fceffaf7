package com.garbelix.jarvis.emulator.utils;

import android.util.Log;

import com.garbelix.jarvis.emulator.EmulatorManager;

/**
 * The emulator check's log, written only while EmulatorManager's debug switch is on.
 */
public class LogUtils {
    public static void i(String tag, String msg) {
        if (EmulatorManager.isDebug()) {
            Log.i(tag, msg);
        }
    }
}
