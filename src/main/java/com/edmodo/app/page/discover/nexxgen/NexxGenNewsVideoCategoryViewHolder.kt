/*
 * Fills the category's adapter from the first resource of a discover category. That resource's
 * videos become the list, and its publisher goes to NexxGenNewsVideoCategoryAdapter. Instances are
 * built only through create, which inflates the shared HomeBaseViewHolder layout.
 */
package com.edmodo.app.page.discover.nexxgen

import android.view.View
import android.view.ViewGroup

import com.edmodo.app.model.datastructure.discover.DiscoverCategory
import com.edmodo.app.model.datastructure.discover.DiscoverResource
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover.HomeBaseViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

@Deprecated("If Discover v2 is available, this can be deleted")
class NexxGenNewsVideoCategoryViewHolder private constructor(itemView: View,
                                                             listener: DiscoverResourceViewHolderListener)
    : HomeBaseViewHolder<Message>(itemView, listener) {

    /**
     * Nothing changes in any of these cases: the category is null, the resource list is null or
     * empty, or the first resource has no content. Resources after the first are ignored.
     */
    override fun setBody(discoverCategory: DiscoverCategory?) {
        val resources: List<DiscoverResource>? = discoverCategory?.getResources()
        if (!resources.isNullOrEmpty()) {
            val resource: DiscoverResource? = resources!!.get(0)
            if (resource?.content != null) {
                val adapter: NexxGenNewsVideoCategoryAdapter? =
                    mAdapter as? NexxGenNewsVideoCategoryAdapter
                // The videos are set on whatever adapter mAdapter holds. The publisher below is
                // set only when mAdapter is the video adapter, and only after the list.
                mAdapter?.setList(resource.content!!.getVideos())

                if (mAdapter is NexxGenNewsVideoCategoryAdapter) {
                    adapter?.setPublisher(resource.publisher)
                }
            }
        }
    }

    /**
     * Each read constructs a new adapter instance, so anything that needs the same adapter must
     * keep the reference.
     */
    override val adapter: BaseRecyclerAdapter<Message>
        get() = NexxGenNewsVideoCategoryAdapter(mViewHolderListener)

    /**
     * The view-all button is always enabled for this category type.
     */
    override val isEnableViewAllBtn: Boolean
        get() = true

    companion object {
        /**
         * The private constructor makes this the only way to build the holder.
         */
        fun create(parent: ViewGroup, listener: DiscoverResourceViewHolderListener)
                : NexxGenNewsVideoCategoryViewHolder {
            return NexxGenNewsVideoCategoryViewHolder(
                ViewUtil.inflateView(HomeBaseViewHolder.LAYOUT_ID, parent),
                listener
            )
        }
    }
}
