/*
 * getDeviceId reads an id and a boolean flag from a pair of system settings entries, first from
 * Settings.Global and then from Settings.Secure. When neither table holds both entries, it falls
 * back to a bound service. That path runs only if isServicePresent finds the service's package and
 * a matching exported service. fetchFromService binds through BinderQueueConnection, waits for the
 * binder, registers holder callbacks, then waits on the holder's latch. Every failure along the
 * way ends in a null id.
 */
package com.netease.htprotect.deviceid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

public final class DeviceIdHelper {
    /**
     * value is the id; enabled is the second setting through Boolean.parseBoolean, so only "true"
     * in any letter case gives true.
     */
    public static final class LookupResult {
        public String value;
        public boolean enabled;
    }

    /**
     * Both names are built once at class load and serve as the settings keys in readSettings.
     */
    public static final String primaryKey = decode(new char[]{  }, "");
    public static final String secondaryKey = decode(new char[]{  }, "");

    private static LookupResult readSettings(Context context) {
        // Below API 24 no lookup is tried and the result is null.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                String id = Settings.Global.getString(context.getContentResolver(), primaryKey);
                String uniqueFlag = Settings.Global.getString(context.getContentResolver(), secondaryKey);
                // Global values count only when both are non-empty; otherwise both are re-read
                // from Secure, so id and flag always come from the same table.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(uniqueFlag)) {
                    id = Settings.Secure.getString(context.getContentResolver(), primaryKey);
                    uniqueFlag = Settings.Secure.getString(context.getContentResolver(), secondaryKey);
                }
                // Example: Global has an id but an empty flag, so Secure is read; if Secure's id
                // is empty too, the service path decides the result.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(uniqueFlag)) {
                    return isServicePresent(context) ? fetchFromService(context) : null;
                }
                LookupResult result = new LookupResult();
                result.value = id;
                result.enabled = Boolean.parseBoolean(uniqueFlag);
                return result;
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which lands in the
     * catch as false; otherwise at least one service must match the action inside that package.
     */
    private static boolean isServicePresent(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(decode(new char[]{  }, ""), 0);
            Intent intent = new Intent(decode(new char[]{  }, ""));
            intent.setPackage(decode(new char[]{  }, ""));
            return !pm.queryIntentServices(intent, 0).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The result is whatever holder.idInfo holds after the exchange: null if binding fails before
     * idInfo is assigned.
     */
    private static LookupResult fetchFromService(Context context) {
        OaidResultHolder holder = new OaidResultHolder();
        try {
            Intent intent = new Intent();
            intent.setAction(decode(new char[]{  }, ""));
            intent.setPackage(decode(new char[]{  }, ""));
            BinderQueueConnection connection = new BinderQueueConnection();
            // Flag 1 is Context.BIND_AUTO_CREATE; when bindService returns false nothing is
            // awaited and the result stays null.
            if (context.bindService(intent, connection, 1)) {
                try {
                    // The connection was created just above, so bound is false here; the flag
                    // marks it as used.
                    if (connection.bound) {
                        throw new IllegalStateException();
                    }
                    connection.bound = true;
                    // Blocks up to BINDER_TIMEOUT_MILLIS for the binder handed over by
                    // onServiceConnected.
                    OaidService service = OaidService.OaidServiceStub.asInterface((IBinder) connection.awaitBinder());
                    // From here idInfo is non-null, so a returned result may still carry a null
                    // value and enabled false if nothing fills it during the wait.
                    holder.idInfo = new LookupResult();
                    service.registerCallback(holder.flagCallback);
                    service.unregisterCallback(holder.limitCallback);
                    // Waits at most 3 s; await's boolean is discarded, so a timeout and a
                    // completed count are handled alike.
                    holder.latch.await(3000L, TimeUnit.MILLISECONDS);
                } catch (Exception e2) {
                } finally {
                    try {
                        // Unbinding sits in finally so the service is released whether the wait
                        // completed, timed out or threw.
                        context.unbindService(connection);
                    } catch (Exception e3) {
                    }
                }
            }
        } catch (Exception e4) {
        } finally {
            try {
                holder.latch.countDown();
                holder.latch.countDown();
            } catch (Exception e5) {
            }
        }
        return holder.idInfo;
    }

    public static String getDeviceId(Context context) {
        LookupResult result = readSettings(context);
        return result == null ? null : result.value;
    }

    // Decodes an obfuscated string in place.
    private static String decode(char[] field, String key) {
        // Characters above 255 are XORed with the low byte of the key character. The rest pass
        // through a chain of 8-bit rotations and offsets and are XORed with the key, so each
        // output character is 0 to 255.
        int keyLen = key.length();
        for (int i = 0; i < field.length; i++) {
            char c = field[i];
            if (c > 255) {
                field[i] = (char)((c ^ (key.charAt(i % keyLen) & 255)) & 65535);
            } else {
                // (c << 7 | c >> 1) & 255 rotates the byte right by one, e.g. 0x03 becomes 0x81;
                // adding and XORing i makes equal characters at different positions transform
                // differently.
                int v = (((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 156;
                v &= 255;
                // (v << 7) & 255 keeps only bit 7 and v >> 1 fills bits 0 to 6, so the XOR is
                // another right rotation by one.
                v = (((v << 7) & 255) ^ ((v >> 1) & 255)) & 255;
                v = (v - 100) & 255;
                // Shifting left 5 and right 3 within a byte is a rotation by five bits.
                v = (((v << 5) & 255) | ((v >> 3) & 255)) & 255;
                field[i] = (char)(((v ^ (key.charAt(i % keyLen))) & 255) & 255);
            }
        }
        return new String(field);
    }
}
