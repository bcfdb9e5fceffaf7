/*
 * Looks up an identifier through a content provider. First it calls PackageUtils.callStaticString
 * with two decoded strings and continues only if the result equals a third decoded string. On a
 * match it decodes a URI, queries it through the context's content resolver, and returns the first
 * row's value from a decoded column. A failed check, a missing or empty row, an empty value, or
 * any exception all give null.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 通过内容提供者查询设备标识的获取器
 */
public final class ProviderIdProvider {

    /**
     * 通过内容提供者查询设备标识
     *
     * @return 设备标识，若获取失败则返回null
     */

    public static String fetchIdFromProvider(final Context context) {
        String packageName = com.netease.htprotect.deviceid.ProviderIdProvider.decode(new char[]{}, "");
        String checkResult = PackageUtils.callStaticString(packageName,
                com.netease.htprotect.deviceid.ProviderIdProvider.decode(new char[]{}, ""));
        String uriString;
        // The URI is decoded only after the check passes; any other result returns null before any
        // query is made.
        if (com.netease.htprotect.deviceid.ProviderIdProvider.decode(new char[]{}, "").equals(checkResult)) {
            uriString = com.netease.htprotect.deviceid.ProviderIdProvider.decode(new char[]{}, "");
        } else {
            return null;
        }

        // Declared outside the try so that the finally block can reach it, even when parse or
        // query throws.
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(uriString);
            cursor = context.getContentResolver()
                    .query(uri, null, null, null, null);
            // A null cursor or an empty result means there is nothing to read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent, and
            // the catch below turns that into null.
            int columnIndex = cursor.getColumnIndexOrThrow(com.netease.htprotect.deviceid.ProviderIdProvider.decode(new char[]{}, ""));
            String oaid = cursor.getString(columnIndex);
            if (TextUtils.isEmpty(oaid)) {
                return null;
            }
            return oaid;
        } catch (Exception ignored) {
            return null;
        } finally {
            // Runs on every return path, including the early null returns and the catch. The
            // cursor may still be null here.
            PackageUtils.closeQuietly(cursor);
        }
    }

    // 解码混淆字符串
    private static String decode(char[] buf, String key) {
        int index = 0;
        char encryptCh;
        int mask;
        int len = key.length();
        // Same per-character scheme as AndroidIdProvider.decode, but with constants 26 and 230 in
        // place of 18 and 238. Chars above 255 are only XORed with the low byte of the key char.
        while (index < buf.length) {
            mask = index;
            encryptCh =  buf[index];
            if (encryptCh <= 255) {
                encryptCh =
                        (char) ((((((((((((encryptCh << 7) | (encryptCh >> 1)) & 0xff) + index) & 0xff) ^ mask) & 0xff) + 26) & 0xff)
                                << 7) & 0xff ^ (((((((((encryptCh << 7) | (encryptCh >> 1)) & 0xff) + index) & 0xff) ^ mask) & 0xff) + 26) & 0xff) >> 1 & 0xff));
                encryptCh = (char) (((encryptCh & 0xff) - 230) & 0xff);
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
