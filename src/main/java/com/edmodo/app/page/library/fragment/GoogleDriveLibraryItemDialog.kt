/*
 * Library item menu dialog for Google Drive items whose only working action is delete. A delete
 * click calls the Drive service by file id inside withIO, then reports the outcome through a toast
 * and the host listener. Share, move and attach clicks do nothing, and the move and attach buttons
 * are hidden.
 */
package com.edmodo.app.page.library.fragment

import android.content.Context
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.network.GoogleAPI
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection
import kotlin.jvm.JvmStatic

class GoogleDriveLibraryItemDialog : BaseLibraryItemMenuDialog() {

    /**
     * Null when the host doesn't implement the listener; onAttach then logs a ClassCastException
     * instead of throwing, and deletes still run but no listener is told.
     */
    private var mCallback :GoogleDriveLibraryItemDialogListener?=null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GoogleDriveLibraryItemDialogListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException(context.toString() + " must implement the GoogleDriveLibraryItemDialogListener"))
        }
    }

    override fun showMoveButton(): Boolean = false

    override fun showAttachToNoteButton(): Boolean = false

    override fun onDeleteButtonClick() {
        // Returns silently for an item that is not a Drive item or has no id.
        val fileId = (libraryItem as? GoogleDriveLibraryItem)?.id ?: return
        launchUI {
            try {
                // The result is not checked, only a thrown NetworkError counts as failure.
                withIO { GoogleAPI.getService().deleteGoogleDriveItemByFileId(fileId) }
                ToastUtil.showShort(R.string.item_deleted)
                mCallback?.onDeleteGoogleDriveItemSuccess()
                dismiss()
            } catch (error: NetworkError) {
                // A 403 gets a permission toast; other network errors go to the shared handler and
                // the log, and the dialog stays open.
                if (error.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    ToastUtil.showShort(R.string.error_google_drive_no_permission)
                } else {
                    NetworkErrorHandler.showToast(error)
                    LogUtil.e(error)
                }
            }
        }
    }

    override fun onShareButtonClick() {}

    override fun onMoveButtonClick() {}

    override fun onAttachToNoteButtonClick() {}

    companion object {

        @JvmStatic
        fun newInstance(item: GoogleDriveLibraryItem?) =
                GoogleDriveLibraryItemDialog().applyArguments(newInstanceArguments(item))
    }

    interface GoogleDriveLibraryItemDialogListener {

        fun onDeleteGoogleDriveItemSuccess()

    }

}
