package com.edmodo.app.page.library.fragment

import android.content.Context

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.network.OfficeAPI
import com.edmodo.app.page.library.MoveOneDriveItemActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.withIO

/**
 * Modal for handling different actions that user can do with files from OneDrive.
 */
class OneDriveLibraryItemDialog : BaseLibraryItemMenuDialog() {

    private var mCallback: OneDriveLibraryItemDialogListener? = null

    interface OneDriveLibraryItemDialogListener {
        /**
         * Invoked when a file has been deleted from OneDrive successfully.
         */
        fun onDeleteOneDriveItemSuccess()
    }

    override fun showAttachToNoteButton(): Boolean {
        return false
    }

    override fun onAttachToNoteButtonClick() {
        // no op
    }

    override fun onMoveButtonClick() {
        val libraryItem = libraryItem as? OneDriveLibraryItem
        // Items without an id cannot be moved, so the dialog stays open and nothing is started.
        libraryItem?.takeIf { it.id != null }?.let { item ->
            val intent = MoveOneDriveItemActivity.createIntent(item)
            // The activity is started with request code 606, which the host must match when
            // handling the result.
            ActivityUtil.startActivityForResult(activity, intent, Code.LIBRARY_MOVE_TO_FOLDER)
            dismiss()
        }
    }

    override fun onShareButtonClick() {
        // no op
    }

    override fun onDeleteButtonClick() {
        val libraryItem = libraryItem as? OneDriveLibraryItem
        libraryItem?.id?.let { id ->
            // Remove item from server, show a toast, invoke listener and dismiss.
            launchIO {
                // The call runs off the main thread and the toast, callback and dismiss follow
                // only after it returns; an exception thrown by it skips all three.
                withIO { OfficeAPI.service.deleteOneDriveItemById(id) }

                activity?.runOnUiThread {
                    ToastUtil.showShort(R.string.item_deleted)
                    mCallback?.onDeleteOneDriveItemSuccess()
                    dismiss()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Ensure that container implements expected interface.
        if (context is OneDriveLibraryItemDialogListener) {
            // Held only when the host activity implements the listener; otherwise it stays null
            // and deletions finish without notifying anyone.
            mCallback = context
        } else {
            // A host that does not implement the listener is logged rather than crashing the
            // dialog.
            ExceptionLogUtil.log(ClassCastException("$context must implement OneDriveLibraryItemDialogListener"))
        }
    }

    companion object {
        /**
         * Create a new instance.
         *
         * @param item - library item to perform actions on
         */
        @JvmStatic
        fun newInstance(item: OneDriveLibraryItem) = OneDriveLibraryItemDialog().applyArguments {
            // Stored under KEY_LIBRARY_ITEM so the base dialog can read it back as libraryItem
            // after recreation.
            putParcelable(KEY_LIBRARY_ITEM, item)
        }
    }
}
