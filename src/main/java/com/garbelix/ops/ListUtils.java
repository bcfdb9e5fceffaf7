/*
 * Checks whether a possibly null list is long enough to hold the given index.
 */
package com.garbelix.ops;

import java.util.List;

public final class ListUtils {
    public static boolean hasIndex(List<?> list, int index){
        return list != null && list.size() > index;
    }
}
