package com.edmodo.androidlibrary.datastructure;

/**
 * Interface to represent objects that have String ids instead of primitive ids.
 */
public interface StringIdentifiable {

    /**
     * For objects identified by a String id rather than a long.
     */
    public String getId();
}
