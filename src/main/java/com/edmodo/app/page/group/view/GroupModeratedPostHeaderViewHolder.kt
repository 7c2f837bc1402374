/*
 * Shows the moderated-posts header line, filling its format string with either the class label or
 * the group label.
 */
package com.edmodo.app.page.group.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

/**
 * 'Moderated posts' header
 */
class GroupModeratedPostHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        val LAYOUT_ID = R.layout.group_moderated_posts_header_item
    }

    /**
     * The field is nullable, so with a layout that lacks tvHeader, setPostHeader has nothing to
     * set.
     */
    private val mTvHeader: TextView? = view.findViewById(R.id.tvHeader)

    fun setPostHeader(isClass: Boolean) {
        mTvHeader?.text = itemView.context.getString(
            R.string.moderated_post_new_header_content,
            if (isClass) itemView.context.getString(R.string.label_class) else itemView.context.getString(R.string.label_group)
        )
    }
}
