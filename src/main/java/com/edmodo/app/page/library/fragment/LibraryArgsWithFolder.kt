/*
 * Fills a library fragment's argument bundle with a type, a type filter, an editing flag and the
 * folder to open. Every value is written unchanged, including null type or specificTypes.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle

internal class LibraryArgsWithFolder(
    private val type: EdmodoLibraryFragment.Type?,
    private val specificTypes: String?,
    private val isEditingEnabled: Boolean,
    private val folderId: Long,
) : (Bundle, EdmodoLibraryFragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: EdmodoLibraryFragment) = with(bundle) {
        putSerializable("edmodo_library_type", type)
        putString("specific_types", specificTypes)
        putBoolean("editing_enabled", isEditingEnabled)
        putLong("folder_id", folderId)
    }
}
