/*
 * Reads a 32-character device identifier. It first tries a global system setting, then falls back
 * to reflectively calling a no-argument method on a system service. The setting key, service name
 * and method name are all produced by decodeString at run time. Any failure along the way yields
 * null instead of an exception.
 */
package com.netease.htprotect.deviceid;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class DeviceIdReader {
    public static String getDeviceId(Context context) {
        try {
            ContentResolver cR = context.getContentResolver();
            String globalSettingKey = decodeString(new char[]{}, "");
            String sid = Settings.Global.getString(cR, globalSettingKey);
            // Only a non-empty value of exactly 32 characters is accepted. Anything else falls
            // through to the service lookup.
            if (!TextUtils.isEmpty(sid) && sid.length() == 32) {
                return sid;
            }
            String serviceName = decodeString(new char[]{}, "");
            Object systemService = context.getSystemService(serviceName);
            if (systemService == null) {
                return null;
            }
            String methodName = decodeString(new char[]{}, "");
            Class<?> cls = systemService.getClass();
            // getDeclaredMethod sees only methods declared on the service's runtime class, not
            // inherited ones. A missing or inaccessible method throws into the catch, which
            // returns null.
            Method method = cls.getDeclaredMethod(methodName);
            // A non-String result throws ClassCastException, which the catch also turns into null.
            sid = (String) method.invoke(systemService);
            if (sid == null || sid.length() != 32) {
                return null;
            }
            return sid;
        } catch (Exception xe) {
            return null;
        }
    }

    // Decodes the obfuscated characters in place using the given key string.
    private static String decodeString(char[] p_key, String stream) {
        int k_length = stream.length();
        char result;
        // Each element is transformed using its own value, its index i, and the key character at i
        // modulo the key length; with a 3-character key, element 4 uses key character 1. The key
        // must be non-empty whenever the array is, or the modulo divides by zero.
        for (int i = 0; i < p_key.length; i++) {
            char p_c = p_key[i];
            // Characters above 0xFF are only XORed with the low byte of the key character. Smaller
            // ones go through byte-wide rotate, add and XOR steps, so their result stays within 0
            // to 255.
            if (p_c > '\u00ff') {
                result = (char) ((p_c ^ (255 & stream.charAt(i % k_length))) & 65535);
            } else {
                int k_enc = ((((p_c << 7 | p_c >> 1) & 255) + i & 255) ^ i) & 255;
                k_enc = (k_enc + 253) & 255;
                k_enc = ((k_enc << 7 & 255) ^ (k_enc >> 1 & 255)) & 255;
                k_enc = (k_enc - 3) & 255;
                k_enc = ((k_enc << 5 & 255) | (k_enc >> 3 & 255)) & 255;
                result = (char) ((k_enc ^ stream.charAt(i % k_length)) & 255);
            }
            // Results overwrite the input array in place.
            p_key[i] = result;
        }
        return new String(p_key);
    }
}
