/*
 * readRemoteId first confirms a decoded package is installed. It then binds to that package's
 * service by action through a BinderQueueConnection and waits for its binder. The binder is
 * wrapped with IdsSupplier.Stub, and getOaid is returned. Unbinding happens in finally, and any
 * failure gives null.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class RemoteIdReader {
    public static String readRemoteId(Context context) {
        try {
            // When the package is missing no binding is attempted.
            if (!PackageUtils.hasPackage(context, decode(new char[]{  }, "")))
                return null;
            Intent intent = new Intent(decode(new char[]{  }, ""));
            intent.setPackage(decode(new char[]{  }, ""));
            BinderQueueConnection connection = new BinderQueueConnection();
            // Flag 1 is Context.BIND_AUTO_CREATE; a false return skips straight to null.
            if (context.bindService(intent, connection, 1)) {
                try {
                    // The connection is fresh, so bound is false; setting it marks the connection
                    // as used.
                    if (connection.bound) {
                        throw new IllegalStateException();
                    }
                    connection.bound = true;
                    // awaitBinder blocks up to its two-second limit for the binder delivered on a
                    // worker thread.
                    IdsSupplier supplier = IdsSupplier.Stub.asInterface((IBinder) connection.awaitBinder());
                    // The finally below still unbinds before this value reaches the caller.
                    return supplier.getOaid();
                } catch (Exception e) {
                } finally {
                    try {
                        // Errors from unbindService are swallowed so they cannot replace an id
                        // already obtained.
                        context.unbindService(connection);
                    } catch (Exception e2) {
                    }
                }
            }
        } catch (Exception e3) {
        }
        return null;
    }

    // Decodes an obfuscated string in place.
    private static String decode(char[] field, String key) {
        // Constants 194 and 62 distinguish this transform from the other classes' decode methods.
        int keyLen = key.length();
        for (int i = 0; i < field.length; i++) {
            char c = field[i];
            if (c > 255) {
                field[i] = (char)((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int v = (((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 194;
                v &= 255;
                v = (((v << 7) & 255) ^ ((v >> 1) & 255)) & 255;
                v = (v - 62) & 255;
                v = (((v << 5) & 255) | ((v >> 3) & 255)) & 255;
                field[i] = (char)(((v ^ (key.charAt(i % keyLen))) & 255) & 255);
            }
        }
        return new String(field);
    }
}
