/*
 * Unboxes each Long into a new array; a null element throws NullPointerException.
 */
package com.edmodo.androidlibrary.util;

public class ArrayUtil {

    public static long[] toPrimitives(Long... longs) {
        long[] result = new long[longs.length];

        for (int i = 0; i < longs.length; i++) {
            result[i] = longs[i];
        }

        return result;
    }
}
