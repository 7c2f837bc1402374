/*
 * containsKey tells a stored null from an absent key; create runs while holding the map's lock.
 */
package com.edmodo.network.internal

/**
 * As [NotNullCache], but a created null is kept too, so it is not created again.
 */
class NullableCache<K, V> {
    private val map = HashMap<K, V?>()

    fun getOrCreate(key: K, create: () -> V?): V? = synchronized(map) {
        if (map.containsKey(key)) map[key] else create().also { map[key] = it }
    }
}
