/*
 * readSecureSettingId looks up a single Settings.Secure entry whose name decode builds from a
 * four-character array. Settings.Secure.getString returns null for an unset entry, and any
 * exception also ends in null.
 */
package com.netease.htprotect.deviceid;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public final class SecureSettingsReader {
    public static String readSecureSettingId(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // A new array literal is passed on each call because decode overwrites the array it is
            // given, so reusing one would transform already-decoded characters again.
            return Settings.Secure.getString(resolver, decode(new char[]{ '\u0058', '\u00ab', '\u00bf', '\u0019' }, ""));
        } catch (Exception e) {
            return null;
        }
    }

    // Decodes an obfuscated string in place.
    private static String decode(char[] field, String key) {
        // Constants 134 and 122 set this variant apart; every character of the four-char input is
        // rebuilt from its position and the key.
        int keyLen = key.length();
        for (int i = 0; i < field.length; i++) {
            char c = field[i];
            if (c > 255) {
                field[i] = (char)((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int v = (((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 134;
                v &= 255;
                v = (((v << 7) & 255) ^ ((v >> 1) & 255)) & 255;
                v = (v - 122) & 255;
                v = (((v << 5) & 255) | ((v >> 3) & 255)) & 255;
                field[i] = (char)(((v ^ (key.charAt(i % keyLen))) & 255) & 255);
            }
        }
        return new String(field);
    }
}
