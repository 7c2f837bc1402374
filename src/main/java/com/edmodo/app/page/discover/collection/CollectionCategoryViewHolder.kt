/*
 * Category row whose horizontal list holds collections. It gives the base holder a
 * CollectionCategoryAdapter and fills it from the category's collections on each bind.
 */
package com.edmodo.app.page.discover.collection

import android.view.View
import android.view.ViewGroup
import com.edmodo.app.model.datastructure.discover.DiscoverCategory
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener
import com.edmodo.app.page.discover.HomeBaseViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

@Deprecated(message = "If Discover v2 is available, this can be deleted")
class CollectionCategoryViewHolder private constructor(itemView: View,
                                                         listener: DiscoverResourceViewHolderListener?)
    : HomeBaseViewHolder<DiscoverCollection>(itemView, listener) {

    /**
     * A new adapter is built on every access. The base constructor reads this once and keeps that
     * instance in mAdapter, which is why setBody uses mAdapter.
     */
    override val adapter: BaseRecyclerAdapter<DiscoverCollection>?
        get() = CollectionCategoryAdapter<DiscoverCollection>(mViewHolderListener)

    override fun setBody(discoverCategory: DiscoverCategory?) {
        if (mAdapter != null) {
            // A null category passes a null list to setList.
            mAdapter!!.setList(discoverCategory?.collections)
        }
    }

    companion object {

        fun create(parent: ViewGroup,
                   listener: DiscoverResourceViewHolderListener): CollectionCategoryViewHolder {
            return CollectionCategoryViewHolder(
                    ViewUtil.inflateView(HomeBaseViewHolder.LAYOUT_ID, parent), listener)
        }
    }
}
