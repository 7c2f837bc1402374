/*
 * Gives code without a context access to the running application's context, found by reflection on
 * the platform's ActivityThread.
 */
package com.edmodo.library.core

import android.app.Application
import android.content.Context

/**
 * The running application's context, for code that has no context of its own.
 */
object AppContext {

    /**
     * The application the process runs, as the platform's ActivityThread reports it.
     */
    internal fun getOrNull(): Application? = try {
        // Any failure in the lookup, such as a missing class or method, ends in null rather than
        // an exception.
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Application
    } catch (e: Exception) {
        null
    }

    /**
     * Unlike getOrNull, this throws when no application can be found.
     */
    fun get(): Context = getOrNull() ?: throw IllegalStateException("No application is running.")
}
