/*
 * Reads a setting by key in layers. A static field of that name on
 * com.zaltatec.open.GlobalSettings, loaded by reflection without initialisation through BaseUtil's
 * class loader, replaces the caller's default. A preference stored under the same key in
 * lebian_module_global_settings overrides both. A missing class or field, or a field of the wrong
 * type, leaves the passed default in place.
 */
package com.zaltatec.sdk.base;

import android.content.Context;

import com.zaltatec.sdk.preferences.PreferencesHelper;

import java.lang.reflect.Field;

public class GlobalSettingsReader {

    public static int getGlobalInt(Context context, String key, int defaultValue) {

        String GLOBAL_SETTINGS = "com.zaltatec.open.GlobalSettings";
        try {
            Class<?> cls = Class.forName(GLOBAL_SETTINGS, false, BaseUtil.getClassLoaderFor(context));
            Field f = cls.getDeclaredField(key);
            // getInt(null) reads a static field; an instance field throws here, and the caller's
            // default is kept.
            defaultValue = f.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PreferencesHelper.getInt(context, "lebian_module_global_settings",
                key, defaultValue);
    }

    public static boolean getGlobalBoolean(Context context, String key, boolean defaultValue) {

        String GLOBAL_SETTINGS = "com.zaltatec.open.GlobalSettings";
        try {
            Class<?> cls = Class.forName(GLOBAL_SETTINGS, false, BaseUtil.getClassLoaderFor(context));
            Field f = cls.getDeclaredField(key);
            // Same lookup as the int version: the field value, when present and of type boolean,
            // becomes the fallback for the stored preference.
            defaultValue = f.getBoolean(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PreferencesHelper.getBoolean(context, "lebian_module_global_settings",
                key, defaultValue);
    }
}
