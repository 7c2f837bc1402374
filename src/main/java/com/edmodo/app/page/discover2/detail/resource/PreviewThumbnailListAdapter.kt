/*
 * Feeds a resource's preview images into a RecyclerView. Each item is an ImageUrl bound into a
 * PreviewThumbnailViewHolder, which carries the shared listener.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover2.detail.resource.ResourcePreviewThumbnailListViewHolder.PreviewThumbnailListener
import com.edmodo.app.page.discover2.detail.resource.ResourcePreviewThumbnailListViewHolder.PreviewThumbnailViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * The row of a resource's preview images; a tap on one goes to the listener.
 */
class PreviewThumbnailListAdapter(private val mListener: PreviewThumbnailListener) :
    BaseRecyclerAdapter<DiscoverSingleResource.ImageUrl>() {

    /**
     * Every view type gets the same thumbnail holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PreviewThumbnailViewHolder.create(parent, mListener)

    /**
     * With safe casts, a foreign holder is skipped and a non-ImageUrl item is bound as null,
     * instead of throwing.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PreviewThumbnailViewHolder)?.setItem(getRealItem(position) as? DiscoverSingleResource.ImageUrl)
    }
}
