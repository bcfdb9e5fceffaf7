/*
 * Array helpers for comma-joined text and a non-null, non-empty check.
 */
package com.garbelix.wrapper.util.collection;

public class Arrays {

    public static<T> String toString(T[] items) {
        StringBuilder s = new StringBuilder("");
        if (isValid(items)) {
            for (T item : items) {
                // {"a","b"} gives "a,b," with a trailing comma; null or empty arrays give "".
                s.append(item.toString()).append(",");
            }
        }
        return s.toString();
    }

    public static<T> boolean isValid(T[] items) {
        return ((null != items) && (items.length > 0));
    }

}
