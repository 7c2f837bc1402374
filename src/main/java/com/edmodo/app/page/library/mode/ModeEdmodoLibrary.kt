/*
 * Base class for the library list's modes: each subclass names its fragment type and may change
 * how items are fetched, which action buttons show and whether the floating menu appears.
 * Navigation is kept as two parallel stacks, the entered folder items and their ids. downOneLevel
 * and upOneLevel push and pop both together, then call the onDownOneLevel or onUpOneLevel hook.
 * restoreStates and saveStates carry the id stack and flags through a Bundle under fixed keys. The
 * folder item stack is not saved, so after a restore it can be shorter than the id stack.
 */
package com.edmodo.app.page.library.mode

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Folder
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment
import com.edmodo.app.page.library.fragment.LibraryItemMoreClickListener

abstract class ModeEdmodoLibrary(val fragment: EdmodoLibraryFragment) {

    companion object {
        /**
         * Values of noDataType, compared by isNoDataTypeLibrary and isNoDataTypeGroup; the base
         * returns the library value.
         */
        const val NO_DATA_TYPE_LIBRARY = 1
        const val NO_DATA_TYPE_GROUP = 0

        /**
         * Id reported at root by the base currentFolderId, so isCurrentDefaultFolder is true there
         * unless a subclass falls back to another folder.
         */
        const val ID_DEFAULT_FOLDER = 0L
    }

    var matomoPath: String? = null
    var isEditingEnabled = false
        private set
    /**
     * Ids of the entered folders, innermost last; an empty list means root.
     */
    protected val mParentIdStack: MutableList<Long> = mutableListOf()
    /**
     * Entered folder items, kept in step with mParentIdStack during navigation; ModeGroup reads
     * the last one's creator.
     */
    protected val folderStack: MutableList<EdmodoLibraryItem> = mutableListOf()
    /**
     * -1 means unset, matching the default used in restoreStates.
     */
    var identityId = -1L

    abstract val type: EdmodoLibraryFragment.Type

    val isCurrentRootFolder: Boolean
        get() = mParentIdStack.isEmpty()

    /**
     * Example: after entering folders 5 then 9 this is 9; with an empty stack it is 0.
     */
    open val currentFolderId: Long
        get() = mParentIdStack.lastOrNull() ?: 0

    val isCurrentDefaultFolder: Boolean
        get() = currentFolderId == ID_DEFAULT_FOLDER

    val isNoDataTypeLibrary: Boolean
        get() = noDataType == NO_DATA_TYPE_LIBRARY

    val isNoDataTypeGroup: Boolean
        get() = noDataType == NO_DATA_TYPE_GROUP

    open val noDataType: Int
        get() = NO_DATA_TYPE_LIBRARY

    open fun onUpOneLevel() {
        // Do nothing.
    }

    open fun onDownOneLevel() {
        // Do nothing.
    }

    open fun restoreStates(arguments: Bundle?) {
        // Null arguments leave all state untouched.
        arguments ?: return

        matomoPath = arguments.getString("matomo_path")
        isEditingEnabled = arguments.getBoolean("editing_enabled")
        // The stack is cleared first. If the array is missing, return@run leaves it empty rather
        // than keeping old ids.
        mParentIdStack.run {
            clear()
            addAll(arguments.getLongArray("parent_id_stack")?.toList()
                    ?: return@run)
        }
        identityId = arguments.getLong("identity_id", -1)
    }

    open fun saveStates(outState: Bundle) {
        // The mode type is stored along with the base state; subclasses add their own keys after
        // calling super.
        outState.putSerializable("edmodo_library_type", type)
        outState.putString("matomo_path", matomoPath)
        outState.putBoolean("editing_enabled", isEditingEnabled)
        outState.putLongArray("parent_id_stack", mParentIdStack.toLongArray())
        outState.putLong("identity_id", identityId)
    }

    /**
     * Each stack is popped only if non-empty, so calling this at root only runs the hook.
     */
    fun upOneLevel() {
        if (folderStack.isNotEmpty()) {
            folderStack.removeAt(folderStack.lastIndex)
        }
        if (mParentIdStack.isNotEmpty()) {
            mParentIdStack.removeAt(mParentIdStack.lastIndex)
        }
        onUpOneLevel()
    }

    /**
     * Both stacks grow together, and parent.id becomes currentFolderId.
     */
    fun downOneLevel(parent: EdmodoLibraryItem) {
        folderStack.add(parent)
        mParentIdStack.add(parent.id)
        onDownOneLevel()
    }

    /**
     * The base behavior keeps the menu hidden; subclasses override it to show the menu.
     */
    open fun toggleFloatingActionMenu() {
        fragment.hideFloatingActionMenu()
    }

    open fun allowStepIntoFolder(folder: EdmodoLibraryItem): Boolean {
        return true
    }

    open fun shouldDisplayEditOptions(libraryItem: EdmodoLibraryItem): Boolean {
        return true
    }

    /**
     * Folders with either of the two default-folder flags checked here get no copy button; all
     * other items do.
     */
    open fun shouldShowCopyButton(libraryItem: EdmodoLibraryItem): Boolean {
        val item = libraryItem.item
        return if (item is Folder) {
            val isZoomFolder = item.isDefaultZoomRecordingsForGroupFolder || item.isDefaultZoomRecordingsForIndividualFolder
            !isZoomFolder
        } else {
            true
        }
    }

    /**
     * Same folder rule as the copy button.
     */
    open fun shouldShowMoveButton(libraryItem: EdmodoLibraryItem): Boolean {
        val item = libraryItem.item
        return if (item is Folder) {
            val isZoomFolder = item.isDefaultZoomRecordingsForGroupFolder || item.isDefaultZoomRecordingsForIndividualFolder
            !isZoomFolder
        } else {
            true
        }
    }

    open fun shouldShowDeleteButton(libraryItem: EdmodoLibraryItem): Boolean {
        return true
    }

    /**
     * Default query: only the current folder id and the page number.
     */
    open suspend fun getLibraryItems(page: Int): PageResult<EdmodoLibraryItem> {
        return OneAPI.service.getLibraryItems(
                folderId = currentFolderId,
                page = page,
        )
    }

    /**
     * Runs an action picked from an item's action sheet.
     */
    open fun onLibraryActionClick(action: LibraryAction, attachable: Attachable) {
        // A new listener is built for each click, bound to the fragment and the clicked
        // attachable.
        LibraryItemMoreClickListener(fragment, attachable).onLibraryActionClick(action)
    }

    open fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Do nothing.
    }

    /**
     * Returning false tells the caller the menu item was not handled here.
     */
    open fun optionsItemSelected(item: MenuItem): Boolean {
        return false
    }

}
