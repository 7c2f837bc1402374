/*
 * Base for composer screens that hold message body text and attachments and feed them to a
 * `ComposerAdapter`. The body text is saved under the bundle key "text" and restored in
 * `onCreate`. The adapter reads the text, attachment lists and poll through the overridden
 * properties. Upload progress and removals change the attachment lists and refresh the adapter. An
 * attachment manager is built only when the host is a `BaseActivity`.
 */
package com.edmodo.app.page.stream.composer

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.assignments.Worksheet
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.BaseAttachmentsFragment
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.composer.view.MessageBodyViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil

abstract class BaseComposerFragment<T : Parcelable> : BaseAttachmentsFragment<T>(),
    ComposerAdapter.ComposerAdapterListener {

    /**
     * Lazy, so the open `createAdapter` runs on first use rather than while the fragment is being
     * constructed.
     */
    protected val mAdapter: ComposerAdapter by lazy { createAdapter() }

    var mMessageBodyText: String? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // On a fresh start there is no bundle, so the text stays null.
            mMessageBodyText = savedInstanceState.getString("text")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("text", mMessageBodyText)
        super.onSaveInstanceState(outState)
    }

    protected fun notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The base poll is always null, so the body row shows unless a subclass returns a poll.
     */
    override fun showMessageBody(): Boolean = poll == null

    override var messageBodyText: String?
        get() = mMessageBodyText
        set(messageBody) {
            mMessageBodyText = messageBody
        }

    override val messageBodyHint: String?
        get() = null

    override val mediaAttachments: List<Attachable>
        get() = mMediaAttachments

    override val nonMediaAttachments: List<Attachable>
        get() = mNonMediaAttachments

    override val poll: Poll?
        get() = null

    override fun onEditPollButtonClick(poll: Poll?) {
    }

    override fun onDeletePollButtonClick() {
    }

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        // Progress goes to the media rows when the file is in the media list, and to the non-media
        // rows otherwise.
        if (mMediaAttachments.contains(localFile)) {
            mAdapter.onMediaAttachmentUploadPercentageUpdated(localFile)
        } else {
            mAdapter.onNonMediaAttachmentUploadPercentageUpdated(localFile)
        }
    }

    override fun isDiscoverCard(): Boolean = false

    /**
     * Worksheets get no delete icon; a null attachment is not a `Worksheet`, so it yields true.
     */
    override fun onNeedShowDeleteIcon(attachment: Attachable?): Boolean = attachment !is Worksheet

    override fun onRemoveAttachment(attachment: Attachable?) {
        // The non-media list is tried only if the media list did not hold the attachment, and the
        // adapter is refreshed only when one was removed.
        if (mMediaAttachments.remove(attachment) || mNonMediaAttachments.remove(attachment)) {
            onAttachmentChange()
        }
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
        AttachmentsUtil.showAttachment(context, localFile, 6)
    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        AttachmentsUtil.show(context, file, 6, null)
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        // When the fragment is detached, no preview starts, but the method still returns true.
        if (isAdded) {
            ActivityUtil.startActivity(
                this,
                ImagePreviewActivity.createIntent(
                    attachments,
                    position,
                    6
                )
            )
        }
        return true
    }

    override fun isAttachmentUploading(id: String?): Boolean =
        mAttachmentManager?.isAttachmentUploading(id) ?: false

    override fun onAttachmentChange() {
        notifyDataSetChanged()
    }

    protected open fun createAdapter() = ComposerAdapter(this, true)

    override fun createAttachmentManager(): EdmodoAttachmentManager? = activity.let { activity ->
        if (activity is BaseActivity<*>) {
            // Needs a `BaseActivity` host; any other activity, or none, yields a null manager.
            ClassroomAttachmentManager(
                activity, this,
                AttachmentManager.OnActivityResultTarget.FRAGMENT,
                this,
                true, this
            )
        } else {
            null
        }
    }

    // View type 0 at position 0 is the message body row.
    protected fun findMessageBodyViewHolder(recyclerView: RecyclerView?): MessageBodyViewHolder? =
        if (recyclerView != null && mAdapter.getItemViewType(0) == ComposerAdapter.TYPE_MESSAGE_BODY) {
            // The safe cast gives null when row 0 has no bound holder or it is of another type.
            recyclerView.findViewHolderForAdapterPosition(0) as? MessageBodyViewHolder
        } else {
            null
        }
}
