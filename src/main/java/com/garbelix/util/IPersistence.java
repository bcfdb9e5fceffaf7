/*
 * String storage by key: write, read back, or remove one entry.
 */
package com.garbelix.util;

public interface IPersistence {
    void writeString(String key, String value);

    String readString(String key);

    void remove(String key);
}
