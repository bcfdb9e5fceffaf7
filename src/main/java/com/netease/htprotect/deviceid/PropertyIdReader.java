/*
 * Returns what PackageUtils.callStaticString gives for a decoded name, but only when
 * PackageUtils.hasProvider confirms a decoded provider exists; otherwise null.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;

public final class PropertyIdReader {
    public static String readPropertyId(Context context) {
        // Without the provider, callStaticString is never reached.
        if (!PackageUtils.hasProvider(context, decode(new char[]{  }, "")))
            return null;
        return PackageUtils.callStaticString(decode(new char[]{  }, ""), "");
    }

    // Decodes an obfuscated string in place.
    private static String decode(char[] field, String key) {
        // Same transform as DeviceIdHelper.decode except for the constants in the added offset
        // (246) and the subtraction (10).
        int keyLen = key.length();
        for (int i = 0; i < field.length; i++) {
            char c = field[i];
            if (c > 255) {
                field[i] = (char)((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int v = (((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 246;
                v &= 255;
                v = (((v << 7) & 255) ^ ((v >> 1) & 255)) & 255;
                v = (v - 10) & 255;
                v = (((v << 5) & 255) | ((v >> 3) & 255)) & 255;
                field[i] = (char)(((v ^ (key.charAt(i % keyLen))) & 255) & 255);
            }
        }
        return new String(field);
    }
}
