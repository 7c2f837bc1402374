/*
 * Every lookup locks the backing HashMap, so create runs under that lock and blocks other callers.
 */
package com.edmodo.network.internal

/**
 * A thread-safe map that creates a missing value on first request and keeps it.
 */
class NotNullCache<K, V : Any> {
    private val map = HashMap<K, V>()

    fun getOrCreate(key: K, create: () -> V): V = synchronized(map) { map.getOrPut(key, create) }
}
