/*
 * Converts between maps and pairs of key and value lists, keeping the order both ways.
 */
package com.edmodo.app.util

/**
 * Conversions between maps and the pairs of parallel lists a Bundle can hold.
 */
object TypeUtil {

    /**
     * The map of [keys] to the [values] at the same positions; null if either list is null.
     * Surplus entries of the longer list are dropped.
     */
    @JvmStatic
    fun <K, V> toMap(keys: List<K>?, values: List<V>?): Map<K, V>? {
        if (keys == null || values == null) return null
        // zip stops at the shorter list. A repeated key keeps its last value at its first
        // position, as the LinkedHashMap keeps insertion order.
        return keys.zip(values).toMap(LinkedHashMap())
    }

    /** The keys and values of [map] as two lists in the same order; null for null. */
    @JvmStatic
    fun <K, V> toPair(map: Map<K, V>?): Pair<List<K>, List<V>>? = map?.let { it.keys.toList() to it.values.toList() }
}
