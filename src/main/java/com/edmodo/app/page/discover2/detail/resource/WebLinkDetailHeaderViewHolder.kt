/*
 * Binds the detail header of a web-link resource. One inflated row is shared by five section
 * holders: thumbnail, description, source, type and category. The companion create inflates the
 * web-link header layout, and setItem fills each section from the same item. Unlike the video
 * header, it has no fallback label for the source section.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.util.ViewUtil

class WebLinkDetailHeaderViewHolder private constructor(itemView: View,
                                                        private val mViewHolderListener: DiscoverResourceViewHolderListener)
    : RecyclerView.ViewHolder(itemView) {

    // ViewHolders
    private val mThumbnailViewHolder = ResourceThumbnailViewHolder(itemView)
    private val mDescriptionViewHolder = ResourceDescriptionViewHolder(itemView)
    private val mSourceViewHolder = ResourceSourceViewHolder(itemView)
    private val mTypeViewHolder = ResourceTypeViewHolder(itemView)
    private val mCategoryViewHolder = ResourceCategoryViewHolder(itemView)

    companion object {
        fun create(parent: ViewGroup, listener: DiscoverResourceViewHolderListener): WebLinkDetailHeaderViewHolder {
            return WebLinkDetailHeaderViewHolder(
                    ViewUtil.inflateView(R.layout.list_item_discover_weblink_detail_header, parent),
                    listener)
        }
    }


    /**
     * Adapter setter
     */

    fun setItem(item: DiscoverSingleResource?) {
        // A null item leaves every section unchanged.
        if (item == null) return
        mThumbnailViewHolder.setItem(item.thumbnailUrl)
        mDescriptionViewHolder.setItem(item)
        // The source row always comes from the item, even for recommended items or items without a
        // creator.
        mSourceViewHolder.setItem(item)
        // The type row is fixed: it shows the link icon with the website label for every item.
        mTypeViewHolder.setItem(R.drawable.ic_svg_link, R.string.website)
        mCategoryViewHolder.setItem(item)
    }

}
