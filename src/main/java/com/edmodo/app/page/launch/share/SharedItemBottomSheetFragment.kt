/*
 * Shows a bottom sheet that lets the user choose what to do with items shared from another app,
 * and passes the choice and the attachment list back to a listener. newInstance drops null
 * attachments, builds the option list from their count and type and from the session user's type,
 * and stores the title, options and attachments as arguments. onCreate reads the attachments back
 * from saved state or from the arguments, and onViewCreated previews the first one with a count of
 * the rest. The listener comes from the host context in onAttach and is told of selections and
 * dismissals.
 */
package com.edmodo.app.page.launch.share

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.util.FileUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.applyArguments

class SharedItemBottomSheetFragment : ListSelectionBottomSheetFragment() {

    /**
     * Set only in onAttach, and only when the host context implements the listener interface;
     * while it is null, callbacks are skipped.
     */
    private var mListener: SharedItemBottomSheetFragmentListener? = null
    /**
     * Holds no nulls because newInstance filters them out; a null or empty list hides the
     * attachment preview.
     */
    private var mAttachments: ArrayList<Attachable>? = null

    override fun getLayoutId(): Int =
        R.layout.shared_item_bottom_sheet_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        if (mAttachments == null || mAttachments!!.isEmpty()) {
            //Hide attachment info
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutAttachment).visibility = View.GONE
        } else {
            //Show attachment info
            requireView().findViewById<RelativeLayout>(R.id.relativeLayoutAttachment).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imageViewAttachmentType).setImageDrawable(
                    ContextCompat.getDrawable(context, FileUtil.getAttachmentDrawable(mAttachments!![0], false)))

            requireView().findViewById<TextView>(R.id.textViewAttachmentDescription).text = mTitle
            if (mAttachments!!.size > 1) {
                // For example, three attachments format plus_x with 2, and a single attachment
                // hides this view.
                requireView().findViewById<TextView>(R.id.textViewMoreAttachmentsCount).text = context.getString(R.string.plus_x, mAttachments!!.size - 1)
                requireView().findViewById<TextView>(R.id.textViewMoreAttachmentsCount).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.textViewMoreAttachmentsCount).visibility = View.GONE
            }
        }
    }

    override fun onOptionSelected(option: BottomSheetOption) {
        // An empty list is passed when there are no attachments, so the listener never receives
        // null.
        mListener?.onSharedItemBottomSheetOptionSelected(option, mAttachments ?: listOf())
        // Dismissing runs onDismiss, so after a selection the listener also receives
        // onSharedItemBottomSheetDismissed.
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener that is already set is kept; a host that does not implement the interface is
        // ignored.
        if (mListener == null && context is SharedItemBottomSheetFragmentListener) {
            mListener = context
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onSharedItemBottomSheetDismissed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the arguments so that the list survives recreation; if
        // neither bundle exists, mAttachments stays null.
        savedInstanceState.let {
            (it ?: arguments)
            ?.run {
                mAttachments = getParcelableArrayList("attachments")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same key as the arguments so that onCreate can read either bundle the same way.
        outState.putParcelableArrayList("attachments", mAttachments)
        super.onSaveInstanceState(outState)
    }

    /**
     * Implement this interface to receive callbacks when an option is selected or the sheet is dismissed
     */
    interface SharedItemBottomSheetFragmentListener {
        fun onSharedItemBottomSheetOptionSelected(option: BottomSheetOption, attachments: List<Attachable>)

        fun onSharedItemBottomSheetDismissed()
    }

    companion object {
        const val SHEET_ID_ADD_TO_ASSIGNMENT = 100
        const val SHEET_ID_SEND_AS_MESSAGE = 101
        const val SHEET_ID_SAVE_TO_LIBRARY = 102
        const val SHEET_ID_SHARE_TO_CLASS_OR_GROUP = 103

        @JvmStatic
        fun newInstance(attachment: Attachable?):SharedItemBottomSheetFragment =
                newInstance(listOf(attachment))

        @JvmStatic
        fun newInstance(attachments: List<Attachable?>?): SharedItemBottomSheetFragment =
                SharedItemBottomSheetFragment().applyArguments {
                    // A null input list leaves this null, so the title and attachments arguments
                    // are stored as null.
                    val listAttachables = attachments?.filterNotNullTo(ArrayList())

                    val option: ArrayList<BottomSheetOption> = ArrayList()
                    option.add(BottomSheetOption(SHEET_ID_ADD_TO_ASSIGNMENT, Edmodo.getStringById(R.string.add_to_an_assignment)))
                    // Saving to the library is offered only when there is at least one attachment.
                    if (listAttachables != null && !listAttachables.isEmpty()) {
                        option.add(BottomSheetOption(SHEET_ID_SAVE_TO_LIBRARY, Edmodo.getStringById(
                                LibraryUserType.libraryOrBackpackRes(R.string.save_to_library))))
                        // For example, one LocalFile yields add, save, send and share, while two
                        // files yield add, save and share.
                        if (listAttachables.size == 1 && listAttachables[0] is LocalFile)
                            option.add(BottomSheetOption(SHEET_ID_SEND_AS_MESSAGE, Edmodo.getStringById(R.string.send_as_a_message)))
                    }

                    // Both branches use the same option id; only the label depends on whether the
                    // user is a student.
                    if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                        option.add(BottomSheetOption(SHEET_ID_SHARE_TO_CLASS_OR_GROUP, Edmodo.getStringById(R.string.share_to_a_class)))
                    } else {
                        option.add(BottomSheetOption(SHEET_ID_SHARE_TO_CLASS_OR_GROUP, Edmodo.getStringById(R.string.share_to_a_class_or_group)))
                    }

                    putString("title", listAttachables?.firstOrNull()?.title)
                    putParcelableArrayList("options", option)
                    putParcelableArrayList("attachments", listAttachables)
                }
    }
}
