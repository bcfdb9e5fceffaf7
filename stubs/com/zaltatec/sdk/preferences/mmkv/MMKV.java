/*
 * Stand-in for the memory-mapped key-value store that the SDK carries under this package with
 * one-letter method names: one SharedPreferences file per store id, in the running application.
 */
package com.zaltatec.sdk.preferences.mmkv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class MMKV {
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The store with this id; the mode is not used here. */
    public static MMKV a(String id, int mode) {
        // The running Application is found by reflection, so no setup call comes first, unlike
        // MMKV, where a store can be opened only after MMKV.initialize has been given a context.
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new MMKV(app.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean a(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean a(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean a(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean b(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public String b(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean b(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public int c(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String[] c() {
        return prefs.getAll().keySet().toArray(new String[0]);
    }

    public Object a(String key) {
        Map<String, ?> all = prefs.getAll();
        return all.get(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
