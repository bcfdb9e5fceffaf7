package com.garbelix.sdk.utils.common;

/**
 * The root domains of the server families.
 */
public class RootNameTable {

    public static String skyunion() {
        // A bare domain, without scheme or leading dot.
        return "skyunion.example";
    }
}
