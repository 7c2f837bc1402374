/*
 * Wires the share button of a resource card. A click hands the item most recently passed to
 * setItem to the listener, and the button is visible only when the session user is a teacher.
 */
package com.edmodo.app.page.discover

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message

/**
 * view holder for the share button
 */
@Deprecated(message = "If Discover v2 is available, this can be deleted")
class BaseShareViewHolder(
        itemView: View,
        private val mViewHolderListener: ShareViewHolderListener?
) : RecyclerView.ViewHolder(itemView) {

    private var mTvShare: TextView? = null

    /**
     * Stays null until setItem is called, so an early click reports null.
     */
    private var mAttachable: Attachable? = null

    init {
        mTvShare = itemView.findViewById(R.id.tvShare)
        mTvShare?.setOnClickListener {
            // Reads mAttachable when the click happens, not when the listener is attached. After a
            // holder is rebound, the newest item is shared.
            mViewHolderListener?.onShareClick(mAttachable)
        }

        // share is only shown for teachers
        setShareVisible(Session.getCurrentUserType() == User.TYPE_TEACHER)
    }

    private fun setShareVisible(ifVisible: Boolean) {
        if (mTvShare != null) {
            mTvShare?.isVisible = ifVisible
        }
    }

    @Deprecated("use {@link #setItem(DiscoverSingleResource singleResource)}")
    fun setItem(message: Message) {
        mAttachable = message
    }

    fun setItem(singleResource: DiscoverSingleResource) {
        mAttachable = singleResource
    }

    interface ShareViewHolderListener {
        fun onShareClick(attachable: Attachable?)
    }
}
