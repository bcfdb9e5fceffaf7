/*
 * Hashes the string's UTF-8 bytes and writes each of the 16 digest bytes as two hex digits, 32
 * characters in all.
 */
package com.garbelix.wrapper.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as upper-case hex.
 */
public class MD5 {
    public String getMD5ofStr(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte, %X formats negative values as unsigned, so 0xAB prints "AB" rather
                // than a negative number.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
