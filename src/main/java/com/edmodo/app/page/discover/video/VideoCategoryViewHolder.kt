/*
 * Hosts a nested list of one discover category's videos. The base holder gets its adapter from the
 * overridden property, which here is a VideoCategoryAdapter that reports to this holder's
 * listener. setBody then hands that adapter the category's video list. Instances are made only
 * through create, which inflates LAYOUT_ID into the parent.
 */
package com.edmodo.app.page.discover.video

import android.view.View
import android.view.ViewGroup

import com.edmodo.app.model.datastructure.discover.DiscoverCategory
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover.HomeBaseViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

@Deprecated("If Discover v2 is available, this can be deleted")
class VideoCategoryViewHolder private constructor(
        itemView: View,
        listener: DiscoverResourceViewHolderListener)
    : HomeBaseViewHolder<DiscoverSingleResource>(itemView, listener) {

    companion object {
        fun create(parent: ViewGroup,
                   listener: DiscoverResourceViewHolderListener
        ): VideoCategoryViewHolder {
            return VideoCategoryViewHolder(
                    ViewUtil.inflateView(LAYOUT_ID, parent), listener)
        }
    }

    // Each read builds a new VideoCategoryAdapter that reports clicks to this holder's listener.
    override val adapter: BaseRecyclerAdapter<DiscoverSingleResource>
        get() = VideoCategoryAdapter(mViewHolderListener)

    override fun setBody(discoverCategory: DiscoverCategory?) {
        val list = discoverCategory?.videos
        // A null category or a null videos list sets the adapter's list to null. When mAdapter
        // itself is null, nothing is assigned.
        mAdapter?.list = list
    }
}
