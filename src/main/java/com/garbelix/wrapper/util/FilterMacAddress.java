package com.garbelix.wrapper.util;

import java.util.Arrays;
import java.util.List;

/**
 * MAC addresses that the system reports in place of the real one.
 */
public class FilterMacAddress {
    private static final List<String> INVALID_ADDRESSES = Arrays.asList("02:00:00:00:00:00", "00:00:00:00:00:00", "ff:ff:ff:ff:ff:ff");

    public static boolean isInvalidMacAdress(String macAddress) {
        // Compared lower-cased, so "FF:FF:FF:FF:FF:FF" matches too. The address must not be null.
        return INVALID_ADDRESSES.contains(macAddress.toLowerCase());
    }
}
