/*
 * Library item menu dialog for an EdmodoLibraryItem that decides from typeInt which actions appear
 * and then performs them. Move posts an event, attach opens the composer, share goes to
 * MessageUtil, and delete asks for confirmation in an AlertDialog before handing the item to the
 * host listener. Move, attach and share dismiss at once, while delete dismisses only after a
 * confirmed prompt with a listener present.
 */
package com.edmodo.app.page.library.fragment

import android.content.Context
import android.content.DialogInterface
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments

class EdmodoLibraryItemDialog : BaseLibraryItemMenuDialog() {

    /**
     * Set only when the host context implements the listener; otherwise it stays null and delete
     * confirmations do nothing.
     */
    private var mListener: EdmodoLibraryItemDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EdmodoLibraryItemDialogListener) {
            mListener = context
        }
    }

    override fun onMoveButtonClick() {
        // An item that is not an EdmodoLibraryItem is posted as null.
        EventBusUtil.post(SubscribeEvent.LibraryMoveToFolderClicked(libraryItem as? EdmodoLibraryItem))
        dismiss()
    }

    override fun onAttachToNoteButtonClick() {
        ActivityUtil.startActivity(
                activity,
                ComposerActivity.createIntent(ComposerData(attachments = listOfNotNull(libraryItem))))
        dismiss()
    }

    override fun onShareButtonClick() {
        MessageUtil.shareToClassAndGroup(activity, libraryItem, null)
        dismiss()
    }

    override fun onDeleteButtonClick() {
        val item = libraryItem as? EdmodoLibraryItem
        // typeInt 7 gets the unshare prompt instead of the delete prompt; both confirm the same
        // way.
        if (item?.typeInt == 7) {
            AlertDialogFactory.showUnshareLibraryItemDialog(
                    activity,
                    { _, _ ->
                        if (mListener != null) {
                            mListener?.onDeleteLibraryItemDialogOkClick(libraryItem as? EdmodoLibraryItem)
                            dismiss()
                        }
                    })
        } else {
            AlertDialogFactory.showDeleteLibraryItemDialog(
                    activity,
                    { _, _ ->
                        if (mListener != null) {
                            mListener?.onDeleteLibraryItemDialogOkClick(libraryItem as? EdmodoLibraryItem)
                            dismiss()
                        }
                    })
        }
    }

    override fun showAttachToNoteButton(): Boolean {
        val type = (libraryItem as? EdmodoLibraryItem)?.typeInt
        // Hidden only for typeInt 0, 7, 9 or 10: type 3 shows the button, and a null type also
        // shows it, which includes an item that is not an EdmodoLibraryItem.
        return (type == null || type != 0)
                && (type == null || type != 9)
                && (type == null || type != 7)
                && (type == null || type != 10)
    }

    override fun showShareButton(): Boolean {
        val type = (libraryItem as? EdmodoLibraryItem)?.typeInt
        // Shown only for typeInt 10, the same type that hides the attach button.
        return type != null && type == 10
    }

    companion object {

        fun newInstance(item: EdmodoLibraryItem?) : EdmodoLibraryItemDialog = EdmodoLibraryItemDialog().applyArguments(newInstanceArguments(item))
    }

    interface EdmodoLibraryItemDialogListener {

        fun onDeleteLibraryItemDialogOkClick(edmodoLibraryItem: EdmodoLibraryItem?)

    }

}
