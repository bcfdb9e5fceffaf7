package com.zaltatec.sdk.settings;

import android.content.Context;

import com.zaltatec.sdk.preferences.PreferencesHelper;

/**
 * The "LocalSetting" module: the update server's URL root kept on this device, if any.
 */
public class LocalSettings {

    private final Context context;

    public LocalSettings(Context context) {
        this.context = context;
    }

    /** Null when none is kept, so the root is made from the area and domain. */
    public String getUrlRoot() {
        // Read from the domain module of the preferences under the key "url_root".
        return PreferencesHelper.getString(context, PreferencesHelper.MODULE_DOMAIN, "url_root", null);
    }
}
