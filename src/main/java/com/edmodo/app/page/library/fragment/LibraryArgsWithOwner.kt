/*
 * Fills a library fragment's argument bundle with a type, a tracking path, ids and an editing
 * flag.
 */
package com.edmodo.app.page.library.fragment

import android.os.Bundle

internal class LibraryArgsWithOwner(
    private val type: EdmodoLibraryFragment.Type?,
    private val matomoPath: String?,
    private val entityId: Long,
    private val isEditingEnabled: Boolean,
    private val groupOwnerId: Long,
) : (Bundle, EdmodoLibraryFragment) -> Unit {

    override fun invoke(bundle: Bundle, fragment: EdmodoLibraryFragment) = with(bundle) {
        putSerializable("edmodo_library_type", type)
        putString("matomo_path", matomoPath)
        // entityId is stored under the key "identity_id", and groupOwnerId is stored under
        // "owner_id".
        putLong("identity_id", entityId)
        putBoolean("editing_enabled", isEditingEnabled)
        putLong("owner_id", groupOwnerId)
    }
}
