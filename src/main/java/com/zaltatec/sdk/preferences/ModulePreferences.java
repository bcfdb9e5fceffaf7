package com.zaltatec.sdk.preferences;

import android.content.Context;

import com.zaltatec.sdk.preferences.provider.PreferencesProvider;
import com.zaltatec.sdk.store.KeyValueStore;
import com.zaltatec.sdk.store.StoreOptions;

/**
 * Convenience wrapper around
 * {@link com.zaltatec.sdk.store.KeyValueStore} to make it easy for modules to
 * access their own per-module preferences database.
 */
public class ModulePreferences extends KeyValueStore<PreferencesProvider> {
    /**
     * Defaults to user scope, matching how PreferencesHelper creates every module instance.
     */
    public ModulePreferences(final Context context, final String module, final int version) {
        this(context, module, version, StoreOptions.StoreScope.USER);
    }

    /**
     * Each instance gets its own provider bound to one module name, so keys in different modules
     * never collide.
     */
    public ModulePreferences(final Context context, final String module, final int version, final StoreOptions.StoreScope storeScope) {
        super(new PreferencesProvider(context, module, storeScope), version);
    }
}
