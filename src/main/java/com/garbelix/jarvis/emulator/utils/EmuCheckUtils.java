package com.garbelix.jarvis.emulator.utils;

import android.os.Build;

import java.util.Locale;

/**
 * The Java side of the emulator check: what the device's build says about itself.
 */
public class EmuCheckUtils {
    public static boolean mayOnEmulator() {
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        String hardware = Build.HARDWARE.toLowerCase(Locale.US);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk_") || Build.PRODUCT.equals("sdk");
    }
}
