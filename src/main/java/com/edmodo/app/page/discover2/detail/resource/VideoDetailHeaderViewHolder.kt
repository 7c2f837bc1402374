/*
 * Binds the detail header of a video resource by splitting one inflated row among four section
 * holders for description, source, type and category, each built over the same itemView. The
 * companion create inflates the video header layout, and setItem then fills the sections in order.
 * The source section either shows the item's own data or a fixed label, depending on where the
 * item came from.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.util.ViewUtil

class VideoDetailHeaderViewHolder private constructor(itemView: View,
                                                      listener: DiscoverResourceViewHolderListener)
    : RecyclerView.ViewHolder(itemView) {

    // ViewHolders
    private var mDescriptionViewHolder: ResourceDescriptionViewHolder? = ResourceDescriptionViewHolder(itemView)
    private var mSourceViewHolder: ResourceSourceViewHolder? = ResourceSourceViewHolder(itemView)
    private var mTypeViewHolder: ResourceTypeViewHolder? = ResourceTypeViewHolder(itemView)
    private var mCategoryViewHolder: ResourceCategoryViewHolder? = ResourceCategoryViewHolder(itemView)

    companion object {
        fun create(parent: ViewGroup, listener: DiscoverResourceViewHolderListener): VideoDetailHeaderViewHolder {
            return VideoDetailHeaderViewHolder(
                    ViewUtil.inflateView(R.layout.list_item_discover_video_detail_header, parent),
                    listener)
        }
    }


    /**
     * Adapter setter
     */

    fun setItem(item: DiscoverSingleResource?) {
        // A null item returns before any section is touched, so the views keep whatever they
        // showed before.
        if (item == null) return

        mDescriptionViewHolder?.setItem(item)

        // Recommended items and items without a creator get the fixed "shared by" label with the
        // collection icon, since there is no creator data to show for them.
        if ("RECOMMENDATION" == item.source
                || item.creator == null) {
            mSourceViewHolder?.setItem(R.string.shared_by, R.drawable.ic_svg_collection_black, R.string.teachers_on_edmodo)
        } else {
            mSourceViewHolder?.setItem(item)
        }

        // The type row does not depend on the item: it always shows the file icon with the video
        // label.
        mTypeViewHolder?.setItem(R.drawable.ic_svg_file, R.string.video)
        mCategoryViewHolder?.setItem(item)
    }

}
