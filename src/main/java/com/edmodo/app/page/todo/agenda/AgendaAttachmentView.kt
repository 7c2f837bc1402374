/*
 * Shows one attachment as a row in an agenda section: an icon chosen from the attachment's kind,
 * its title, an optional remove button and an upload progress bar. A caller sets mCallback and
 * mPreviewAbility, then calls setAttachment, which fills the row and wires clicks according to the
 * section mode string. A click either opens the attachment through AttachmentsUtil or hands it to
 * the listener for editing; Google Drive items first get a refreshed Google token. As an
 * AttachmentLoadingCallback, startLoading and stopLoading toggle the progress bar and whether the
 * row can be clicked.
 */
package com.edmodo.app.page.todo.agenda

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ViewAgendaSectionAttachmentBinding
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.app.page.attachment.AttachmentLoadingCallback
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.Check
import com.edmodo.app.util.FileUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class AgendaAttachmentView @JvmOverloads constructor (
    context: Context, attrs: AttributeSet? = null
    , defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr), AttachmentLoadingCallback {

    /**
     * Callbacks the host supplies; onNeedShowDeleteIcon defaults to true, so the remove icon
     * appears unless the host overrides it.
     */
    interface AgendaAttachmentListener {

        fun onNeedShowDeleteIcon(): Boolean = true

        fun onRemoveAttachment(attachmentView: View, attachment: Attachable?)

        fun onEditAttachment(attachmentView: View, attachment: Attachable?)

    }

    private val binding: ViewAgendaSectionAttachmentBinding =
        ViewAgendaSectionAttachmentBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Holds the last attachment passed to setAttachment; the click lambdas capture the argument
     * itself rather than reading this field.
     */
    private var mAttachment: Attachable? = null

    /**
     * Passed unchanged to AttachmentsUtil.showAttachment and read only when the row is clicked, so
     * a change after setAttachment still takes effect.
     */
    var mPreviewAbility: Int = 0

    var mCallback: AgendaAttachmentListener? = null

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Set attachment
     *
     * @param mode section mode, [SectionMode]
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setAttachment(attachment: Attachable?, @SectionMode mode: String) {

        mAttachment = attachment

        // The remove icon is decided when setAttachment runs, so mCallback must be set before this
        // call; with a null callback the icon stays hidden.
        if (mCallback != null && mCallback?.onNeedShowDeleteIcon() == true) {
            binding.imageviewRemoveAttachment.visibility = View.VISIBLE
            binding.imageviewRemoveAttachment.setOnClickListener {
                mCallback?.onRemoveAttachment(this, attachment)
            }
        } else {
            binding.imageviewRemoveAttachment.visibility = View.GONE
        }

        setIcon(attachment)

        setName(attachment)

        // Hides any progress bar left from an earlier upload; a caller that wants the bar visible
        // must call startLoading after setAttachment.
        binding.pbUpload.visibility = View.GONE

        // A mode other than these three strings sets no click listener here, so any listener set
        // earlier on this view stays in place.
        when (mode) {
            "section_mode_edit", "section_mode_view" -> {
                setOnClickListener { showAttachment(attachment) }
            }
            "section_mode_preview" -> {
                setOnClickListener { mCallback?.onEditAttachment(this, attachment) }
            }
        }
    }

    private fun showAttachment(attachment: Attachable?) {
        if (attachment is GoogleDriveLibraryItem) {
            // Drive items are given an access token before opening, so they take the coroutine
            // path in the companion instead of opening directly.
            getTokenAndOpenFile(this, attachment, mPreviewAbility)
        } else {
            AttachmentsUtil.showAttachment(context, attachment, mPreviewAbility)
        }
    }

    private fun setIcon(attachment: Attachable?) {
        val iconResId = AgendaAttachmentUtil.getAttachmentDrawable(attachment)
        val attachmentIconDraw = ContextCompat.getDrawable(context, iconResId)

        if (attachment is LocalFile) {
            val mimeType = attachment.fileType
            val path = attachment.uri?.path

            // Prefers the MIME type and falls back to the URI path when it is null or empty, e.g.
            // a local file with no fileType is classified from its path.
            val extension =
                    if (Check.isNullOrEmpty(mimeType))
                        path else mimeType
            if (FileUtil.getMediaTypeFromFileExtension(extension) == MediaType.IMAGE) {
                binding.imageviewAttachmentType.setImageResource(R.drawable.ic_agenda_photo)
            } else {
                binding.imageviewAttachmentType.setImageDrawable(attachmentIconDraw)
            }
        } else if (attachment is Embed) {
            binding.imageviewAttachmentType.setImageResource(R.drawable.ic_agenda_link)
        } else {
            binding.imageviewAttachmentType.setImageDrawable(attachmentIconDraw)
        }
    }

    private fun setName(attachment: Attachable?) {
        val name = attachment?.title
        // A null or empty title hides the text view rather than leaving a blank line in the row.
        binding.textviewAttachmentName.visibility =
                if (Check.isNullOrEmpty(name)) View.GONE else View.VISIBLE
        binding.textviewAttachmentName.text = name
    }

    override fun startLoading() {
        switchUploading(true)
        // Blocks clicks while loading and stopLoading restores them; a later setAttachment also
        // makes the view clickable again, because setting a click listener does so.
        isClickable = false
    }

    override fun stopLoading() {
        switchUploading(false)
        isClickable = true
    }

    fun switchUploading(isUploading: Boolean) {
        binding.pbUpload.visibility = if (isUploading) View.VISIBLE else View.GONE
    }

    companion object {

        @JvmStatic
        fun getTokenAndOpenFile(
                view: View, item: GoogleDriveLibraryItem,
                previewAbility: Int) {
            // The refresh runs inside withIO and finishes before the token is read, so the item is
            // opened with the token obtained after checkAndRefreshBareToken.
            view.launchUI{
                withIO { GoogleHandler.checkAndRefreshBareToken() }
                item.accessToken = GoogleHandler.getBareToken()
                AttachmentsUtil.showAttachment(view.context, item, previewAbility)
            }
        }

    }

}
