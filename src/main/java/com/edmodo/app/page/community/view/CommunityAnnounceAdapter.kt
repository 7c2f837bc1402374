/*
 * Lists announcements using AnnouncementDetailViewHolder, with every row created in
 * ANNOUNCEMENT_STREAM status and sharing the given callback. update lets a caller refresh one row
 * in place by matching its id.
 */
package com.edmodo.app.page.community.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.page.stream.list.views.AnnouncementDetailViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class CommunityAnnounceAdapter(
        adapterListener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?,
        private val announcementCallback: AnnouncementDetailViewHolder.AnnouncementCallback?) : BaseRecyclerAdapter<Announcement>(adapterListener) {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AnnouncementDetailViewHolder.create(parent, announcementCallback, BaseMessageViewStatus.ANNOUNCEMENT_STREAM)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val announce = getItem(position)
        // Null items and holders of any other type are left unbound.
        if (announce != null && holder is AnnouncementDetailViewHolder) {
            holder.setAnnouncement(announce)
        }
    }

    fun update(announcement: Announcement?) {
        announcement?.let { data ->
            val index = list.indexOfFirst { announce -> announce?.id == data.id }
            if (index >= 0) {
                update(index, data)
            }
        }
    }
}
