package com.garbelix.wrapper.util;

import java.util.Arrays;
import java.util.List;

/**
 * Android ids that many devices share, and so identify none of them.
 */
public class FilterAndroidId {
    private static final List<String> INVALID_IDS = Arrays.asList("9774d56d682e549c", "0000000000000000", "unknown");

    public static boolean isInvalidAndroidId(String androidId) {
        // The id is lower-cased first, so "UNKNOWN" also counts as invalid. The id must not be
        // null.
        return INVALID_IDS.contains(androidId.toLowerCase());
    }
}
