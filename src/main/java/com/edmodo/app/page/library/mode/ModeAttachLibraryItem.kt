/*
 * A mode of the library list that adds an optional type filter and an optional root folder, both
 * read from the fragment arguments and written back on save. When the type filter is non-empty,
 * item pages are requested by type with no folder, so the folder stack is ignored. Otherwise they
 * are requested for currentFolderId with searchAllMyFolders enabled.
 */
package com.edmodo.app.page.library.mode

import android.os.Bundle
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment

class ModeAttachLibraryItem(fragment: EdmodoLibraryFragment) : ModeEdmodoLibrary(fragment) {

    /**
     * A non-null, non-empty value switches getLibraryItems to the type-filtered query.
     */
    private var specificTypes: String? = null
    /**
     * Null until the arguments hold folder_id. After that it is the folder shown while the parent
     * stack is empty.
     */
    private var rootFolderId: Long? = null

    override val type: EdmodoLibraryFragment.Type
        get() = EdmodoLibraryFragment.Type.ATTACH_LIBRARY_ITEM

    // Falls back to the root folder given in the arguments when no folder has been entered.
    override val currentFolderId: Long
        get() = mParentIdStack.lastOrNull() ?: rootFolderId ?: 0

    override fun restoreStates(arguments: Bundle?) {
        super.restoreStates(arguments)

        // With no arguments, the filter and root folder keep their current values.
        arguments ?: return

        specificTypes = arguments.getString("specific_types")
        // containsKey keeps rootFolderId null when the key is absent, since getLong would return 0
        // instead.
        if (arguments.containsKey("folder_id")) {
            rootFolderId = arguments.getLong("folder_id")
        }
    }

    override fun saveStates(outState: Bundle) {
        super.saveStates(outState)

        outState.putString("specific_types", specificTypes)
        // Written only when set, so a later restore without folder_id leaves rootFolderId null.
        rootFolderId?.let {
            outState.putLong("folder_id", it)
        }
    }

    override suspend fun getLibraryItems(page: Int): PageResult<EdmodoLibraryItem> {
        // Example: specificTypes "x" gives folderId null whatever folders were entered. Null or ""
        // uses currentFolderId, which is 0 at root with no folder_id.
        return if (!specificTypes.isNullOrEmpty()) {
            OneAPI.service.getLibraryItems(
                    folderId = null,
                    specificTypes = specificTypes,
                    page = page
            )
        } else {
            OneAPI.service.getLibraryItems(
                    folderId = currentFolderId,
                    searchAllMyFolders = true,
                    page = page,
            )
        }
    }

}
