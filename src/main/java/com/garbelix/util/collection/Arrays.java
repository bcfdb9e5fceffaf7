/*
 * Null-tolerant helpers for object arrays.
 */
package com.garbelix.util.collection;

public class Arrays {

    /**
     * True only for a non-null array with at least one element.
     */
    public static <T> boolean isValid(T[] array) {
        return !(array == null || array.length == 0);
    }

    public static <T> String toString(T[] array) {
        StringBuilder	strBuilder = new StringBuilder("");

        if (Arrays.isValid(array)) {
            for (T obj : array) {
                strBuilder.append(String.valueOf(obj));
                // Every element gets a trailing comma, so {a, b} gives "a,b,", while null or empty
                // arrays give "".
                strBuilder.append(",");
            }
        }
        return strBuilder.toString();
    }
}
