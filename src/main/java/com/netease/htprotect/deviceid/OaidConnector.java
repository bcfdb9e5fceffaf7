/*
 * Fetches an identifier from another app's bound service. It checks that a package is installed,
 * binds to an explicit component, wraps the delivered binder as an IDidAidlInterface and returns
 * its getVaid result. The package, action and component names come from decodeString, whose
 * arithmetic differs from the copy in DeviceIdReader, so the two are not interchangeable. Every
 * failure path returns null, and the connection is unbound after use.
 */
package com.netease.htprotect.deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class OaidConnector {

    public static String fetchOaid(Context context) {
        try {
            String packageName = decodeString(new char[]{}, "");
            boolean exist = PackageUtils.hasPackage(context, packageName);
            if (!exist) {
                return null;
            }

            Intent intent = new Intent();
            String action = decodeString(new char[]{}, "");
            intent.setAction(action);
            String componentPackage = decodeString(new char[]{}, "");
            String componentClass = decodeString(new char[]{}, "");
            ComponentName com = new ComponentName(componentPackage, componentClass);
            intent.setComponent(com);

            BinderQueueConnection connection = new BinderQueueConnection();
            boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // If binding is refused, nothing was bound, so the method returns without unbinding.
            if (!result) { return null; }

            String id;
            try {
                // A connection already marked bound throws here. The Exception catch below turns
                // that into an unbind and a null result.
                if (connection.bound) {
                    throw new IllegalStateException();
                }
                connection.bound = true;
                // The object from awaitBinder is cast to IBinder. A wrong type throws
                // ClassCastException into the same catch.
                IBinder service = (IBinder) connection.awaitBinder();
                IDidAidlInterface asInterface = IDidAidlInterface.Stub.asInterface(service);
                id = asInterface.getVaid();
            } catch (Exception ex) {
                // Unlike the other paths, a failure of this unbind is not swallowed here. It
                // reaches the outer catch, which still returns null.
                context.unbindService(connection);
                return null;
            } catch (Throwable t) {
                try {
                    context.unbindService(connection);
                } catch (Exception ex) {
                }
                throw t;
            }
            // Unbind failures after a successful call are ignored, so the fetched id is still
            // returned.
            try {
                context.unbindService(connection);
            } catch (Exception ex) {
            }
            return id;
        } catch (Exception ex) {
            return null;
        }
    }

    // Decodes the obfuscated characters in place using the given key string.
    private static String decodeString(char[] p_key, String stream) {
        int k_length = stream.length();
        char result;
        for (int i = 0; i < p_key.length; i++) {
            char p_c = p_key[i];
            if (p_c > '\u00ff') {
                result = (char) ((p_c ^ (255 & stream.charAt(i % k_length))) & 65535);
            } else {
                int k_enc = ((((p_c << 7 | p_c >> 1) & 255) + i & 255) ^ i) & 255;
                k_enc = (k_enc + 246) & 255;
                k_enc = ((k_enc << 7 & 255) ^ (k_enc >> 1 & 255)) & 255;
                k_enc = (k_enc - 10) & 255;
                k_enc = ((k_enc << 5 & 255) | (k_enc >> 3 & 255)) & 255;
                result = (char) ((k_enc ^ stream.charAt(i % k_length)) & 255);
            }
            p_key[i] = result;
        }
        return new String(p_key);
    }
}
