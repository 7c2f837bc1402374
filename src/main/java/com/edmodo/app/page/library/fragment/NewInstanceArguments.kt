/*
 * Writes a fragment's argument Bundle; the fragment parameter is not read, and only the two values
 * go in, under fixed keys.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Writes the arguments of a library search fragment: the mode (0 view, 1 attach) and the item
 * types to search, none for all.
 */
class NewInstanceArguments(
    private val mode: Int,
    private val specificTypes: String? = null,
) : (Bundle, Fragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: Fragment) {
        bundle.putInt("library_mode", mode)
        // A null specificTypes is still stored under its key, as a null string.
        bundle.putString("specific_types", specificTypes)
    }
}
