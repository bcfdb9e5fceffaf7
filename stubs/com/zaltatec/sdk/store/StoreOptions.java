/*
 * Stand-in for the key-value store library that the SDK carries under this package (a relocated
 * preferences library, not served under these names). Only what the SDK calls.
 */
package com.zaltatec.sdk.store;

public class StoreOptions {
    public enum StoreScope { USER, DEVICE }
}
