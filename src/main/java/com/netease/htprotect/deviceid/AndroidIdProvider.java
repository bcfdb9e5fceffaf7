/*
 * Reads one value from the system secure settings through the context's content resolver, using a
 * setting name produced by the private decode routine. The value is returned only when it is
 * non-empty, exactly 36 characters long and not equal to a second decoded string. Every other
 * outcome, including an exception, yields null.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 从系统安全设置读取设备标识的获取器
 */
public final class AndroidIdProvider {

    /**
     * 从系统安全设置读取设备标识，仅接受长度为36且不等于特定值的结果
     *
     * @return 设备标识，若获取失败则返回null
     */

    public static String getAndroidId(final Context context) {
        String androidId = null;

        try {
            androidId =
                    Settings.Secure.getString(context.getContentResolver(), com.netease.htprotect.deviceid.AndroidIdProvider.decode(new char[]{}, ""));
            if (TextUtils.isEmpty(androidId)) {
                return null;
            }
            // A length other than 36 is rejected by the else branch; a 36-character value is then
            // compared with the decoded string and dropped on a match.
            if (androidId.length() == 36) {
                boolean b = false;
                if (com.netease.htprotect.deviceid.AndroidIdProvider.decode(new char[]{}, "").equals(androidId)) {
                    b = true;
                }
                if (b) {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }
        // Reached only when every check passed, or when an exception left androidId at its initial
        // null.
        return androidId;
    }

    // 解码混淆字符串
    private static String decode(char[] buf, String key) {
        int index = 0;
        char encryptCh;
        int mask;
        int len = key.length();
        // Each char is rewritten in place in buf. Chars up to 255 go through an 8-bit pipeline.
        // Wider chars are only XORed with the low byte of the key char at index % len.
        while (index < buf.length) {
            mask = index;
            encryptCh =  buf[index];
            if (encryptCh <= 255) {
                // Rotates right by one bit within 8 bits, adds index, XORs with index (mask), adds
                // 18, then rotates right by one again. For example, 2 at index 0 goes 1, 1, 1, 19,
                // then 137.
                encryptCh =
                        (char) ((((((((((((encryptCh << 7) | (encryptCh >> 1)) & 0xff) + index) & 0xff) ^ mask) & 0xff) + 18) & 0xff)
                                << 7) & 0xff ^ (((((((((encryptCh << 7) | (encryptCh >> 1)) & 0xff) + index) & 0xff) ^ mask) & 0xff) + 18) & 0xff) >> 1 & 0xff));
                // Subtracts 238 modulo 256; 137 becomes 155.
                encryptCh = (char) (((encryptCh & 0xff) - 238) & 0xff);
                // Rotates left by five bits within 8 bits (155 becomes 115), then XORs with the
                // key char and keeps the low byte.
                encryptCh =
                        (char) (((((encryptCh << 5) & 0xff) | (encryptCh >> 3)) & 0xff ^ key
                                .charAt(index % len))
                                & 0xff);
            } else {
                encryptCh = (char) ((encryptCh ^ (0xff & key.charAt((index % len)))) & 0xffff);
            }
            buf[index] = encryptCh;
            index++;
        }
        return new String(buf);
    }
}
