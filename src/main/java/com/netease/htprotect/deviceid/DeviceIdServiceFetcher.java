/*
 * Asks a service in another package for a device identifier. It first checks that a probe package
 * exists, then binds a named service, reads the id through its binder and unbinds again. The
 * package and class names come out of decode, which rewrites each char array in place. Every
 * failure path returns null, including an absent package, a refused bind or an exception.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.Intent;

/**
 * 通过绑定服务获取设备标识的获取器
 */
public final class DeviceIdServiceFetcher {

    /**
     * 通过绑定服务获取设备标识
     *
     * @return 设备标识，若获取失败则返回null
     */
    public static String fetchIdFromService(final Context context) {
        try {
            String packageName;
            String serviceName;
            // Without the probe package nothing is bound and the method returns null.
            if (PackageUtils.hasPackage(context,
                    decode(new char[]{}, ""))) {
                packageName = decode(new char[]{}, "");
                serviceName = decode(new char[]{}, "");
            } else {
                return null;
            }
        
            Intent intent = new Intent();
            intent.setClassName(packageName, serviceName);
            final BinderQueueConnection connection = new BinderQueueConnection();
            // A refused bind returns at once, so no unbind is attempted for it.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                // Marking the connection bound makes a reuse throw. That exception returns null
                // through the catch, and the finally block still unbinds.
                if (connection.bound) {
                    throw new IllegalStateException();
                }
                connection.bound = true;
                DeviceIdService idService = DeviceIdService.Stub.asInterface(connection.awaitBinder());
                return idService.getDeviceId();
            } catch (Exception ignored) {
                return null;
            } finally {
                try {
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    // 解码混淆字符串
    private static String decode(char[] buf, String key) {
        // Follows the same steps as DeviceIdProvider.decodeChars, but with the constants 44 and
        // 212 in place of 36 and 220. Each char up to 255 is rotated, has the index added and
        // XORed, has 44 added, is rotated again, has 212 subtracted and is rotated by five bits,
        // all kept to one byte, then XORed with the key char at index % len. Wider chars are only
        // XORed with that key char's low byte, and every result overwrites buf.
        int index = 0;
        char encryptCh;
        int mask;
        int len = key.length();
        while (index < buf.length) {
            mask = index;
            encryptCh =  buf[index];
            if (encryptCh <= 255) {
                encryptCh =
                        (char) ((((((((((((encryptCh << 7) | (encryptCh >> 1)) & 0xff) + index) & 0xff) ^ mask) & 0xff) + 44) & 0xff)
                                << 7) & 0xff ^ (((((((((encryptCh << 7) | (encryptCh >> 1)) & 0xff) + index) & 0xff) ^ mask) & 0xff) + 44) & 0xff) >> 1 & 0xff));
                encryptCh = (char) (((encryptCh & 0xff) - 212) & 0xff);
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
