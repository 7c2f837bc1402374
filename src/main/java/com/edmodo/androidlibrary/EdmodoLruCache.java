/*
 * Keeps at most five lists keyed by int, because LruCache's default sizeOf counts each entry as
 * one; adding a sixth key evicts the least recently read or written list.
 */
package com.edmodo.androidlibrary;

import androidx.collection.LruCache;

import java.util.List;

/**
 * Class structure to represent an LRU cache in the Edmodo APP.
 *
 */
public class EdmodoLruCache<T> extends LruCache<Integer, List<T>> {

    private static final int CACHE_SIZE = 5;

    public EdmodoLruCache() {
        super(CACHE_SIZE);
    }

    public void addToCache(int key, List<T> listOfItems) {
        put(key, listOfItems);
    }

    public void removeFromCache(int key) {
        remove(key);
    }

    public List<T> getFromCache(int key) {
        return get(key);
    }
}
