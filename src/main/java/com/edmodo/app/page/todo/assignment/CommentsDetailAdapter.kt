/*
 * Shows a list of Reply items as comment rows, each bound to a ReplyViewHolder. The adapter is
 * also the holder's reply and media listener: avatar clicks, remote-file selection and the
 * intercept check go on to the CommentsDetailAdapterListener given in the constructor. Reply-icon,
 * options-menu, sub-reply, local-file and removal events are ignored here.
 */
package com.edmodo.app.page.todo.assignment

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.detail.views.ReplyViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class CommentsDetailAdapter(
    private val mCommentsDetailAdapterListener: CommentsDetailAdapterListener
) : BaseRecyclerAdapter<Reply>(), ReplyViewHolder.ReplyViewHolderListener,
    MediaItemViewHolder.MediaItemViewHolderListener {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = ViewUtil.inflateView(ReplyViewHolder.LAYOUT_ID, parent)
        // The same adapter instance is passed as both listeners, so every holder's clicks come
        // back to the overrides below.
        return ReplyViewHolder(view,  0,
            this /* replyViewHolderListener */,
            this /* mediaItemViewHolderListener */)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val reply = getItem(position)
        val replyViewHolder = holder as ReplyViewHolder
        // Only the row at the final position gets true for the last-item flag.
        replyViewHolder.setReply(reply, isLastItem(position), false, true)
    }

    override fun onReplyIconClick(reply: Reply?) {
        // no-op
    }

    override fun onReplyOptionsMenuClick(reply: Reply?) {
        // no-op
    }

    override fun onViewSubRepliesTextClick(reply: Reply?) {
        // no-op
    }

    /**
     * With false returned, no local file is ever shown as uploading in these rows.
     */
    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        // No implementation
        return false
    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        mCommentsDetailAdapterListener.onMediaItemSelected(position, file)
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
        // Not applicable
    }

    override fun onMediaItemRemoved(file: File?) {
        // Not applicable
    }

    override fun onMediaItemRemoved(localFile: LocalFile?) {
        // Not applicable
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        // The listener's answer is returned unchanged, so the holder can tell whether its normal
        // selection handling should run.
        return mCommentsDetailAdapterListener.onInterceptMediaItemSelected(position, attachments)
    }

    override fun onAvatarClick(user: User?) {
        mCommentsDetailAdapterListener.onAvatarClick(user)
    }

    private fun isLastItem(position: Int): Boolean {
        // With 5 items only position 4 counts as last; with 0 items the left side is -1, so no
        // position matches.
        return itemCount - 1 == position
    }

    interface CommentsDetailAdapterListener {

        fun onAvatarClick(user: User?)
        fun onMediaItemSelected(position: Int, file: File?)
        /**
         * Defaults to false, so a listener that does not override this never intercepts media
         * selection.
         */
        fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean = false
    }
}
