package com.netease.htprotect.deviceid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The ids were reset: the cached ones no longer hold, so the next query asks the provider again.
 */
final class ResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IdCache cache = IdCache.getInstance();
        // Only the expiry of the four entries is cleared. Their ids and statuses are left as they
        // were.
        for (IdCacheEntry entry : new IdCacheEntry[]{cache.oaidEntry, cache.aaidEntry, cache.vaidEntry, cache.udidEntry}) {
            entry.expireTime = 0;
        }
    }
}
