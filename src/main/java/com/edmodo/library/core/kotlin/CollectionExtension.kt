package com.edmodo.library.core.kotlin

/**
 * A new [ArrayList] of these elements, for APIs that take only that type.
 */
fun <T> Iterable<T>.toArrayList(): ArrayList<T> = toCollection(ArrayList())
