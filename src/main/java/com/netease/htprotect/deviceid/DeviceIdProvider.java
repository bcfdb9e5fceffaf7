/*
 * Looks up a device identifier in two steps: a string read from Settings.Global and, only when
 * that is null or empty, a call through a service bound in another package, which is asked with
 * the app's own package name. Every name passed to the system comes out of decodeChars. Any
 * failure on the service path leaves the settings value as the result, so callers can get null or
 * an empty string.
 */
package com.netease.htprotect.deviceid;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceIdProvider {
    /**
     * Rewrites the given array in place, and the returned String is built from it. Chars up to 255
     * go through a bit rotation, plus the index, XOR the index, plus 36, another rotation, minus
     * 220 and a five-bit rotation, each step kept to one byte, then XOR with the key char at i %
     * keyLength. Wider chars are only XORed with that key char's low byte.
     */
    private static String decodeChars(char[] chars, String key) {
        char[] encodedChars=chars;
        int keyLength = key.length();
        for (int i = 0; i < encodedChars.length; i++) {
            char ch = encodedChars[i];
            if (ch <= 255) {
                int rotated = ((((ch << 7) | (ch >> 1)) & 0xFF) + i) & 0xFF;
                int mixed = (((rotated ^ i) & 0xFF) + 36) & 0xFF;
                int shuffled = ((((mixed << 7) & 0xFF) ^ ((mixed >> 1) & 0xFF)) - 220) & 0xFF;
                encodedChars[i] = (char) (((((shuffled << 5) & 0xFF) | ((shuffled >> 3) & 0xFF)) ^ key.charAt(i % keyLength)) & 0xFF);
            } else {
                encodedChars[i] = (char) ((ch ^ (key.charAt(i % keyLength) & 0x00FF)) & 0xFFFF);
            }
        }
        return new String(encodedChars);
    }

    public static String getDeviceId(Context c) {
        // from global prop
        ContentResolver cr = c.getContentResolver();
        String id = Settings.Global.getString(cr, decodeChars(new char[]{}, ""));
        if (!TextUtils.isEmpty(id))
            return id;

        // from service
        try {
            // throws if the package is not installed
            c.getPackageManager().getPackageInfo(decodeChars(new char[]{}, ""), 0);

            // Reaching this point means the package lookup did not throw; if it had thrown, the
            // outer catch would leave id at the settings value.
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(decodeChars(new char[]{}, ""), decodeChars(new char[]{}, "")));

            final BinderQueueConnection conn = new BinderQueueConnection();
            if (c.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    // Setting bound before the binder is used makes a second use of the same
                    // connection throw. That exception only reaches the empty catch, and the
                    // finally block still unbinds.
                    if (conn.bound)
                        throw new IllegalStateException();

                    conn.bound = true;

                    DeviceIdManager manager = DeviceIdManager.DeviceIdManagerStub.asInterface(conn.awaitBinder());
                    id = manager.getOaid(c.getPackageName());
                } catch (Exception e) {
                } finally {
                    try {
                        // Runs after success and failure alike; an unbind error is swallowed so it
                        // cannot replace id.
                        c.unbindService(conn);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return id;
    }
}
