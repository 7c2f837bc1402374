/*
 * Shows events as rows inflated from event_list_item and filled by
 * CommunityEventViewHolder.setData, with one holder type for all rows.
 */
package com.edmodo.app.page.community.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class EventsAdapter : BaseRecyclerAdapter<Event>() {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CommunityEventViewHolder(ViewUtil.inflateView(R.layout.event_list_item, parent))
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = getItem(position)
        // A null item skips binding, so a recycled holder keeps whatever it showed before.
        if (event != null) {
            (holder as CommunityEventViewHolder).setData(event)
        }
    }
}
