/*
 * Hosts a compose bar built from an inflated layout: a comment field, an attach button, a post
 * button with a loading spinner in its place, and a container that holds one attachment preview at
 * a time. setAttachment chooses a preview holder by attachment kind and file extension. Every add
 * or removal goes through mHasAttachment, which drives the container's visibility, whether the
 * post button is enabled and, in CHAT mode, whether the text field or the attachment is shown.
 * User actions reach the host through ComposeResponseViewListener, and the view acts as the
 * listener for its own preview holders, answering mostly with no-ops or false.
 */
package com.edmodo.app.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.page.attachment.AttachmentViewHolder
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.app.widget.tint.TintableTextView

class ComposeResponseView : LinearLayout,
        MediaItemViewHolder.MediaItemViewHolderListener,
        AttachmentViewHolder.AttachmentViewHolderListener {

    /**
     * Read once, at the end of the constructor, from the layout's type attribute. Only
     * toggleChatViewModes reads it, so CHAT has no effect until an attachment is set, cleared or
     * removed.
     */
    private var mType : Type = ComposeResponseView.Type.NORMAL

    private var mListener: ComposeResponseViewListener? = null

    /**
     * Holds the holder of the most recent preview of each kind. Neither is set back to null when
     * the preview is removed, and setAttachmentUploading checks the media holder first.
     */
    private var mAttachmentViewHolder : AttachmentViewHolder? = null
    private var mMediaItemViewHolder : MediaItemViewHolder? = null

    /**
     * True while a preview view sits in the container. addAttachmentView sets it; reset,
     * clearAttachments and onAttachmentRemoved clear it. While it is true, the post button is
     * enabled even with an empty comment.
     */
    private var mHasAttachment: Boolean = false
    /**
     * Affects only the attach icon's visibility, through toggleAttachmentIcon. The constructor
     * does not apply it, so the icon keeps its layout visibility until setAttachmentsAllowed is
     * called.
     */
    private var mAttachmentsAllowed: Boolean = true

    private var mLoadingProgressBar: ProgressBar? = null

    private var mAttachmentContainer: FrameLayout? = null
    private var mAttachImageView: TintableImageView? = null
    private var mCommentEditText: EditText? = null
    private var mPostTextView: TintableTextView? = null

    private var mAddGifAttachment: TextView? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.compose_response_view, this)

        mLoadingProgressBar = this.findViewById(R.id.progressBarLoading)

        mAttachmentContainer = this.findViewById(R.id.attachmentContainer)

        mAttachImageView = this.findViewById(R.id.imageViewAttach)
        if (mAttachImageView != null) {
            mAttachImageView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mListener != null) {
                        mListener!!.onAttachmentButtonClick()
                    }
                }
            })
        }

        mCommentEditText = this.findViewById(R.id.editTextComment)
        // Every edit re-checks the post button. With no attachment, typing the first character
        // enables it and deleting the last character disables it.
        mCommentEditText?.addTextChangedListener(object : TextWatcherAdapter {
            override fun afterTextChanged(editable: Editable?) {
                togglePostButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        mPostTextView = this.findViewById(R.id.textViewPost)
        if (mPostTextView != null) {
            mPostTextView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mListener != null) {
                        // Sends the comment text as typed, without trimming. Clearing the field
                        // afterwards is left to the host, for example by calling reset.
                        mListener!!.onPostInputButtonClick(mCommentEditText?.text.toString())
                    }
                }
            })
        }

        // Setting the text notifies the watcher above, which runs togglePostButton. The post
        // button therefore starts disabled while there is neither text nor an attachment.
        mCommentEditText?.setText("")

        mAddGifAttachment = this.findViewById(R.id.attachmentAddGif)

        // NORMAL's key is the default when the attribute is absent, and toType maps the stored
        // integer back to a Type.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComposeResponseView, defStyle, 0)
        mType = ComposeResponseView.Type.toType(typedArray.getInt(R.styleable.ComposeResponseView_type, ComposeResponseView.Type.NORMAL.key))
        typedArray.recycle()
    }

    fun setListener(listener: ComposeResponseViewListener?) {
        mListener = listener
    }

    fun setAttachmentsAllowed(attachmentsAllowed: Boolean) {
        mAttachmentsAllowed = attachmentsAllowed
        toggleAttachmentIcon()
    }

    /**
     * INVISIBLE keeps the post button's space in the layout, while GONE drops the spinner's space.
     * Both are switched together so that only one of the two shows.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            if (mPostTextView != null) {
                mPostTextView!!.visibility = View.INVISIBLE
            }
            if (mLoadingProgressBar != null) {
                mLoadingProgressBar!!.visibility = View.VISIBLE
            }
        } else {
            if (mPostTextView != null) {
                mPostTextView!!.visibility = View.VISIBLE
            }
            if (mLoadingProgressBar != null) {
                mLoadingProgressBar!!.visibility = View.GONE
            }
        }
    }

    /**
     * The hint is applied whether editing is being enabled or disabled. The post button is not
     * touched here, so its state still follows the text and the attachment.
     */
    fun setEditingEnabled(enabled: Boolean, @StringRes hintResId: Int) {
        if (mCommentEditText != null) {
            mCommentEditText!!.setEnabled(enabled)
        }
        if (mAttachImageView != null) {
            mAttachImageView!!.setEnabled(enabled)
        }
        if (mCommentEditText != null) {
            mCommentEditText!!.setHint(hintResId)
        }
        if (mAddGifAttachment != null) {
            mAddGifAttachment!!.setEnabled(enabled)
        }
    }

    /**
     * A null argument is ignored and leaves any current preview in place. Otherwise the old
     * preview is cleared first, LocalFile is checked before File because the checks run in that
     * order, and the two toggles run last, as showLocalFile requires.
     */
    fun setAttachment(attachable: Attachable?) {
        if (attachable == null) {
            return
        }

        if (mAttachmentContainer != null) {
            mAttachmentContainer!!.removeAllViews()
        }

        if (attachable is LocalFile) {
            showLocalFile(attachable)
        } else if (attachable is File) {
            showFile(attachable)
        } else {
            showOther(attachable)
        }

        toggleChatViewModes()
        togglePostButton()
    }

    /**
     * Updates upload progress only when the shown local file's id equals localfileId; a null or
     * different id leaves the preview unchanged. The percentage comes from the attachment object
     * held by the preview, not from an argument.
     */
    fun setAttachmentUploading(localfileId: String?, loading: Boolean) {
        if (mMediaItemViewHolder != null) {
            val attachment = mMediaItemViewHolder!!.localFile
            if (attachment != null && attachment.id == localfileId && mMediaItemViewHolder != null) {
                mMediaItemViewHolder!!.setLoadingProgressBarVisibility(loading, attachment.uploadPercentage)
            }
        } else if (mAttachmentViewHolder != null) {
            val attachment = mAttachmentViewHolder!!.getAttachment()
            if (attachment != null && attachment is LocalFile && attachment.id == localfileId && mAttachmentViewHolder != null) {
                mAttachmentViewHolder!!.setLoadingContainerVisibility(loading, attachment.uploadPercentage)
            }
        }
    }

    /**
     * Clears the text, the spinner and the attachment state, then hides the container. The post
     * button ends up disabled because the text is empty and no attachment remains.
     */
    fun reset() {
        if (mCommentEditText != null) {
            mCommentEditText!!.setText("")
        }

        setLoading(false)
        mHasAttachment = false

        if (mAttachmentContainer != null) {
            mAttachmentContainer!!.removeAllViews()
        }

        toggleAttachmentContainerVisibility()
        togglePostButton()
    }

    /**
     * Caller must call togglePostButton or toggleChatViewModes afterwards.
     */
   private fun showLocalFile(localFile: LocalFile) {
        // The S3 name is used when it is non-empty. Only the chosen name's extension decides the
        // preview type.
        val fileName: String?
        if (!TextUtils.isEmpty(localFile.s3Filename)) {
            fileName = localFile.s3Filename
        } else {
            fileName = localFile.originalFilename
        }

        val mediaType = FileUtil.getMediaTypeFromFileExtension(fileName)

        // Only media types 3 and 5 get a media item preview.
        when (mediaType) {
            MediaType.IMAGE, MediaType.VIDEO -> {
                // If the container is missing, nothing is shown and mHasAttachment stays false.
                if (mAttachmentContainer != null) {
                    val mediaItemView: View = ViewUtil.inflateView(
                            MediaItemViewHolder.LAYOUT_ID_RECT_SMALL,
                            mAttachmentContainer as ViewGroup)

                    mMediaItemViewHolder = MediaItemViewHolder(mediaItemView, false, this)
                    mMediaItemViewHolder!!.setItem(localFile, false, false, true)
                    addAttachmentView(mediaItemView)
                }
            }
            else -> showOther(localFile)
        }
    }

    private fun showFile(file: File) {
        // Falls back from fileType to title to downloadUrl, so a file with no type is judged by
        // the extension in its title or URL.
        val fileType = file.fileType ?: if (file.title != null) file.title else file.downloadUrl

        // Only media type 3 gets a media item preview.
        if (FileUtil.getMediaTypeFromFileExtension(fileType) == MediaType.IMAGE) {
            if (mAttachmentContainer != null) {
                // If inflation returns null, the method returns without adding anything and
                // mHasAttachment is unchanged.
                val mediaItemView: View =
                        ViewUtil.inflateView(MediaItemViewHolder.LAYOUT_ID_RECT_SMALL,
                                mAttachmentContainer as ViewGroup) ?: return

                mMediaItemViewHolder = MediaItemViewHolder(mediaItemView, false, this)
                mMediaItemViewHolder!!.setItem(file, false)
                addAttachmentView(mediaItemView)
            }
        } else {
            showOther(file)
        }
    }

    /**
     * The generic row used for every attachment that gets no media preview, including a LocalFile
     * or File whose extension does not qualify.
     */
    private fun showOther(attachment: Attachable) {
        if (mAttachmentContainer != null) {
            val attachmentView = ViewUtil.inflateView(
                    AttachmentViewHolder.ITEM_LAYOUT_ID_SMALL,
                    mAttachmentContainer as ViewGroup) ?: return

            mAttachmentViewHolder = AttachmentViewHolder(attachmentView, this, 0)
            mAttachmentViewHolder!!.setAttachment(attachment)
            addAttachmentView(attachmentView)
        }
    }

    /**
     * This is the only place mHasAttachment becomes true. Because the container is shown here, in
     * CHAT mode the later toggleChatViewModes call only has to hide the text field.
     */
    private fun addAttachmentView(attachmentView: View) {
        mHasAttachment = true

        if (mAttachmentContainer != null) {
            mAttachmentContainer!!.addView(attachmentView)
        }

        toggleAttachmentContainerVisibility()
    }

    /**
     * Unlike reset, this keeps the typed text and reapplies the CHAT layout, so in CHAT mode the
     * text field reappears.
     */
    fun clearAttachments() {
        mHasAttachment = false

        if (mAttachmentContainer != null) {
            mAttachmentContainer!!.removeAllViews()
        }

        toggleAttachmentContainerVisibility()
        toggleChatViewModes()
        togglePostButton()
    }

    /**
     * The view only hosts the preview, so most holder callbacks here are no-ops or return false,
     * and the download and switch icons stay hidden.
     */
    override fun onDownloadIconClick(attachment: Attachable) {}

    override fun onMediaItemSelected(index: Int, file: File?) {}

    override fun onMediaItemSelected(index: Int, localFile: LocalFile?) {}

    override fun onInterceptNonMediaItemSelected(attachment: Attachable, previewAbility: Int): Boolean {
        return false
    }

    override fun getWorksheetDescription(worksheet: Worksheet?): String? {
        return null
    }

    /**
     * Worksheets get no delete icon and so cannot be removed from the preview; any other
     * attachment can.
     */
    override fun onNeedShowDeleteIcon(attachment: Attachable): Boolean {
        return attachment !is Worksheet
    }

    override fun onNeedShowDownloadIcon(attachment: Attachable): Boolean {
        return false
    }

    override fun onNeedShowSwitchIcon(attachment: Attachable): Boolean {
        return false
    }

    override fun onSwitchIconClick(attachment: Attachable) {}

    override fun isMediaItemUploading(file: LocalFile?): Boolean {
        return false
    }

    override fun onMediaItemRemoved(file: File?) {}

    /**
     * A null file is ignored. Otherwise removal takes the same path as the delete action on the
     * attachment row.
     */
    override fun onMediaItemRemoved(file: LocalFile?) {
        file?.let { onAttachmentRemoved(it) }
    }

    override fun onRemoveAttachment(view: View, attachment: Attachable) {
        onAttachmentRemoved(attachment)
    }

    private fun toggleAttachmentIcon() {
        if (mAttachImageView != null) {
            mAttachImageView!!.visibility = if (mAttachmentsAllowed) View.VISIBLE else View.GONE
        }
    }

    /* Toggle Views */
    private fun toggleAttachmentContainerVisibility() {
        if (mHasAttachment && mAttachmentContainer != null) {
            mAttachmentContainer!!.visibility = View.VISIBLE
        } else if (mAttachmentContainer != null) {
            mAttachmentContainer!!.visibility = View.GONE
        }
    }

    /**
     * Local state and views are cleared before the listener is told, so the host sees an empty
     * compose bar during its callback. The layout toggles run afterwards.
     */
    private fun onAttachmentRemoved(attachment: Attachable) {
        mHasAttachment = false

        if (mAttachmentContainer != null) {
            mAttachmentContainer!!.removeAllViews()
        }

        toggleAttachmentContainerVisibility()

        if (mListener != null) {
            mListener!!.onAttachmentRemoved(attachment)
        }

        toggleChatViewModes()
        togglePostButton()
    }

    /**
     * In NORMAL type this does nothing, and the container's visibility is left to
     * toggleAttachmentContainerVisibility.
     */
    private fun toggleChatViewModes() {
        if (mType === ComposeResponseView.Type.CHAT) {
            if (mHasAttachment) { // Display only the attachment view
                if (mAttachmentContainer != null) {
                    mAttachmentContainer!!.visibility = View.VISIBLE
                }

                if (mCommentEditText != null) {
                    mCommentEditText!!.visibility = View.GONE
                }
            } else { // Display only the edit text
                if (mCommentEditText != null) {
                    mCommentEditText!!.visibility = View.VISIBLE
                }

                if (mAttachmentContainer != null) {
                    mAttachmentContainer!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Text counts as present when the field is missing or non-empty, and whitespace counts too.
     * For example, empty text with no attachment gives false || false, which disables the button,
     * while a single space enables it.
     */
    private fun togglePostButton() {
        val hasCommentText = if (mCommentEditText != null && mCommentEditText?.text?.isEmpty() == true) false else true

        if (mPostTextView != null) {
            mPostTextView!!.isEnabled = mHasAttachment || hasCommentText
        }
    }

    /**
     * Callbacks for user actions in this view.
     */
    interface ComposeResponseViewListener {
        fun onAttachmentGifButtonClick()
        fun onAttachmentButtonClick()
        fun onPostInputButtonClick(text: String)
        fun onAttachmentRemoved(attachment: Attachable)
    }

    /**
     * key is the integer stored in the layout's type attribute.
     */
    enum class Type(val key: Int) {
        NORMAL(0),
        CHAT(1);

        companion object {
            fun toType(typeKey: Int): Type {
                return when (typeKey) {
                    NORMAL.key -> NORMAL
                    CHAT.key -> CHAT
                    else -> {
                        // An unknown key is logged and treated as CHAT instead of throwing.
                        ExceptionLogUtil.log(IllegalArgumentException("Invalid type key: $typeKey"))
                        CHAT
                    }
                }
            }
        }
    }
}
