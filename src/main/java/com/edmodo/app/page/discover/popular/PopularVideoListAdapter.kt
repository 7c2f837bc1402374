/*
 * Lists video resources on top of BaseDetailAdapter. It builds one of three row holders from the
 * view type: a detail header, a flag-reason banner, or a video card. Only the header and the card
 * receive a DiscoverSingleResource when bound. Item clicks and save/share actions from the header
 * and the cards go to the single listener passed in.
 */
package com.edmodo.app.page.discover.popular

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemDiscoverResourceFlagBannerBinding
import com.edmodo.androidlibrary.databinding.ListItemPopularVideoBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover2.detail.resource.BaseDetailAdapter
import com.edmodo.app.page.discover2.detail.resource.VideoDetailHeaderViewHolder
import com.edmodo.app.page.discover2.detail.resource.flag.FlagReasonBannerViewHolder

@Deprecated("If Discover v2 is available, this can be deleted")
class PopularVideoListAdapter(
    private val mViewHolderListener: DiscoverResourceViewHolderListener
) : BaseDetailAdapter<DiscoverSingleResource>() {

    /**
     * Any view type other than the two header constants becomes a video card. Both the header and
     * the card get the same listener, so their events end up in one place.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            // Header view type
            BaseDetailAdapter.TYPE_HEADER_DETAIL ->
                viewHolder = VideoDetailHeaderViewHolder.create(parent, mViewHolderListener)
            // Flag reason banner view type
            BaseDetailAdapter.TYPE_HEADER_FLAG_BANNER ->
                viewHolder = FlagReasonBannerViewHolder(ListItemDiscoverResourceFlagBannerBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false))
            else -> {
                viewHolder = PopularVideoViewHolder(ListItemPopularVideoBinding.inflate(
                    LayoutInflater.from(parent.context),
                            parent, false), mViewHolderListener).apply {
                    // Sizing happens once, when the holder is created. Recycled cards keep their
                    // width and margins, and onBindItemViewHolder never has to touch layout.
                    setItemViewSize(itemView)
                }
            }
        }
        return viewHolder
    }

    /**
     * Forces the card to full width and, when the params come from RecyclerView, adds
     * guide_spacing_20 on the left/right and start/end and guide_spacing_10 on the top/bottom. The
     * params come from inflating with the parent and attachToRoot false. If a view had no params,
     * the !! would throw.
     */
    private fun setItemViewSize(itemView: View) {
        var layoutParams: ViewGroup.LayoutParams? = itemView.getLayoutParams()
        layoutParams!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        if (layoutParams is RecyclerView.LayoutParams) {
            val defaultPadding = itemView.resources.getDimensionPixelSize(R.dimen.guide_spacing_20)
            val verticalMargin = itemView.resources.getDimensionPixelSize(R.dimen.guide_spacing_10)
            layoutParams.setMargins(defaultPadding, verticalMargin, defaultPadding, verticalMargin)
            // Start and end are set as well as left and right, so layout-direction-relative
            // margins match the absolute ones.
            layoutParams.marginStart = defaultPadding
            layoutParams.marginEnd = defaultPadding
        }
        // Setting the params again makes the view lay itself out with the new width and margins.
        itemView.setLayoutParams(layoutParams)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getRealItem maps the adapter position to an item. Positions whose item is missing or not
        // a DiscoverSingleResource are left unbound.
        val resource = getRealItem(position) as? DiscoverSingleResource ?: return

        // Flag banner holders are never bound here, so they show only what they were given at
        // creation.
        if (holder is VideoDetailHeaderViewHolder) {
            holder.setItem(resource)
        } else if (holder is PopularVideoViewHolder) {
            holder.setItem(resource)
        }
    }
}
