/*
 * Checks a size against a limit given in units of 1024; a limit of 2 allows sizes 0 through 2048.
 */
package com.garbelix.ops;

public final class QuotaLimits {

    public static final long MAX_SIZE_LIMIT = 1048576L;

    public static boolean isWithinLimit(long currentSize, long limit) {
        return currentSize >= 0 && (limit >= 1 && limit <= MAX_SIZE_LIMIT)
                && currentSize <= limit * 1024;
    }
}
