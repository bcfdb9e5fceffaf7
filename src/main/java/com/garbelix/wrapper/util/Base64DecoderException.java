/*
 * Checked exception carrying only a message; Base64.decode always throws it.
 */
package com.garbelix.wrapper.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
