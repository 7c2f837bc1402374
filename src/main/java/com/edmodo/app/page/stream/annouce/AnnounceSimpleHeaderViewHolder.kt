/*
 * Shows the header of an announcement section in the stream. It picks the title from the header
 * type, shows an arrow for the collapsed state and passes clicks to an AnnounceListener. Both the
 * arrow and the title ask for the opposite collapse state, and the see-all button reports the
 * header type. The holder never changes its own state, so the view only changes when setData runs
 * again with new values.
 */
package com.edmodo.app.page.stream.annouce

import android.view.View

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AnnounceSimpleHeaderViewBinding
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.library.ui.adapter.BaseViewHolder

/**
 *
 * Holder for display announce header and "see all" button
 *
 */
class AnnounceSimpleHeaderViewHolder(override val binding: AnnounceSimpleHeaderViewBinding) : BaseViewHolder(binding) {
    interface AnnounceListener : AnnounceSimpleItemViewHolder.AnnounceItemListener {
        fun onAnnounceCollapseChange(headerType: Int, isCollapsed: Boolean)
        fun onAnnounceSeeAllClick(headerType: Int)
    }

    private var listener: AnnounceListener? = null
    private var headerType = 0
    private var isCollapsed = false

    fun setData(headerType: Int, isCollapsed: Boolean, listener: AnnounceListener?) {
        this.listener = listener
        this.headerType = headerType
        this.isCollapsed = isCollapsed
        binding.announcementCollapse.setOnClickListener {
            // The lambda captures the isCollapsed parameter, not the field. It sends the inverted
            // value and leaves the view as it is.
            listener?.onAnnounceCollapseChange(headerType, !isCollapsed)
        }
        binding.tvAnnounceHeader.setOnClickListener {
            listener?.onAnnounceCollapseChange(headerType, !isCollapsed)
        }

        // Any type other than district or school, for example 0, falls back to the generic
        // announcement title.
        val headerTextResId = when (headerType) {
            StreamAdapter.TYPE_HEADER_ANNOUNCEMENT_DISTRICT -> R.string.announce_type_district
            StreamAdapter.TYPE_HEADER_ANNOUNCEMENT_SCHOOL -> R.string.announce_type_school
            else -> R.string.announce_announcement
        }
        binding.tvAnnounceHeader.setText(headerTextResId)

        binding.tvAnnounceSeeAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reads the headerType field when the click happens. setData has just set it to
                // the same value as the parameter.
                listener?.onAnnounceSeeAllClick(this@AnnounceSimpleHeaderViewHolder.headerType)
            }
        })
        // A collapsed section shows a down arrow and an expanded one shows an up arrow.
        if (isCollapsed) {
            binding.announcementCollapse.setImageResource(R.drawable.ic_svg_arrow_down_gray)
        } else {
            binding.announcementCollapse.setImageResource(R.drawable.ic_svg_arrow_up_gray)
        }
    }
}
