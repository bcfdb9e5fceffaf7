/*
 * Converts between dotted IPv4 text and a long holding the four octets, with the high octet first.
 */
package com.garbelix.util.network;

public class IPUtils {
    public static String longToIP(long ip) {
        StringBuilder sb = new StringBuilder(15);
        for (int i = 0; i < 4; i++) {
            // Octets come out low byte first and are prepended, so 3232235777 builds 1, 1.1,
            // 168.1.1, then 192.168.1.1.
            sb.insert(0, Long.toString(ip & 0xff));
            if (i < 3) {
                sb.insert(0, '.');
            }
            ip = ip >> 8;
        }
        return sb.toString();
    }

    public static long ipToLong(String ipAddress) {
        String[] ipAddressInArray = ipAddress.split("\\.");

        long result = 0;
        for (int i = 3; i >= 0; i--) {
            long ip = Long.parseLong(ipAddressInArray[3 - i]);
            result |= ip << (i * 8);
        }

        return result;
    }
}
