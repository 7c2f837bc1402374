/*
 * Fills a library fragment's argument bundle with a type, an attachment list and editing turned
 * on. The list is copied into the ArrayList that putParcelableArrayList takes, and it stays null
 * when attachments is null.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle
import android.os.Parcelable

internal class LibraryArgsWithAttachments(
    private val type: EdmodoLibraryFragment.Type?,
    private val attachments: List<Parcelable?>?,
) : (Bundle, EdmodoLibraryFragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: EdmodoLibraryFragment) = with(bundle) {
        putSerializable("edmodo_library_type", type)
        putParcelableArrayList("attachments", attachments?.let { ArrayList(it) })
        putBoolean("editing_enabled", true)
    }
}
