package com.edmodo.app.util

/**
 * Utility for checks. 
 * No extra dependencies added with it.
 */
object Check {
    /**
     * Short version of [CharSequence.isNullOrEmpty] that supports Java
     */
    @JvmStatic fun isNullOrEmpty(a: CharSequence?): Boolean {
        return (a.isNullOrEmpty())
    }

    /**
     * Returns true if [a] is null or has only characters up to a space (like Java's trim())
     */
    @JvmStatic
    fun isNullOrBlank(a: CharSequence?): Boolean {
        // Every character at or below the space code, control characters included, counts as
        // blank. Other Unicode whitespace is kept, unlike Kotlin's isBlank.
        return (a == null || a.toString().trim { it <= ' ' }.isEmpty())
    }

    /**
     * Short version of [MutableCollection.isNullOrEmpty] that supports Java
     */
    @JvmStatic fun isNullOrEmpty(a: Collection<*>?): Boolean {
        return (a.isNullOrEmpty())
    }

    /**
     * Short version of [Map.isNullOrEmpty] that supports Java
     */
    @JvmStatic fun isNullOrEmpty(a: Map<*, *>?): Boolean {
        return (a.isNullOrEmpty())
    }

    /**
     * Short version of [Array.isNullOrEmpty] that supports Java
     */
    @JvmStatic fun <T> isNullOrEmpty(a: Array<T>?): Boolean {
        return (a.isNullOrEmpty())
    }

    /**
     * Kotlin throws exception for is null checks. This util converts any null value to empty list
     * @return @param collection or emtpy list if the list is null
     */
    @JvmStatic fun <T> orEmpty(a: Collection<T>?): Collection<T> {
        // A new mutable ArrayList is returned each time, so callers may add to the empty result
        // without touching shared state.
        return orElse(a, ArrayList())
    }

    /**
     * Kotlin throws exception for is null checks. This util converts any null value to empty list
     * @return @param list or emtpy list if the list is null
     */
    @JvmStatic fun <T> orEmpty(a: List<T>?): List<T> {
        return orElse(a, ArrayList())
    }

    /**
     * Kotlin throws exception for is null checks. This util converts any null map to empty map
     * @return Map or empty map if the passed map is null
     */
    @JvmStatic fun <K, V> orEmpty(a: Map<K, V>?): Map<K, V> {
        // The fallback is a new HashMap on each call, not a shared empty map.
        return orElse(a, HashMap())
    }

    /**
     * Kotlin throws exception for is null checks. This util converts any null value to empty set
     * @return @param set or empty set if the set is null
     */
    @JvmStatic fun <T> orEmpty(a: Set<T>?): Set<T> {
        return orElse(a, HashSet())
    }

    /**
     * Kotlin throws exception for is null checks. This util converts any null value to empty string
     * @return @param string or empty string if the string is null
     */
    @JvmStatic fun orEmpty(a: String?): String {
        // Null becomes an empty string, and a non-null string is returned as given.
        return orElse(a, "")
    }

    /**
     * Util for cheking nullable type. Better fits Java, Kotlin use ? math_operators
     * @return [mapping] of [a] or null
     */
    @JvmStatic fun <T, V> getOrNull(a: T?, mapping: Mapping<T, V>): V? {
        // The mapping runs only for a non-null value. Null input gives null without calling it.
        return if (a == null) null else mapping.map(a)
    }

    /**
     * Util for cheking nullable type. Better fits Java, Kotlin use ?: math_operators
     * @return value or [other] if value is null
     */
    @JvmStatic fun <T> orElse(a: T?, other: T): T {
        // Generic fallback used by every orEmpty overload. The other value is always built by the
        // caller, even when a is non-null.
        return (if (a != null) a else other)
    }

    /**
     * Function to map type [T] to type [V]
     */
    interface Mapping<T, V> {
        /**
         * Map type [T] to another type [V]
         * @param value to map
         * @return mapped [value] to [V]
         */
        fun map(value: T): V
    }
}
