/*
 * Extends NoteViewHolder to show a post that awaits moderation, with moderation backgrounds, the
 * usual footer hidden, and Approve and Decline buttons added. setItem renders the message through
 * the inherited path, sets the type label, and then wires both buttons to the
 * OnModeratedPostsOprListener with the bound item and position.
 */
package com.edmodo.app.page.group.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.moderated.ModeratedPosts
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.views.NoteViewHolder

/**
 * A class for represent a message item in Moderated Posts
 */
class GroupModeratedPostsMessageViewHolder(
    view: View,
    callback: MessageCallback?,
    viewStatus: Int
) : NoteViewHolder(view, callback, viewStatus) {
    companion object {
        val MESSAGE_LAYOUT_ID = R.layout.moderated_posts_message_item
    }

    private var mOprListener: GroupModeratedPostAdapter.OnModeratedPostsOprListener? = null
    private var mModeratedPosts: ModeratedPosts? = null
    private val mTvTypeName: TextView
    private val mBtnDecline: Button
    private val mBtnApprove: Button

    init {
        // The inherited note footer is hidden, and the Approve and Decline buttons take its place
        // as this row's actions.
        mFooterViewHolder.getRootView().visibility = View.GONE

        mHeaderViewHolder.getRootView().setBackgroundResource(R.drawable.bg_moderated_posts_item_header)

        mBodyViewHolder?.getRootView()?.setBackgroundResource(R.drawable.bg_moderated_posts_item_content)

        mAttachmentsViewHolder?.getRootView()?.setBackgroundResource(R.drawable.bg_moderated_posts_item_content)

        mTvTypeName = view.findViewById(R.id.tvTypeName)
        mBtnDecline = view.findViewById(R.id.btnDecline)
        mBtnApprove = view.findViewById(R.id.btnApprove)
    }

    fun setItem(
        moderatedPosts: ModeratedPosts,
        oprListener: GroupModeratedPostAdapter.OnModeratedPostsOprListener?,
        position: Int
    ) {
        mModeratedPosts = moderatedPosts
        if (moderatedPosts.item is Message) {
            // Calls the inherited setItem(Message?) overload to render the note; a non-Message
            // item skips it, so only the label and buttons are updated.
            setItem(moderatedPosts.item as Message?)
        }
        mTvTypeName.setText(R.string.moderated_posts_item_new_post)

        mOprListener = oprListener
        // The listeners are replaced on every bind; they read mModeratedPosts when tapped, so a
        // recycled holder reports its latest item, while position stays fixed at the value from
        // bind time.
        mBtnApprove.setOnClickListener {
            mOprListener?.onClickApprove(mModeratedPosts, position)
        }
        mBtnDecline.setOnClickListener {
            mOprListener?.onClickDecline(mModeratedPosts, position)
        }
    }
}
