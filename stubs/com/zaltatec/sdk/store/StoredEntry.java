/*
 * Stand-in for the key-value store library that the SDK carries under this package: one stored
 * key and its value, as text.
 */
package com.zaltatec.sdk.store;

public class StoredEntry {
    private final String key;
    private final String value;

    public StoredEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
