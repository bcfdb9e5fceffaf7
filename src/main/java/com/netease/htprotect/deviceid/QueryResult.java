package com.netease.htprotect.deviceid;

/**
 * One row of the id provider's answer.
 */
final class QueryResult {
    /**
     * The same three values that an IdCacheEntry keeps as id, status and expireTime.
     */
    String value;
    int status;
    long expireTime;
}
