/*
 * Shows a header with the number of posts awaiting moderation and sends taps to the stream
 * callback. The click listener is set once at construction, and each bind only replaces the text.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.stream.MessageStreamCallback

class ModeratedPostsIndicatorViewHolder(itemView: View, callback: MessageStreamCallback?) : RecyclerView.ViewHolder(itemView) {

    companion object {
        @LayoutRes
        val LAYOUT_ID = R.layout.stream_pending_post_indicator_header_item
    }

    private val mTvPendingPost: TextView = itemView.findViewById(R.id.tvPendingPost)

    init {
        mTvPendingPost.setOnClickListener {
            callback?.onPendingPostHeaderClick()
        }
    }

    /**
     * The count both picks the plural form and fills in the number, so 1 gives the singular
     * wording.
     */
    fun setViews(count: Int) {
        mTvPendingPost.text = mTvPendingPost.resources
                .getQuantityString(R.plurals.x_pending_post, count, count)
    }
}
