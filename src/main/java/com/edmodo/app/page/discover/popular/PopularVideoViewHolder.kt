/*
 * Displays one resource as a card: a cover image with rounded top corners, a title, and a fixed
 * "popular video" label. The save and share controls are handled by a BottomSaveAndShareViewHolder
 * built on the same root view. The holder keeps the last bound resource, so the click listener,
 * set once at creation, always reports whichever resource is currently shown.
 */
package com.edmodo.app.page.discover.popular

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemPopularVideoBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.BottomSaveAndShareViewHolder
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil

@Deprecated("If Discover v2 is available, this can be deleted")
class PopularVideoViewHolder(
        override val binding: ListItemPopularVideoBinding,
        private val viewHolderListener: DiscoverResourceViewHolderListener?
) : BaseViewHolder(binding) {
    /**
     * Null until setItem is first called, and again after setItem(null). While it is null, tapping
     * the card does nothing.
     */
    private var discoverSingleResource: DiscoverSingleResource? = null
    /**
     * These getters read from the binding on each access rather than caching the views.
     */
    private val ivCover: ImageView
        get() = binding.ivCover
    private val tvTitle: TextView
        get() = binding.tvTitle

    private var mSaveAndShareViewHolder: BottomSaveAndShareViewHolder

    init {
        // Created once per holder and reused on every bind via setItem.
        mSaveAndShareViewHolder = BottomSaveAndShareViewHolder(binding.root, viewHolderListener)
        binding.tvName.setText(R.string.popular_video)
        // The field is read at click time rather than captured, so a recycled holder reports its
        // current resource.
        binding.root.setOnClickListener(View.OnClickListener {
            if (viewHolderListener != null && discoverSingleResource != null) {
                viewHolderListener.onItemClick(discoverSingleResource!!)
            }
        })
    }

    fun setItem(resource: DiscoverSingleResource?) {
        discoverSingleResource = resource
        // On null, the previous image, title and save/share state stay on screen; only the click
        // is disabled.
        if (discoverSingleResource == null) {
            return
        }
        ImageUtil.loadTopCornerImage(ivCover.context, discoverSingleResource!!.thumbnailUrl,
                R.drawable.default_image_top_corner_preview_gray, ivCover)
        tvTitle.setText(discoverSingleResource!!.title)
        mSaveAndShareViewHolder.setItem(discoverSingleResource!!)
    }
}
