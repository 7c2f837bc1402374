/*
 * Lists ChatResource items, with each row showing the item's attachment through a
 * ChatResourceItemViewHolder.
 */
package com.edmodo.app.page.chat.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.chat.ChatResource
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * Adapter that lists the attachments of [ChatResource] items.
 */
class ChatResourcesAdapter : BaseRecyclerAdapter<ChatResource>() {

    /**
     * Every view type inflates the same resource_list_item layout into the parent.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ChatResourceItemViewHolder(
            ViewUtil.inflateView(
                    ChatResourceItemViewHolder.LAYOUT_ID,
                    parent))

    /**
     * A null item or null attachment reaches setResourceItem as null, which hides the row.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as ChatResourceItemViewHolder).setResourceItem(item?.attachment)
    }
}
