package com.edmodo.app.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.CommentComposeViewBinding
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.util.ViewUtil

/**
 * The box a comment or reply is written in: a text field with a post button, buttons to add a
 * picture, a file, a sketch or a GIF, and the attachments added so far (uploading files show their
 * progress, and each can be removed). What the user does goes to the
 * [CommentComposeViewListener].
 */
class CommentComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), AttachmentViewHolder.AttachmentViewHolderListener {

    interface CommentComposeViewListener {
        fun onAttachmentGifButtonClick()

        fun onAttachmentButtonClick()

        fun onPictureButtonClick()

        fun onSketchPadButtonClick()

        fun onPostInputButtonClick(input: String?)

        fun onAttachmentRemoved(attachment: Attachable?)

        fun isMediaItemUploading(localFile: LocalFile?): Boolean

        fun doOnTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    private val binding: CommentComposeViewBinding

    private var listener: CommentComposeViewListener? = null

    /** The attachments shown, with the row showing each. */
    private val attachmentHolders = LinkedHashMap<Attachable, AttachmentViewHolder>()

    private var attachmentsAllowed = false
    private var attachmentLimitation = Int.MAX_VALUE
    private var editingEnabled = true
    private var gifEnabled = false

    init {
        orientation = VERTICAL
        binding = CommentComposeViewBinding.inflate(LayoutInflater.from(context), this)
        binding.buttonPicture.setOnClickListener { listener?.onPictureButtonClick() }
        binding.buttonAttachment.setOnClickListener { listener?.onAttachmentButtonClick() }
        binding.buttonSketch.setOnClickListener { listener?.onSketchPadButtonClick() }
        binding.buttonGif.setOnClickListener { listener?.onAttachmentGifButtonClick() }
        binding.buttonPost.setOnClickListener {
            listener?.onPostInputButtonClick(binding.editTextComment.text?.toString())
        }
        binding.editTextComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listener?.doOnTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                updateButtons()
            }
        })
        updateButtons()
    }

    fun setListener(listener: CommentComposeViewListener?) {
        this.listener = listener
    }

    fun setAttachmentsAllowed(attachmentsAllowed: Boolean) {
        this.attachmentsAllowed = attachmentsAllowed
        updateButtons()
    }

    /** At most [limitation] attachments can be added; the add buttons go away at the limit. */
    fun setAttachmentLimitation(limitation: Int) {
        attachmentLimitation = limitation
        updateButtons()
    }

    /** Shows the GIF button. */
    fun setGifEnabled(enabled: Boolean) {
        gifEnabled = enabled
        updateButtons()
    }

    /** Lets the GIF button be used; a shown button that can't be used is greyed out. */
    fun setGifEntranceEnabled(enabled: Boolean) {
        binding.buttonGif.isEnabled = enabled
        binding.buttonGif.setImageResource(if (enabled) R.drawable.ic_gif_placeholder else R.drawable.ic_gif_disable_gray)
    }

    /**
     * Whether a comment can be written; [hintResId] says what to write, or why nothing can be.
     */
    fun setEditingEnabled(enabled: Boolean, @StringRes hintResId: Int) {
        editingEnabled = enabled
        binding.editTextComment.isEnabled = enabled
        binding.editTextComment.setHint(hintResId)
        updateButtons()
    }

    /** While a comment is being posted the post button turns into a progress spinner. */
    fun setLoading(loading: Boolean) {
        binding.progressLoading.isVisible = loading
        binding.buttonPost.isVisible = !loading
        binding.editTextComment.isEnabled = editingEnabled && !loading
    }

    fun setCommentText(text: CharSequence?) {
        binding.editTextComment.setText(text)
        binding.editTextComment.setSelection(binding.editTextComment.length())
    }

    fun setAttachments(attachments: List<Attachable>?) {
        clearAttachments()
        attachments?.forEach { addAttachment(it) }
    }

    fun addAttachment(attachment: Attachable?) {
        if (attachment == null || attachmentHolders.containsKey(attachment)) {
            return
        }
        val row = ViewUtil.inflateView(AttachmentViewHolder.ITEM_LAYOUT_ID_SMALL, binding.attachmentsContainer)
        val holder = AttachmentViewHolder(row, this, 0)
        holder.setAttachment(attachment)
        attachmentHolders[attachment] = holder
        binding.attachmentsContainer.addView(row)
        onAttachmentChanged(attachment)
        updateButtons()
    }

    fun removeAttachment(attachment: Attachable?) {
        val holder = attachmentHolders.remove(attachment ?: return) ?: return
        binding.attachmentsContainer.removeView(holder.rootView)
        updateButtons()
    }

    /** Shows whether [attachment] is still uploading, for instance once its upload finished. */
    fun onAttachmentChanged(attachment: Attachable?) {
        val holder = attachmentHolders[attachment ?: return] ?: return
        val localFile = attachment as? LocalFile
        holder.setLoadingContainerVisibility(localFile != null && !localFile.isUploaded, localFile?.uploadPercentage ?: -1)
    }

    fun onAttachmentUploadPercentageChanged(localFile: LocalFile?) = onAttachmentChanged(localFile)

    /** Empties the box after a comment was posted. */
    fun reset() {
        setLoading(false)
        binding.editTextComment.setText("")
        clearAttachments()
    }

    fun showKeyboard() {
        ViewUtil.setFocusAndShowKeyboard(context, binding.editTextComment)
    }

    private fun clearAttachments() {
        attachmentHolders.clear()
        binding.attachmentsContainer.removeAllViews()
        updateButtons()
    }

    private fun updateButtons() {
        val canAdd = attachmentsAllowed && editingEnabled && attachmentHolders.size < attachmentLimitation
        binding.buttonPicture.isVisible = canAdd
        binding.buttonAttachment.isVisible = canAdd
        binding.buttonSketch.isVisible = canAdd
        binding.buttonGif.isVisible = gifEnabled && editingEnabled
        binding.attachmentsContainer.isVisible = attachmentHolders.isNotEmpty()
        binding.buttonPost.isEnabled = editingEnabled &&
            (!binding.editTextComment.text.isNullOrBlank() || attachmentHolders.isNotEmpty())
    }

    override fun onNeedShowDeleteIcon(attachment: Attachable): Boolean = true

    override fun onRemoveAttachment(view: View, attachment: Attachable) {
        removeAttachment(attachment)
        listener?.onAttachmentRemoved(attachment)
    }

    override fun isMediaItemUploading(localFile: LocalFile): Boolean = listener?.isMediaItemUploading(localFile) == true
}
