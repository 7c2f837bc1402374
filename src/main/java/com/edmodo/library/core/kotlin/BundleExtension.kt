/*
 * Extension helpers for fragment argument bundles, null bundles and parcelable lists read with an
 * unchecked element type; the JvmName twins expose the same calls to Java as plain static
 * functions.
 */
package com.edmodo.library.core.kotlin

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Fills the fragment's arguments (created when missing) in [block], which gets the fragment too,
 * and returns the fragment.
 */
inline fun <F : Fragment> F.applyArguments(block: Bundle.(F) -> Unit): F = apply {
    // Existing arguments are added to rather than replaced, so keys set earlier survive; the block
    // gets the bundle as receiver and the fragment as argument.
    arguments = (arguments ?: Bundle()).also { it.block(this) }
}

/**
 * [applyArguments] for the given [fragment].
 */
@JvmName("applyArgumentsTo")
inline fun <F : Fragment> applyArguments(fragment: F, block: Bundle.(F) -> Unit): F = fragment.applyArguments(block)

/**
 * This bundle, or an empty one when null.
 */
fun Bundle?.orEmpty(): Bundle = this ?: Bundle()

/**
 * The parcelable list stored under [key], typed as the caller expects; null when absent.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Bundle.getParcelableList(key: String): List<T>? = getParcelableArrayList<Parcelable>(key) as List<T>?

/**
 * [getParcelableList] of [bundle].
 */
@JvmName("getParcelableListOf")
fun <T> getParcelableList(bundle: Bundle, key: String): List<T>? = bundle.getParcelableList(key)
