/*
 * Gives types with a numeric id, such as File and Link, one shared getId contract.
 */
package com.edmodo.androidlibrary.datastructure;

public interface LongIdentifiable {
    long getId();
}
