/*
 * Looks up an identifier from three sources in a fixed order: a reflective static string lookup,
 * then a bound service if a given package is installed, then a binder obtained by reflection and
 * queried with one transaction. getId picks the source, while readIdFromBinder and
 * getIdFromService each handle one path. decode produces the class, method, package and action
 * names at call time. Most failures are swallowed and end as null.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class BinderIdReader {
    /**
     * Transaction code sent by readIdFromBinder; the reply's first string is taken as the id.
     */
    static private int transactCode = 4;

    /**
     * Loads a class by decoded name and invokes its static one-String method with a null receiver,
     * casting the result to IBinder; reflection or cast failures give null.
     */
    private static IBinder getBinder() {
        try {
            Class<?> cls = Class.forName(decode(new char[]{}, ""));
            Method mtd = cls.getDeclaredMethod(decode(new char[]{}, ""), String.class);
            return (IBinder) (mtd.invoke(null, decode(new char[]{}, "")));
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getId(Context c) {
        // from reflection
        String adsId = PackageUtils.callStaticString(decode(new char[]{}, ""), "");
        // An empty result means the lookup failed or found nothing, because callStaticString falls
        // back to the "" default passed here, so the next source is tried.
        if (!TextUtils.isEmpty(adsId)) {
            return adsId;
        }

        // from service
        if (PackageUtils.hasPackage(c, decode(new char[]{}, ""))) {
            return getIdFromService(c);
        }

        // from binder
        IBinder id = getBinder();
        if (id == null)
            return null;

        return readIdFromBinder(id);
    }

    private static String readIdFromBinder(IBinder receive) {
        String id = null;
        if (receive != null) {
            // The request parcel stays empty; both parcels are recycled in finally so they go back
            // to the pool on every path.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                receive.transact(transactCode, data, reply, 0);
                id = reply.readString();
            } catch (RemoteException ignored) {
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        return id;
    }

    /**
     * Same rotate-and-offset scheme as the other decode methods in this package but with its own
     * constants, 124 and 132, so it must be fed arrays encoded for these constants.
     */
    private static String decode(char[] encodedChars, String key) {
        int keyLength = key.length();
        for (int i = 0; i < encodedChars.length; i++) {
            char ch = encodedChars[i];
            if (ch > 255) {
                encodedChars[i] = (char) ((ch ^ (key.charAt(i % keyLength) & 0x00FF)) & 0xFFFF);
            } else {
                int rotated = ((((ch << 7) | (ch >> 1)) & 0xFF) + i) & 0xFF;
                int mixed = (((rotated ^ i) & 0xFF) + 124) & 0xFF;
                int shuffled = ((((mixed << 7) & 0xFF) ^ ((mixed >> 1) & 0xFF)) - 132) & 0xFF;
                encodedChars[i] = (char) (((((shuffled << 5) & 0xFF) | ((shuffled >> 3) & 0xFF)) ^ key.charAt(i % keyLength)) & 0xFF);
            }
        }
        return new String(encodedChars);
    }

    /**
     * Binds by action and package rather than an explicit component and, unlike the fetcher
     * classes, does not check which thread it runs on; the binding is released in finally whenever
     * bindService succeeded.
     */
    private static String getIdFromService(Context paramContext) {
        String str1 = null;
        try {
            final Intent intent = new Intent(decode(new char[]{}, ""));
            intent.setPackage(decode(new char[]{}, ""));
            BinderQueueConnection conn = new BinderQueueConnection();
            if (paramContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    // A fresh connection is expected unflagged; if it is set, the thrown
                    // IllegalStateException is swallowed and null is returned.
                    if (conn.bound)
                        throw new IllegalStateException();

                    conn.bound = true;
                    IdService idService = IdService.Stub.asInterface(conn.awaitBinder());
                    str1 = idService.getAaid();
                } catch (Exception exception2) {
                } finally {
                    try {
                        paramContext.unbindService(conn);
                    } catch (Exception exception1) {
                    }
                }
            }
        } catch (Exception exception2) {
        }
        return str1;
    }
}
