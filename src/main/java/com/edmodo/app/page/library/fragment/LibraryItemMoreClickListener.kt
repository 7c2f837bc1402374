/*
 * Turns a tapped action-sheet entry into work on a single item. One listener serves an
 * EdmodoLibraryFragment and dispatches by action code to the detail sheet, copy, move, delete and
 * unshare dialogs, the composer or sharing. The other serves a Google Drive fragment and reacts
 * only to delete. Copy and move start activities for result, so their outcome returns to the
 * fragment under Code.LIBRARY_COPY_ITEM or Code.LIBRARY_MOVE_TO_FOLDER. The delete and unshare
 * dialogs get the listener itself, whose fragment and attachable are internal fields.
 */
package com.edmodo.app.page.library.fragment

import com.edmodo.app.base.getFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.library.CopyItemActivity
import com.edmodo.app.page.library.MoveToFolderActivity
import com.edmodo.app.page.library.data.LibraryAction
import com.edmodo.app.page.library.view.LibraryActionViewHolder
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.MessageUtil

class LibraryItemMoreClickListener constructor(
    internal val fragment: EdmodoLibraryFragment,
    internal val attachable: Attachable
) :
    LibraryActionViewHolder.LibraryActionListener {
    /**
     * Codes 5–7 cast the attachable to EdmodoLibraryItem and throw ClassCastException for any
     * other type; codes 8–11 accept any Attachable, and unknown codes are ignored.
     */
    override fun onLibraryActionClick(action: LibraryAction) {
        when (action.action) {
            5 -> {
                LibraryDetailBottomSheetFragment
                    .newInstance(attachable as EdmodoLibraryItem)
                    .showOnResume(fragment.getFragment())
            }
            6 -> {
                ActivityUtil.startActivityForResult(
                    fragment.getFragment(),
                    CopyItemActivity.createIntent(
                        attachable as EdmodoLibraryItem
                    ),
                    Code.LIBRARY_COPY_ITEM
                )
            }
            7 -> {
                ActivityUtil.startActivityForResult(
                    fragment.getFragment(),
                    MoveToFolderActivity.createIntent(
                        attachable as EdmodoLibraryItem
                    ),
                    Code.LIBRARY_MOVE_TO_FOLDER
                )
            }
            8 -> {
                AlertDialogFactory.showDeleteLibraryItemDialog(fragment.activity,
                    DeleteLibraryItemAction(this)
                )
            }
            9 -> {
                // Opens the composer with this item as the only attachment and every other field
                // null or false.
                ActivityUtil.startActivity(
                    fragment.getFragment(),
                    ComposerActivity.createIntent(
                        ComposerData(
                            null,
                            null,
                            null, false, false,
                            null, listOf(attachable), false,
                            false, null, null, false
                        )
                    )
                )
            }
            10 -> {
                MessageUtil.shareToClassAndGroup(
                    fragment.getFragment(),
                    attachable
                )
            }
            11 -> {
                AlertDialogFactory.showUnshareLibraryItemDialog(fragment.activity,
                    UnshareLibraryItemAction(this)
                )
            }
            else -> {
            }
        }
    }
}

/**
 * Routes a chosen action for one Google Drive item; only delete (8) is offered.
 */
class GoogleDriveMoreActionListener(
    private val fragment: GoogleDriveLibraryFragment,
    private val attachable: Attachable
) : LibraryActionViewHolder.LibraryActionListener {
    override fun onLibraryActionClick(action: LibraryAction) {
        // Every code other than 8 is ignored.
        when (action.action) {
            8 -> {
                // Any attachable that is not a GoogleDriveLibraryItem throws ClassCastException.
                AlertDialogFactory.showDeleteLibraryItemDialog(fragment.activity) { _, _ ->
                    fragment.deleteItem(attachable as GoogleDriveLibraryItem)
                }
            }
        }
    }
}
