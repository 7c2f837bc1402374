/*
 * A mode object that EdmodoLibraryFragment forwards state saving, menu creation, menu clicks and
 * page loads to; this mode answers the copy-specific parts and ModeEdmodoLibrary supplies the
 * rest. The item to copy comes in through the arguments Bundle and is written back on save.
 * currentFolderId, kept by the base mode, is both the folder being listed and the target of the
 * copy.
 */
package com.edmodo.app.page.library.mode

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Library mode for choosing the folder a copy of one item goes to; lists only folders, and the
 * Copy action clones the item into the folder shown, then closes the screen.
 */
class ModeCopyToFolder(fragment: EdmodoLibraryFragment) : ModeEdmodoLibrary(fragment) {

    /** Kept across recreation under the "library_item" key. */
    private var itemToCopy: EdmodoLibraryItem? = null

    init {
        // Needed so the fragment calls createOptionsMenu and the Copy action appears.
        fragment.setHasOptionsMenu(true)
    }

    override val type get() = EdmodoLibraryFragment.Type.COPY_ITEM

    override fun restoreStates(arguments: Bundle?) {
        super.restoreStates(arguments)
        // Without a parcelable under this key, itemToCopy stays null and the Copy action does
        // nothing.
        itemToCopy = arguments?.getParcelable("library_item")
    }

    override fun saveStates(outState: Bundle) {
        super.saveStates(outState)
        outState.putParcelable("library_item", itemToCopy)
    }

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_copy, menu)
    }

    override fun optionsItemSelected(item: MenuItem): Boolean {
        // Any other menu id falls through to the base mode.
        if (item.itemId == R.id.actionCopy) {
            copyLibraryItem()
            return true
        }
        return super.optionsItemSelected(item)
    }

    /**
     * Asking only for type folder keeps files out of the list, so only folders can be chosen; the
     * page number is passed through unchanged.
     */
    override suspend fun getLibraryItems(page: Int): PageResult<EdmodoLibraryItem> =
        OneAPI.service.getLibraryItems(
            folderId = currentFolderId,
            type = "folder",
            page = page
        )

    private fun copyLibraryItem() {
        val item = itemToCopy ?: return
        // Read before launching, so the target is the folder shown at the moment of the tap even
        // if the user navigates while the calls run.
        val folderId = currentFolderId
        fragment.launchUI {
            try {
                withIO {
                    // The clone lands at the top of the library and is then moved into the folder
                    // shown, unless that is the top itself.
                    val copy = OneAPI.service.createLibraryItemClone(item)
                    // A null clone skips the move but still shows success and closes the screen. A
                    // folderId of zero or below counts as the top level, so with folderId 0 the
                    // clone stays where it was created.
                    if (copy != null && folderId > 0) {
                        OneAPI.service.moveLibraryItem(copy.id, folderId)
                    }
                }
                // Reached only when neither call threw. A NetworkError from either call leaves the
                // screen open with a toast, and a clone made before a failed move stays at the
                // top.
                ToastUtil.showShort(R.string.copy_success)
                fragment.finish()
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    /**
     * Edit options are hidden for every item in this mode.
     */
    override fun shouldDisplayEditOptions(libraryItem: EdmodoLibraryItem) = false
}
