/*
 * Routes the actions picked from a single OneDrive item's "more" menu. Move starts
 * MoveOneDriveItemActivity for a result under Code.LIBRARY_MOVE_TO_FOLDER from the fragment's
 * activity. Delete first asks for confirmation and only then calls the fragment's deleteItem. Any
 * other action code is ignored.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.library.MoveOneDriveItemActivity
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.view.LibraryActionViewHolder
import com.edmodo.app.util.ActivityUtil

internal class OneDriveLibraryItemMoreListener(
    private val fragment: OneDriveLibraryFragment,
    private val attachable: Attachable
) : LibraryActionViewHolder.LibraryActionListener {
    override fun onLibraryActionClick(action: LibraryAction) {
        when (action.action) {
            // Move
            7 -> {
                // The cast means this listener must be built with a OneDriveLibraryItem; any other
                // Attachable throws here.
                val intent = MoveOneDriveItemActivity.createIntent(attachable as OneDriveLibraryItem)
                ActivityUtil.startActivityForResult(fragment.activity, intent, Code.LIBRARY_MOVE_TO_FOLDER)
            }

            // Delete
            8 -> {
                AlertDialogFactory.showDeleteLibraryItemDialog(fragment.activity) { _, _ ->
                    fragment.deleteItem(attachable as OneDriveLibraryItem)
                }
            }
        }
    }
}
