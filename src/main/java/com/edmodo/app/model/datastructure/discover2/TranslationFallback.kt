/*
 * Resolves a server text to the app's own string by resource name at run time, falling back to the
 * server's text.
 */
package com.edmodo.app.model.datastructure.discover2

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo

/**
 * The app's own translation of a server text, found by the string resource named [key]; the
 * server's [fallback] text when there is no key or no such string.
 */
internal fun translationFallback(key: String?, fallback: String?): String? {
    // Reflection on R.string: a null key, a missing field or any other failure yields a null id.
    val resId = key?.let { runCatching { R.string::class.java.getField(it).getInt(null) }.getOrNull() }
    return resId?.let { Edmodo.getStringById(it) } ?: fallback
}
