/*
 * Shows a resource's preview images as a horizontal strip of thumbnails and reports taps on them.
 * The outer holder owns one adapter, built from the listener and attached to its nested
 * RecyclerView once in init. setItem marks the first image as selected and hands the list to that
 * adapter. Each thumbnail is drawn by the nested PreviewThumbnailViewHolder, which loads the
 * image, outlines it when selected and forwards clicks with its model to the same listener.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.ImageUtil

class ResourcePreviewThumbnailListViewHolder(
    itemView: View,
    mListener: PreviewThumbnailListener
) : RecyclerView.ViewHolder(itemView) {

    private var mAdapter: BaseRecyclerAdapter<DiscoverSingleResource.ImageUrl> =
        PreviewThumbnailListAdapter(mListener)

    private val mRecyclerView: RecyclerView? = itemView.findViewById(R.id.rvPreviewThumbnail)

    init {
        mRecyclerView?.layoutManager =
            LinearLayoutManager(mRecyclerView?.context, LinearLayoutManager.HORIZONTAL, false)
        // With no item animator, list updates are applied without RecyclerView's change
        // animations.
        mRecyclerView?.itemAnimator = null
        mAdapter.showHeaderPlaceholder()
        mRecyclerView?.adapter = mAdapter
    }

    fun setItem(imageUrls: List<DiscoverSingleResource.ImageUrl>?) {
        // Only the first entry is flagged, and the flag is written onto the caller's own objects;
        // flags on the other entries are left as they were.
        if (imageUrls?.isNotEmpty() == true) {
            // set the first preview image as selected image
            imageUrls[0]?.isSelected = true
        }
        mAdapter.setList(imageUrls)
    }

    interface PreviewThumbnailListener {

        fun onThumbnailClick(imageUrl: DiscoverSingleResource.ImageUrl)

    }

    /**
     * The constructor is private, so holders are built only through create, which inflates the
     * thumbnail layout and requires a non-null listener.
     */
    class PreviewThumbnailViewHolder private constructor(
        itemView: View,
        private val mListener: PreviewThumbnailListener?
    ) : RecyclerView.ViewHolder(itemView) {

        private val mIvPreviewThumbnail: ImageView? = itemView.findViewById(R.id.ivResourcePreviewThumbnail)

        fun setItem(collectionResource: DiscoverSingleResource.ImageUrl?) {
            val imageUrl: String? = collectionResource?.url
            mIvPreviewThumbnail?.let {
                ImageUtil.loadImage(
                    it.context,
                    imageUrl,
                    R.drawable.default_image_preview_gray,
                    ImageView.ScaleType.CENTER_CROP,
                    it
                )
            }
            collectionResource?.let {
                mIvPreviewThumbnail?.setOnClickListener { _ -> mListener?.onThumbnailClick(it) }
                // A background resource of 0 removes the background, so only the selected
                // thumbnail gets the highlight frame.
                mIvPreviewThumbnail?.setBackgroundResource(
                    if (it.isSelected) R.drawable.btn_bg_thumbnail_selected else 0
                )
            }
        }

        companion object {

            fun create(parent: ViewGroup, listener: PreviewThumbnailListener): PreviewThumbnailViewHolder {
                return PreviewThumbnailViewHolder(
                    ViewUtil.inflateView(R.layout.list_item_discover_resource_preview_thumbnail, parent),
                    listener
                )
            }

        }

    }

}
