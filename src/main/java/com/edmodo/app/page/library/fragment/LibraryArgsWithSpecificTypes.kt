/*
 * Fills a library fragment's argument bundle with only a type, a type filter and an editing flag.
 * It sets no folder, owner or attachment keys.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle

internal class LibraryArgsWithSpecificTypes(
    private val type: EdmodoLibraryFragment.Type?,
    private val specificTypes: String?,
    private val isEditingEnabled: Boolean,
) : (Bundle, EdmodoLibraryFragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: EdmodoLibraryFragment) = with(bundle) {
        putSerializable("edmodo_library_type", type)
        putString("specific_types", specificTypes)
        putBoolean("editing_enabled", isEditingEnabled)
    }
}
