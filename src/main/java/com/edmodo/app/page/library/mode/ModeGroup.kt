/*
 * Library mode for a group's files: items are requested with a "group" context whose id is
 * identityId. The group owner id is saved in the Bundle beside the base state. Root level and
 * subfolders follow different permission rules. At root, edit and delete are allowed to the item's
 * creator or the group owner. Inside a folder, move and delete need the current user to own the
 * item. The floating menu shows only for non-students with editing enabled, and inside a folder
 * only if the current user created that folder.
 */
package com.edmodo.app.page.library.mode

import android.os.Bundle
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.library.fragment.EdmodoLibraryFragment

class ModeGroup(
        fragment: EdmodoLibraryFragment
) : ModeEdmodoLibrary(fragment) {

    /**
     * Stays 0 when the arguments are missing or lack owner_id.
     */
    private var groupOwnerId = 0L

    override val type: EdmodoLibraryFragment.Type
        get() = EdmodoLibraryFragment.Type.GROUP

    override val noDataType: Int
        get() = NO_DATA_TYPE_GROUP

    override fun restoreStates(arguments: Bundle?) {
        super.restoreStates(arguments)

        groupOwnerId = arguments?.getLong("owner_id") ?: 0
    }

    override fun saveStates(outState: Bundle) {
        super.saveStates(outState)

        outState.putLong("owner_id", groupOwnerId)
    }

    override fun toggleFloatingActionMenu() {
        if (isEditingEnabled && !Session.isStudent) {
            if (!isCurrentRootFolder) {
                // A missing last folder or creator counts as not the current user, so the menu is
                // hidden.
                val creator = folderStack.lastOrNull()?.creator
                if (creator == null || creator.id != Session.currentUserId) {
                    fragment.hideFloatingActionMenu()
                    return
                }
            }
            fragment.showFloatingActionMenu()
        } else {
            fragment.hideFloatingActionMenu()
        }
    }

    override suspend fun getLibraryItems(page: Int): PageResult<EdmodoLibraryItem> {
        return OneAPI.service.getLibraryItems(
                folderId = currentFolderId,
                contextType = "group",
                contextId = identityId,
                page = page,
        )
    }

    override fun shouldDisplayEditOptions(libraryItem: EdmodoLibraryItem): Boolean {
        return if (this.isCurrentRootFolder) {
            (libraryItem.creator?.id == Session.currentUserId) || (groupOwnerId == Session.currentUserId)
        } else {
            true
        }
    }

    override fun shouldShowMoveButton(libraryItem: EdmodoLibraryItem): Boolean {
        // Never shown at root; elsewhere shown only for items owned by the current user.
        return !this.isCurrentRootFolder && libraryItem.ownerId == Session.currentUserId
    }

    override fun shouldShowDeleteButton(libraryItem: EdmodoLibraryItem): Boolean {
        return if (this.isCurrentRootFolder) {
            (libraryItem.creator?.id == Session.currentUserId) || (groupOwnerId == Session.currentUserId)
        } else {
            libraryItem.ownerId == Session.currentUserId
        }
    }

}
