/*
 * readServiceId checks that a decoded package is installed and binds to an explicit component in
 * it. It waits for the binder through BinderQueueConnection, wraps it with DeviceIdService.Stub
 * and asks for getDeviceId. Unbinding happens in finally, and the result stays null when the
 * package is absent, binding fails, no binder arrives or a call throws.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class ServiceIdReader {
    public static String readServiceId(Context context) {
        // Without the package, the method returns null before building any intent.
        if (!PackageUtils.hasPackage(context, decode(new char[]{  }, "")))
            return null;
        // result lives outside the try so a value set before unbinding survives the finally and is
        // returned.
        String result = null;

        try {
            Intent intent = new Intent();
            // Package and class name identify the component directly, so no action is needed.
            intent.setClassName(decode(new char[]{  }, ""), decode(new char[]{  }, ""));
            BinderQueueConnection connection = new BinderQueueConnection();
            // Flag 1 is Context.BIND_AUTO_CREATE; a false return leaves result null.
            if (context.bindService(intent, connection, 1)) {
                try {
                    if (connection.bound) {
                        throw new IllegalStateException();
                    }
                    connection.bound = true;
                    // Waits up to the connection's two-second limit for the binder.
                    DeviceIdService stub = DeviceIdService.Stub.asInterface((IBinder) connection.awaitBinder());
                    result = stub.getDeviceId();
                } catch (Exception e) {
                } finally {
                    try {
                        // Unbind failures are ignored so an id already read is still returned.
                        context.unbindService(connection);
                    } catch (Exception e2) {
                    }
                }
            }
        } catch (Exception e3) {
        }

        return result;
    }

    // Decodes an obfuscated string in place.
    private static String decode(char[] field, String key) {
        // Constants 51 and 205 differ from the other decode methods; the steps are the same.
        int keyLen = key.length();
        for (int i = 0; i < field.length; i++) {
            char c = field[i];
            if (c > 255) {
                field[i] = (char)((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int v = (((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 51;
                v &= 255;
                v = (((v << 7) & 255) ^ ((v >> 1) & 255)) & 255;
                v = (v - 205) & 255;
                v = (((v << 5) & 255) | ((v >> 3) & 255)) & 255;
                field[i] = (char)(((v ^ (key.charAt(i % keyLen))) & 255) & 255);
            }
        }
        return new String(field);
    }
}
