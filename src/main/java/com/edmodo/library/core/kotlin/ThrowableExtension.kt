/*
 * Finds the throwable worth reporting in a cause chain, stopping at an I/O failure by default.
 */
package com.edmodo.library.core.kotlin

import java.io.IOException

/**
 * Causes at which [findRootCause] stops by default: an I/O failure is reported as itself rather
 * than as what it wraps.
 */
val DEFAULT_EXCLUSION_CAUSES: Array<Class<out Throwable>> = arrayOf(IOException::class.java)

/**
 * Follows the cause chain to its end, stopping early at a throwable of one of the [exclusions],
 * which is returned unwrapped.
 */
fun Throwable.findRootCause(vararg exclusions: Class<out Throwable> = DEFAULT_EXCLUSION_CAUSES): Throwable {
    var current = this
    // An excluded type matching the receiver itself returns it at once, without unwrapping.
    while (exclusions.none { it.isInstance(current) }) {
        val cause = current.cause
        // Also stops at a throwable that names itself as its cause.
        if (cause == null || cause === current) break
        current = cause
    }
    return current
}
