/*
 * Reads an InputStream fully into a byte array for HttpClient. It returns null for a null stream
 * or when an IOException occurs during reading. decodeToString adds charset decoding on top of
 * that read, and isBlank and closeQuietly support it.
 */
package com.netease.htprotect.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class StreamUtils {
    private static String decodeToString(InputStream input, String defCharset) {
        // Returns null for a null stream, a null or all-whitespace charset name, or an unsupported
        // charset.
        if (input != null && !isBlank(defCharset)) {
            try {
                return new String(readBytes(input), defCharset);
            } catch (UnsupportedEncodingException ignored) {
                return null;
            }
        }
        return null;
    }

    private static void closeQuietly(Closeable ...closeables) {
        int len = closeables.length;

        // Closes each non-null element in order. IOException is ignored, so one failing close does
        // not stop the rest.
        for(int i = 0; i < len; ++i) {
            Closeable closeable = closeables[i];
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * True for null, for the empty string, or for a string made only of characters that
     * Character.isWhitespace accepts.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        } else {
            int strLen = str.length();

            for(int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream read = readStream(inputStream);
        // A null from readStream is passed through as null.
        return read == null ? null : read.toByteArray();
    }

    private static ByteArrayOutputStream readStream(InputStream inp) {
        if (inp == null) {
            return null;
        } else {
            ByteArrayOutputStream result;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int len;
                // Copies at most 1024 bytes per read until read returns -1. For example, a
                // 2500-byte stream read in full buffers takes three reads, the last one of 452
                // bytes.
                while((len = inp.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, len);
                }

                result = outputStream;
            } catch (IOException ignored) {
                // Any IOException discards the partial data and yields null.
                result = null;
            } finally {
                closeQuietly(new Closeable[0]);
            }

            return result;
        }
    }
}
