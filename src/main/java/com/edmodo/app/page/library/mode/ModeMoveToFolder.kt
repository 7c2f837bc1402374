/*
 * Runs a library browsing mode for choosing a destination folder for one item. The mode lists
 * entries of type "folder" in the current folder and offers a Move menu action. That action sends
 * the move request off the main thread, then reports success or a specific error. The item comes
 * from the arguments under "library_item" and is saved back so it survives recreation. Move is
 * re-checked on every menu build and level change, and is greyed out while the current folder is
 * already the item's parent.
 */
package com.edmodo.app.page.library.mode

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.finish
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MenuUtil
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class ModeMoveToFolder(fragment: EdmodoLibraryFragment) :
    ModeEdmodoLibrary(fragment) {

    /**
     * Null when the arguments carried no item; Move then stays enabled and no folder can be
     * entered.
     */
    var mItemToMove: EdmodoLibraryItem? = null

    init {
        // Needed so the fragment takes part in options menu creation and item selection.
        fragment.setHasOptionsMenu(true)
    }

    override val type get() = EdmodoLibraryFragment.Type.MOVE_TO_FOLDER

    override fun restoreStates(arguments: Bundle?) {
        super.restoreStates(arguments)
        arguments?.run {
            mItemToMove =
                getParcelable("library_item")
        }
    }

    override fun saveStates(outState: Bundle) {
        super.saveStates(outState)
        outState.putParcelable(
            "library_item",
            mItemToMove
        )
    }

    private var moveMenu: MenuItem? = null

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.createOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.move_library_item_menu, menu)
        // Kept for checkMoveMenuEnable; until the menu is first built it is null and the safe
        // calls there do nothing.
        moveMenu = menu.findItem(R.id.mnuMove)
        checkMoveMenuEnable()
    }

    override fun optionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.mnuMove) {
            moveLibraryItem()
            return true
        }
        return super.optionsItemSelected(item)
    }

    override fun onUpOneLevel() {
        super.onUpOneLevel()
        checkMoveMenuEnable()
    }

    override fun onDownOneLevel() {
        super.onDownOneLevel()
        checkMoveMenuEnable()
    }

    override suspend fun getLibraryItems(page: Int): PageResult<EdmodoLibraryItem> =
        OneAPI.service.getLibraryItems(
            folderId = currentFolderId,
            type = "folder",
            page = page
        )

    private fun moveLibraryItem() {
        // Falls back to id 0 when no item is set.
        val id = mItemToMove?.id ?: 0L
        fragment.launchUI {
            try {
                withIO {
                    OneAPI.service.moveLibraryItem(
                        id = id,
                        folderId = if (currentFolderId > 0) currentFolderId else null
                    )
                }
                // The local copy's parent is updated only after the server call returns without
                // error.
                mItemToMove?.parentId = currentFolderId
                ToastUtil.showShort(R.string.item_moved_to_folder)
                EventBusUtil.post(SubscribeEvent.EdmodoLibraryItemMove(id))
                fragment.finish()
            } catch (e: NetworkError) {
                // Two known server messages are matched by substring to show dedicated toasts; any
                // other error, or no extracted errors, goes to the generic handler.
                val errors = NetworkErrorUtil.getErrors(e)
                if (errors?.contains("Cannot update an item with another user as the creator") == true) {
                    ToastUtil.showShort(R.string.update_library_item_error_1)
                } else if (errors?.contains("Remove folders or files to create more space") == true) {
                    ToastUtil.showShort(R.string.update_library_item_error_4)
                } else {
                    NetworkErrorHandler.showToast(e)
                }
            }
        }
    }

    override fun shouldDisplayEditOptions(libraryItem: EdmodoLibraryItem) = false

    override fun allowStepIntoFolder(folder: EdmodoLibraryItem) =
        mItemToMove != null && mItemToMove?.id != folder.id

    private fun checkMoveMenuEnable() {
        val folderId = currentFolderId
        // An item with parentId 5 disables Move while browsing folder 5, and enables it in folder
        // 0.
        val enable = mItemToMove == null || folderId != mItemToMove?.parentId
        MenuUtil.setMenuItemColor(
            moveMenu,
            if (enable) Edmodo.getColorById(R.color.black) else Color.GRAY
        )
        moveMenu?.isEnabled = enable
    }
}
