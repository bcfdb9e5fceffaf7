/*
 * Stand-in for the key-value store library that the SDK carries under this package: typed
 * reads and writes over a provider that keeps every value as text.
 */
package com.zaltatec.sdk.store;

import com.zaltatec.sdk.preferences.provider.PreferencesProvider;

public class KeyValueStore<P extends PreferencesProvider> {
    private final P provider;

    public KeyValueStore(P provider, int version) {
        this.provider = provider;
    }

    public String getString(String key, String defaultValue) {
        String value = provider.get(key);
        return value != null ? value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = provider.get(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        String value = provider.get(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = provider.get(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public void put(String key, String value) {
        provider.put(key, value);
    }

    public void put(String key, int value) {
        provider.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        provider.put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        provider.put(key, String.valueOf(value));
    }

    public Iterable<StoredEntry> getAll() {
        return provider.getAll();
    }

    public void remove(String key) {
        provider.remove(key);
    }

    public void clear() {
        provider.clear();
    }
}
