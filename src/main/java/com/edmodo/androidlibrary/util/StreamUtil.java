/*
 * Defines one shared constant, PER_PAGE, fixed at 20.
 */
package com.edmodo.androidlibrary.util;

public class StreamUtil {

    public static final int PER_PAGE = 20;

}
