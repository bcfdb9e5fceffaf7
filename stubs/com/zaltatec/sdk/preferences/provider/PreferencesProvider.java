/*
 * Stand-in for the key-value store library that the SDK carries under this package: one module's
 * rows of the preferences database.
 */
package com.zaltatec.sdk.preferences.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatec.sdk.store.StoreOptions;
import com.zaltatec.sdk.store.StoredEntry;

import java.util.ArrayList;
import java.util.List;

public class PreferencesProvider {
    private static final String TABLE = "TrayPreferences";
    private final TrayDatabaseHelper helper;
    private final String module;

    public PreferencesProvider(Context context, String module, StoreOptions.StoreScope scope) {
        this.module = module;
        this.helper = new TrayDatabaseHelper(context, scope == StoreOptions.StoreScope.USER);
    }

    public String get(String key) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"value"},
                "module = ? AND key = ?", new String[]{module, key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("key", key);
        values.put("value", value);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<StoredEntry> getAll() {
        List<StoredEntry> all = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"key", "value"},
                "module = ?", new String[]{module}, null, null, null)) {
            while (c.moveToNext()) {
                all.add(new StoredEntry(c.getString(0), c.getString(1)));
            }
        }
        return all;
    }

    public void remove(String key) {
        helper.getWritableDatabase().delete(TABLE, "module = ? AND key = ?", new String[]{module, key});
    }

    public void clear() {
        helper.getWritableDatabase().delete(TABLE, "module = ?", new String[]{module});
    }
}
