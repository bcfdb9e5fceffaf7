package com.netease.htprotect.deviceid;

/**
 * One id kept by IdCache: its name, the last value, until when it holds, and the provider's
 * status.
 */
public final class IdCacheEntry {
    final String name;
    String id;
    /**
     * ResetReceiver sets this to 0 so the entry no longer holds.
     */
    long expireTime;
    int status;

    IdCacheEntry(String name) {
        this.name = name;
    }
}
