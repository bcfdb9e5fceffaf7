/*
 * Keeps one cached identifier per IdCacheEntry and refreshes it from a content provider, behind a
 * lazily created shared instance. queryId returns an entry's id unchanged while its expiry time is
 * still ahead; otherwise it queries the provider with the entry's name, copies the first row's
 * value, status and expiry into the entry, and returns the value. When the returned status is not
 * 1000, it registers a broadcast receiver at most once per instance and rechecks provider support
 * through querySupport. querySupport stores its boolean answer in supportCache. Every provider
 * read goes through readQueryResult.
 */
package com.netease.htprotect.deviceid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public class IdCache {

    /**
     * Each entry's id, expireTime and status fields are overwritten by queryId after a provider
     * read, so the entries act as mutable per-identifier caches.
     */
    public IdCacheEntry oaidEntry = new IdCacheEntry(decodeText(new char[]{}, ""));
    public IdCacheEntry aaidEntry = new IdCacheEntry(decodeText(new char[]{}, ""));
    public IdCacheEntry vaidEntry = new IdCacheEntry(decodeText(new char[]{}, ""));
    public IdCacheEntry udidEntry = new IdCacheEntry(decodeText(new char[]{}, ""));

    /**
     * Tri-state memo: null means support was never checked, so querySupport queries the provider;
     * a stored true or false is reused unless querySupport is called with recheck set.
     */
    public Boolean supportCache = null;

    /**
     * Assigned before registerReceiver runs, so if registration throws, the field is still
     * non-null and registration is not attempted again.
     */
    public BroadcastReceiver changeReceiver;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    public volatile static IdCache instance = null;

    /**
     * The outer check avoids locking once the instance exists; the inner check under the class
     * lock stops two racing threads from each creating one.
     */
    public static IdCache getInstance() {
        if (instance == null) {
            synchronized (IdCache.class) {
                if (instance == null) {
                    instance = new IdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null. A null or closed cursor gives a fresh QueryResult with default fields.
     * Each column is read only when getColumnIndex finds it (index >= 0), so a missing column
     * leaves that field at its default. Any exception, such as reading from an empty cursor whose
     * moveToFirst left it before the first row, is swallowed, and fields already filled are kept.
     */
    private static QueryResult readQueryResult(Cursor cursor) {
        QueryResult result = new QueryResult();
        if (cursor == null || cursor.isClosed()) {
            return result;
        }

        try {
            cursor.moveToFirst();
            int valueIndex = cursor.getColumnIndex(decodeText(new char[]{}, ""));
            if (valueIndex >= 0) {
                result.value = cursor.getString(valueIndex);
            }
            int statusIndex = cursor.getColumnIndex(decodeText(new char[]{}, ""));
            if (statusIndex >= 0) {
                result.status = cursor.getInt(statusIndex);
            }
            int expireIndex = cursor.getColumnIndex(decodeText(new char[]{}, ""));
            if (expireIndex >= 0) {
                result.expireTime = cursor.getLong(expireIndex);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Rewrites the given array in place, one char at a time, and returns a String built from it.
     * The transform depends on the char's position and on the key char at index modulo key length.
     */
    private static String decodeText(char[] source, String key) {
        int keyLength = key.length();
        for (int index = 0; index < source.length; index++) {
            char value = source[index];
            // Chars above 255 are only XORed with the low byte of the key char, so their high byte
            // passes through unchanged.
            if (value > 255) {
                source[index] = (char) ((value ^ (255 & key.charAt(index % keyLength))) & 65535);
            } else {
                // Byte-wide chain of rotations, an index add and XOR, and fixed offsets; each step
                // is masked to 0–255. Example at index 0 with value 1: the rotate gives 128,
                // adding 118 gives 246, the next step gives 123 - 138 = -15, masked to 241, and
                // rotating that gives 62, which is finally XORed with the key byte.
                int mixed = (((((value << 7) | (value >> 1)) & 255) + index) & 255) ^ index;
                mixed = (mixed + 118) & 255;
                mixed = ((((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255) - 138;
                mixed &= 255;
                mixed = ((((mixed << 5) & 255) | ((mixed >> 3) & 255)) & 255)
                        ^ (key.charAt(index % keyLength) & 255);
                source[index] = (char) (mixed & 255);
            }
        }
        return new String(source);
    }

    /**
     * Returns the stored answer unless recheck is true or nothing is stored yet. Otherwise it
     * stores false for a null context, an absent provider, a null cursor or any exception. It
     * stores true only when the first row's value equals a fixed decoded string. The cursor is
     * closed in finally on every path.
     */
    private boolean querySupport(Context context, boolean recheck) {
        if (supportCache != null && !recheck) {
            return supportCache.booleanValue();
        }
        // The provider-presence check runs before any query, so no query is sent to a provider
        // PackageUtils does not report.
        if (context == null || !PackageUtils.hasProvider(context, decodeText(new char[]{}, ""))) {
            supportCache = false;
            return false;
        }

        Cursor cursor = null;
        try {
            Uri queryUri = Uri.parse(decodeText(new char[]{}, ""));
            cursor = context.getContentResolver().query(queryUri, null, null, new String[]{decodeText(new char[]{}, "")}, null);
            if (cursor == null) {
                supportCache = false;
                return false;
            }
            QueryResult result = readQueryResult(cursor);
            boolean support = decodeText(new char[]{}, "")
                    .equals(result.value);
            supportCache = support;
            return support;
        } catch (Exception ignored) {
            supportCache = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only through the catch block, which has already stored false.
        return false;
    }

    /**
     * While expireTime is later than the current wall-clock time, the cached id is returned with
     * no provider call. An expireTime of 0 or in the past always triggers a query. Returns null
     * for a null entry, a null cursor or any exception.
     */
    public final String queryId(Context context, IdCacheEntry cacheEntry) {
        if (cacheEntry == null) {
            return null;
        }
        if (cacheEntry.expireTime > System.currentTimeMillis()) {
            return cacheEntry.id;
        }

        Cursor cursor = null;
        try {
            Uri queryUri = Uri.parse(decodeText(new char[]{}, ""));
            cursor = context.getContentResolver().query(queryUri, null, null, new String[]{cacheEntry.name}, null);
            if (cursor == null) {
                // A null cursor still fills the support memo if it is unset, but the entry keeps
                // its old values.
                querySupport(context, false);
                return null;
            }

            QueryResult result = readQueryResult(cursor);
            String value = result.value;
            // The entry is updated before the status check, so a result whose status is not 1000
            // also replaces the cached id, expiry and status.
            cacheEntry.id = value;
            cacheEntry.expireTime = result.expireTime;
            cacheEntry.status = result.status;
            if (result.status == 1000) {
                return value;
            }

            // Locking on this instance keeps concurrent queryId calls from creating and
            // registering two receivers.
            synchronized (this) {
                if (changeReceiver == null) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(decodeText(new char[]{}, ""));
                    changeReceiver = new ResetReceiver();
                    // From API 33, the overload with a flags argument is used; 2 equals
                    // Context.RECEIVER_EXPORTED. The decoded string passed before the handler is
                    // the broadcast permission senders must hold.
                    if (Build.VERSION.SDK_INT < 33) {
                        context.registerReceiver(changeReceiver, intentFilter,
                                decodeText(new char[]{}, ""), null);
                    } else {
                        context.registerReceiver(changeReceiver, intentFilter,
                                decodeText(new char[]{}, ""), null, 2);
                    }
                }
            }

            // A stored or freshly found false leads to a second call with recheck set, which
            // forces a new provider query. A true answer ends the check.
            if (!querySupport(context, false)) {
                querySupport(context, true);
            }
            // Returned whatever its status, so callers may get null or a value whose status was
            // not 1000.
            return value;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
