/*
 * Shows one attachment in a bottom sheet with its icon, title, a file-type description and a
 * make-copies switch, then hands it back to the host when the attach button is pressed. The
 * attachment arrives through arguments set by newInstance, is read in onCreate and is saved again
 * in onSaveInstanceState, so it survives recreation. onAttach takes the host as the listener. On
 * attach, the switch state is written into a MakeCopyable attachment before the listener sees it,
 * and the sheet then dismisses itself.
 */
package com.edmodo.app.widget.bottomsheet

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.MakeCopyable
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.kotlin.applyArguments

/**
 * Bottom sheet that asks for make copy permission.
 */
class CoAuthoringPermissionBottomSheet : ShowOnResumeBottomSheetDialogFragment() {
    /**
     * Attachment being shown, and the same object passed back to the listener; it may be null when
     * no attachment was supplied.
     */
    private var mAttachment: Attachable? = null
    /**
     * Stays null when the host does not implement the listener interface, and then pressing attach
     * only dismisses the sheet.
     */
    private var mListener: CoAuthoringPermissionBottomSheetListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A wrong host is logged rather than thrown, so the sheet still opens.
        if (context is CoAuthoringPermissionBottomSheetListener) {
            mListener = context
        } else {
            ExceptionLogUtil.log(
                ClassCastException("$context should implement CoAuthoringPermissionBottomSheetListener.")
            )
        }
    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.co_auth_permission_bottom_sheet_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The icon is looked up for mAttachment even when it is null, so FileUtil decides what a
        // missing attachment shows.
        requireView().findViewById<ImageView>(R.id.imageViewAttachmentType).setImageDrawable(
            ContextCompat.getDrawable(
                view.context, FileUtil.getAttachmentDrawable(mAttachment, false)
            )
        )
        requireView().findViewById<TextView>(R.id.textViewAttachmentName).text = mAttachment?.title

        // Tapping anywhere on the row flips the switch, so the row and the switch share one
        // checked state.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutMakeCopies).setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.switchMakeCopies).toggle()
        }

        requireView().findViewById<Button>(R.id.buttonAttachFile).setOnClickListener { attachFile() }

        // Only MakeCopyable attachments set the starting switch state; any other attachment keeps
        // the layout's default.
        mAttachment.let { attachment ->
            if (attachment is MakeCopyable) {
                val makeCopiesSwitch = requireView().findViewById<SwitchCompat>(R.id.switchMakeCopies)
                makeCopiesSwitch.isChecked = attachment.isMakeCopy
            }
        }

        setAttachmentDescription()
    }

    /**
     * Edmodo and OneDrive items are described by their title and local files by their original
     * filename, both matched on file extension. Google Drive items are matched on their MIME type.
     * Any other attachment, or null, leaves the description as the layout set it.
     */
    private fun setAttachmentDescription() {
        if (mAttachment is EdmodoLibraryItem) {
            setDescriptionForFilename((mAttachment as EdmodoLibraryItem).title)
        } else if (mAttachment is OneDriveLibraryItem) {
            setDescriptionForFilename((mAttachment as OneDriveLibraryItem).title)
        } else if (mAttachment is LocalFile) {
            setDescriptionForFilename((mAttachment as LocalFile).originalFilename)
        } else if (mAttachment is GoogleDriveLibraryItem) {
            val googleDriveLibraryItem = mAttachment as GoogleDriveLibraryItem
            // Zero means no description was found; an unknown MIME type is logged and the text is
            // left unchanged.
            var textResource = 0
            when (googleDriveLibraryItem.mimeType) {
                "application/vnd.google-apps.spreadsheet" -> textResource = R.string.google_drive_spreadsheet
                "application/vnd.google-apps.presentation" -> textResource = R.string.google_drive_presentation
                "application/vnd.google-apps.drawing" -> textResource = R.string.google_drive_drawing
                "application/vnd.google-apps.document" -> textResource = R.string.google_drive_document
                else -> ExceptionLogUtil.log(
                    IllegalArgumentException(
                        "Invalid Google Drive file mime type: " + googleDriveLibraryItem.mimeType
                    )
                )
            }

            if (textResource != 0) {
                requireView().findViewById<TextView>(R.id.textViewAttachmentDescription)?.setText(textResource)
            }
        }
    }

    /**
     * Only Word, Excel and PowerPoint extensions get a description. For example, "notes.docx"
     * gives DOCX and the Word text, while "photo.png" is logged and leaves the text unchanged.
     */
    private fun setDescriptionForFilename(filename: String?) {
        val type = FileUtil.getMediaTypeFromFileExtension(filename)
        var textResource = 0
        // Media types: Word 8/13, Excel 9/15, PowerPoint 7/14
        if (type == MediaType.DOC || type == MediaType.DOCX) {
            textResource = R.string.microsoft_word_file
        } else if (type == MediaType.XLS || type == MediaType.XLSX) {
            textResource = R.string.microsoft_excel_file
        } else if (type == MediaType.PPT || type == MediaType.PPTX) {
            textResource = R.string.microsoft_powerpoint_file
        } else {
            ExceptionLogUtil.log(
                IllegalArgumentException("Invalid mediaType for file: $type")
            )
        }

        if (textResource != 0) {
            requireView().findViewById<TextView>(R.id.textViewAttachmentDescription).setText(textResource)
        }
    }

    /**
     * The switch is copied into the attachment before the listener is called, so the listener sees
     * the user's choice; dismiss comes last.
     */
    private fun attachFile() {
        mAttachment.let { attachment ->
            if (attachment is MakeCopyable) {
                val makeCopiesSwitch = requireView().findViewById<SwitchCompat>(R.id.switchMakeCopies)
                attachment.isMakeCopy = makeCopiesSwitch.isChecked
            }

            mListener?.onCoAuthAttachFileClick(attachment)
            dismiss()
        }
    }

    /**
     * Saved state is preferred over the arguments, so a recreated sheet uses the attachment it
     * saved. With neither bundle, mAttachment stays null. The stored Parcelable must also be
     * Attachable or the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (savedInstanceState ?: arguments)?.let { bundle ->
            mAttachment = bundle.getParcelable<Parcelable>(BUNDLE_KEY_ATTACHMENT) as Attachable?
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUNDLE_KEY_ATTACHMENT, mAttachment)
        super.onSaveInstanceState(outState)
    }

    /**
     * Implemented by the host context and called once per attach press, with the possibly updated
     * attachment.
     */
    interface CoAuthoringPermissionBottomSheetListener {
        fun onCoAuthAttachFileClick(attachable: Attachable?)
    }

    companion object {
        /**
         * The same key is used for the arguments and the saved state, so onCreate can read either
         * bundle.
         */
        private const val BUNDLE_KEY_ATTACHMENT = "attachment"

        @JvmStatic
        fun newInstance(attachment: Attachable?): CoAuthoringPermissionBottomSheet =
            CoAuthoringPermissionBottomSheet().applyArguments {
                putParcelable(BUNDLE_KEY_ATTACHMENT, attachment)
            }
    }
}
