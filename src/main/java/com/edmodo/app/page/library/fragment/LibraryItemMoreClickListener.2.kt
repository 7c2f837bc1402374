package com.edmodo.app.page.library.fragment

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.view.LibraryActionViewHolder

class LibraryItemMoreClickListener(
    private val fragment: GoogleDriveLibraryFragment,
    private val attachable: Attachable
) : LibraryActionViewHolder.LibraryActionListener {
    override fun onLibraryActionClick(action: LibraryAction) {
        when (action.action) {
            // Only action 8 is handled. The item is deleted only after the user confirms the
            // dialog.
            8 -> {
                // A null attachable is passed on as null, but any other type that is not a
                // GoogleDriveLibraryItem throws ClassCastException.
                AlertDialogFactory.showDeleteLibraryItemDialog(fragment.activity) { _, _ ->
                    fragment.deleteItem(attachable as GoogleDriveLibraryItem?)
                }
            }
        }
    }
}
