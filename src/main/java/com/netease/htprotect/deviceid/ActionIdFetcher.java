/*
 * Binds to a service named by a component and action decoded at run time, waits for its binder,
 * asks it for an identifier and then unbinds, turning failures into null. getIdFromAction handles
 * the thread check, binding and cleanup through a BinderQueueConnection. fetchId makes the remote
 * call with the app's package name and signing-certificate hash from PackageUtils. decode turns
 * each char array into the names and argument it needs.
 */
package com.netease.htprotect.deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

public final class ActionIdFetcher {

    /*
     * from action
     */
    public synchronized static String getIdFromAction(Context c) {
        // Returns null on the main thread, so the wait in awaitBinder below only runs on another
        // thread; being synchronized, concurrent callers bind one at a time.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }

        String id = null;

        try {
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(decode(new char[]{}, ""), decode(new char[]{}, "")));
            intent.setAction(decode(new char[]{}, ""));

            BinderQueueConnection conn = new BinderQueueConnection();
            if (c.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    // Each connection is single-use: a set bound flag throws
                    // IllegalStateException, which the empty catch swallows, leaving id null.
                    if (conn.bound) {
                        throw new IllegalStateException();
                    }
                    conn.bound = true;

                    IdRemoteService aaidIfc = IdRemoteService.Stub.asInterface(conn.awaitBinder());
                    id = fetchId(aaidIfc, c);
                } catch (Exception e) {
                } finally {
                    try {
                        // Runs whenever bindService returned true, so the binding is released even
                        // when the query throws.
                        c.unbindService(conn);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } catch (Exception e) {
        }

        return id;
    }

    private static String fetchId(IdRemoteService mIService, Context c) {
        if (mIService == null) {
            return null;
        }

        String str = null;
        try {
            String paramA = c.getPackageName();
            // signHash is null when the signatures can't be read, and is still sent to queryId.
            String signHash = PackageUtils.getSignatureHash(c, paramA);
            str = mIService.queryId(paramA, signHash, decode(new char[]{}, ""));
        } catch (Exception e) {
        }

        // Null and empty replies both become null, so callers only test for null.
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            return str;
        }
    }

    /**
     * Rewrites encodedChars in place and returns a String over it; key must be non-empty whenever
     * the array is, because i % keyLength divides by the key length.
     */
    public static String decode(char[] encodedChars, String key) {
        int keyLength = key.length();
        for (int i = 0; i < encodedChars.length; i++) {
            char ch = encodedChars[i];
            if (ch > 255) {
                encodedChars[i] = (char) ((ch ^ (key.charAt(i % keyLength) & 0x00FF)) & 0xFFFF);
            } else {
                // The first step is a one-bit right rotation of the byte, then the index is added:
                // 3 at index 0 becomes 3<<7 = 384, masked to 128, OR 3>>1 = 1, giving 129.
                int rotated = ((((ch << 7) | (ch >> 1)) & 0xFF) + i) & 0xFF;
                int mixed = (((rotated ^ i) & 0xFF) + 233) & 0xFF;
                int shuffled = ((((mixed << 7) & 0xFF) ^ ((mixed >> 1) & 0xFF)) - 23) & 0xFF;
                encodedChars[i] = (char) (((((shuffled << 5) & 0xFF) | ((shuffled >> 3) & 0xFF)) ^ key.charAt(i % keyLength)) & 0xFF);
            }
        }
        return new String(encodedChars);
    }
}
