package com.garbelix.sdk.paymentmixture.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Local storage utility class
 * <p>
 * This class provides a simple interface for storing and retrieving data using SharedPreferences.
 * It supports various data types including int, boolean, String, long and provides transaction support for batch operations.
 * The storage file is private to the application.
 */
public class LocalStorage {
    private static final String TAG = "LocalStorage";
    /**
     * Kept along with fileBaseName; only preferences is used by the methods shown.
     */
    private final Context context;
    private final String fileBaseName;
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String fileBaseName) {
        this.context = context;
        this.fileBaseName = fileBaseName;
        // MODE_PRIVATE limits the file to this application. Instances opened with the same name
        // share one underlying preferences file.
        this.preferences = context.getSharedPreferences(fileBaseName, Context.MODE_PRIVATE);
    }

    /**
     * Check if a key exists in the storage
     * @param key The key to check
     * @return true if the key exists, false otherwise
     */
    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    /**
     * Get all key-value pairs from the storage
     * @return Map containing all stored key-value pairs
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Read integer value from storage
     * @param key The key to retrieve
     * @return The integer value associated with the key, or 0 if not found
     */
    public Integer readInt(String key) {
        // A missing key and a stored 0 cannot be told apart; use keyExists to distinguish them. A
        // key stored with another type throws ClassCastException.
        return preferences.getInt(key, 0);
    }

    /**
     * Write integer value to storage
     * @param key The key to store
     * @param value The integer value to store
     */
    public void writeInt(String key, Integer value) {
        // commit() writes synchronously and blocks the calling thread on disk I/O; a null Integer
        // throws on unboxing.
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * Write long value to storage
     * @param key The key to store
     * @param value The long value to store
     */
    public void writeLong(String key, Long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Read long value from storage
     * @param key The key to retrieve
     * @return The long value associated with the key, or 0 if not found
     */
    public Long readLong(String key) {
        // Default 0 is indistinguishable from a stored 0.
        return preferences.getLong(key, 0);
    }

    /**
     * Read boolean value from storage
     * @param key The key to retrieve
     * @return The boolean value associated with the key, or false if not found
     */
    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Read boolean value from storage with default value
     * @param key The key to retrieve
     * @param defaultValue The default value to return if key not found
     * @return The boolean value associated with the key, or defaultValue if not found
     */
    public boolean readBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Write boolean value to storage
     * @param key The key to store
     * @param value The boolean value to store
     */
    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Write string value to storage
     * @param key The key to store
     * @param value The string value to store
     */
    public void writeString(String key, String value) {
        // A null value removes the key, so readString returns the default afterwards.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Remove a key-value pair from storage
     * @param key The key to remove
     */
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * Read string value from storage
     * @param key The key to retrieve
     * @return The string value associated with the key, or empty string if not found
     */
    public String readString(String key) {
        // Returns "" for a missing key; a stored empty string looks the same.
        return preferences.getString(key, "");
    }

    /**
     * Read string value from storage with default value
     * @param key The key to retrieve
     * @param defaultValue The default value to return if key not found
     * @return The string value associated with the key, or defaultValue if not found
     */
    public String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Get a transaction object for batch operations
     * @return Transaction object for committing multiple changes
     */
    public Transaction getTransaction() {
        // Each call creates a new editor; changes stay invisible until end() is called, and they
        // are discarded if end() is never called.
        return new Transaction(preferences.edit());
    }

    /**
     * Transaction class for batch operations
     * <p>
     * Provides a convenient way to perform multiple storage operations
     * and commit them together.
     */
    public static class Transaction {
        /**
         * Writes are only buffered in the editor until end().
         */
        private SharedPreferences.Editor editor;

        /**
         * Constructor for Transaction
         * @param editor SharedPreferences editor to use for transaction
         */
        private Transaction(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Start transaction; no-op, the editor is created with the transaction
         */
        public void start() {
        }

        /**
         * Write integer value in transaction
         * @param key The key to store
         * @param value The integer value to store
         */
        public void writeInt(String key, Integer value) {
            this.editor.putInt(key, value);
        }

        /**
         * Write long value in transaction
         * @param key The key to store
         * @param value The long value to store
         */
        public void writeLong(String key, Long value) {
            this.editor.putLong(key, value);
        }

        /**
         * Write boolean value in transaction
         * @param key The key to store
         * @param value The boolean value to store
         */
        public void writeBoolean(String key, boolean value) {
            this.editor.putBoolean(key, value);
        }

        /**
         * Write string value in transaction
         * @param key The key to store
         * @param value The string value to store
         */
        public void writeString(String key, String value) {
            this.editor.putString(key, value);
        }

        /**
         * Commit the transaction to storage
         */
        public void end() {
            // Synchronous commit of every buffered write at once; the boolean result of commit is
            // ignored.
            editor.commit();
        }
    }
}
