/*
 * readProviderId acquires a content provider client for a decoded URI and invokes one decoded
 * method on it. It releases the client, then checks a status integer in the returned Bundle. The
 * id string comes back only when that status is 0; a missing provider, a null Bundle, another
 * status or any exception gives null.
 */
package com.netease.htprotect.deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public final class ProviderIdReader {
    public static String readProviderId(Context context) {
        Uri uri = Uri.parse(decode(new char[]{  }, ""));
        try {
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
            // acquireContentProviderClient returns null when no provider serves the URI.
            if (client == null)
                return null;
            Bundle result = client.call(decode(new char[]{  }, ""), null, null);
            // close() exists from API 24; older releases use release(). The Bundle is read after
            // the client is let go.
            if (Build.VERSION.SDK_INT >= 24)
                client.close();
            else
                client.release();
            if (result == null)
                return null;
            // A missing status key yields the default -1, not 0. A Bundle without the status is
            // therefore rejected even if it holds an id.
            if (result.getInt(decode(new char[]{  }, ""), -1) == 0) {
                return result.getString(decode(new char[]{  }, ""));
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Decodes an obfuscated string in place.
    private static String decode(char[] field, String key) {
        // Constants 91 and 165 replace those used in DeviceIdHelper.decode; the rest of the
        // transform is the same.
        int keyLen = key.length();
        for (int i = 0; i < field.length; i++) {
            char c = field[i];
            if (c > 255) {
                field[i] = (char)((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                int v = (((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 91;
                v &= 255;
                v = (((v << 7) & 255) ^ ((v >> 1) & 255)) & 255;
                v = (v - 165) & 255;
                v = (((v << 5) & 255) | ((v >> 3) & 255)) & 255;
                field[i] = (char)(((v ^ (key.charAt(i % keyLen))) & 255) & 255);
            }
        }
        return new String(field);
    }
}
