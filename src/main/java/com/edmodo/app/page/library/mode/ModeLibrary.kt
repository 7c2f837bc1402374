/*
 * Plain library mode: the floating menu is always shown. An optional root folder from the
 * arguments becomes the current folder while no folder has been entered. Item fetching and button
 * rules come from the base class unchanged.
 */
package com.edmodo.app.page.library.mode

import android.os.Bundle
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment

class ModeLibrary(fragment: EdmodoLibraryFragment) : ModeEdmodoLibrary(fragment) {

    private var rootFolderId: Long? = null

    override val type: EdmodoLibraryFragment.Type
        get() = EdmodoLibraryFragment.Type.LIBRARY

    // Falls back to the root folder given in the arguments when no folder has been entered.
    override val currentFolderId: Long
        get() = mParentIdStack.lastOrNull() ?: rootFolderId ?: 0

    override fun toggleFloatingActionMenu() {
        fragment.showFloatingActionMenu()
    }

    override fun restoreStates(arguments: Bundle?) {
        super.restoreStates(arguments)

        // rootFolderId stays null unless folder_id is present, so the currentFolderId fallback
        // reaches 0.
        if (arguments != null && arguments.containsKey("folder_id")) {
            rootFolderId = arguments.getLong("folder_id")
        }
    }

    override fun saveStates(outState: Bundle) {
        super.saveStates(outState)

        rootFolderId?.let {
            outState.putLong("folder_id", it)
        }
    }

}
