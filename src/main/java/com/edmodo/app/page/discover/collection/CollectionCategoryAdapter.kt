/*
 * Adapter for the horizontal row of collection cards inside a Discover category. It creates
 * CollectionViewHolder items and binds each one to its DiscoverCollection.
 */
package com.edmodo.app.page.discover.collection

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.page.discover.BaseCategoryAdapter
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

@Deprecated(message = "If Discover v2 is available, this can be deleted")
class CollectionCategoryAdapter<T : DiscoverCollection>(listener: DiscoverResourceViewHolderListener?)
    : BaseCategoryAdapter<T>(listener) {

    /**
     * The width fraction comes from listSize at the moment the holder is created: with three items
     * each card gets 0.9, and with one item it gets 1. Binding does not change the width again.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = CollectionViewHolder.create(parent, mViewHolderListener)
        setItemViewWidth(viewHolder.itemView, if (listSize > 1) 0.9f else 1f)
        return viewHolder
    }

    override fun onBindItemViewHolder(
            viewHolder: RecyclerView.ViewHolder, position: Int) {
        val discoverCollection: T = getItem(position) as T
        if (viewHolder is CollectionViewHolder) {
            viewHolder.setItem(discoverCollection)
        }
    }
}
