/*
 * Loads a class by a decoded name, builds it through its Context constructor, and calls a
 * decoded-name method that takes a Context, returning that result as a String. Any failure becomes
 * null: a missing class or member, access errors, an exception thrown by the target (wrapped by
 * reflection), or a result that is not a String. decodeText follows the same character transform
 * as IdCache's, but with different constants, so text encoded for one does not decode correctly
 * with the other.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ReflectiveIdReader {
    
    public static String readIdReflectively(Context context) {
        try {
            Class<?> readerClass = Class.forName(decodeText(new char[]{}, ""));
            Constructor<?> constructor = readerClass.getDeclaredConstructor(Context.class);
            // setAccessible lets non-public constructors and methods be invoked; without it,
            // newInstance and invoke would throw IllegalAccessException and the method would
            // return null.
            constructor.setAccessible(true);
            Method readIdMethod = readerClass.getDeclaredMethod(decodeText(new char[]{}, ""), Context.class);
            readIdMethod.setAccessible(true);
            Object readerInstance = constructor.newInstance(context);
            // The target method is called on the new instance with the same context; a non-String
            // result fails the cast and ends in the catch.
            return (String) readIdMethod.invoke(readerInstance, context);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Rewrites the given array in place and returns a String built from it. Apart from the offsets
     * 195 and 61, the steps match IdCache.decodeText.
     */
    private static String decodeText(char[] source, String key) {
        int keyLength = key.length();
        for (int index = 0; index < source.length; index++) {
            char value = source[index];
            if (value > 255) {
                source[index] = (char) ((value ^ (255 & key.charAt(index % keyLength))) & 65535);
            } else {
                int mixed = (((((value << 7) | (value >> 1)) & 255) + index) & 255) ^ index;
                // With value 1 at index 0, the rotate gives 128 and adding 195 gives 67 after
                // masking.
                mixed = (mixed + 195) & 255;
                mixed = ((((mixed << 7) & 255) ^ ((mixed >> 1) & 255)) & 255) - 61;
                mixed &= 255;
                mixed = ((((mixed << 5) & 255) | ((mixed >> 3) & 255)) & 255)
                        ^ (key.charAt(index % keyLength) & 255);
                source[index] = (char) (mixed & 255);
            }
        }
        return new String(source);
    }
}
