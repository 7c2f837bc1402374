/*
 * Compares objects by class and id for LongIdentifiable and StringIdentifiable types, and reads a
 * long id with 0 as its fallback. Two objects of the same class, each with id 5, are equal;
 * objects of different classes never are, even with equal ids. Objects with no id are equal only
 * when they are the same object.
 */
package com.edmodo.library.core.datastructure

/**
 * The id of a [LongIdentifiable] or [StringIdentifiable], else null.
 */
private val Any.identity: Any?
    get() = when (this) {
        is LongIdentifiable -> id
        is StringIdentifiable -> id
        else -> null
    }

/**
 * True when both are the same object, or of the same class with the same, non-null id.
 */
fun equalsByTypeAndId(first: Any?, second: Any?): Boolean =
    first === second || first != null && second != null && first.javaClass == second.javaClass &&
        first.identity != null && first.identity == second.identity

/**
 * On the JVM this extension would compile to the same static signature as the two-argument
 * function above, so it needs its own JVM name.
 */
@JvmName("equalsByTypeAndIdWith")
infix fun Any?.equalsByTypeAndId(other: Any?): Boolean = equalsByTypeAndId(this, other)

/**
 * The id of a [LongIdentifiable], or 0 for anything else.
 */
fun Any?.getLongIdOrZero(): Long = (this as? LongIdentifiable)?.id ?: 0L

val Any?.longIdOrZero: Long
    /**
     * The getter would otherwise clash on the JVM with getLongIdOrZero, which has the same name
     * and parameter.
     */
    @JvmName("longIdOrZeroOf") get() = getLongIdOrZero()
