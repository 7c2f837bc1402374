/*
 * Supplies the list for a web-link resource detail screen on top of BaseDetailAdapter. The header
 * view type gets a WebLinkDetailHeaderViewHolder that shares the adapter's listener, and every
 * other type is left to the base class.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

class WebLinkDetailAdapter(private val mViewHolderListener: DiscoverResourceViewHolderListener)
    : BaseDetailAdapter<DiscoverSingleResource>() {


    /**
     * RecyclerView.Adapter
     */

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER_DETAIL -> WebLinkDetailHeaderViewHolder.create(parent, mViewHolderListener)
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getRealItem maps the adapter position to the item itself, so despite its name this value
        // is a data object, not an index.
        val realPosition = getRealItem(position)
        // Only binds when the item is a DiscoverSingleResource and the holder is the header, so
        // other rows are not bound here.
        if (realPosition is DiscoverSingleResource) {
            if (holder is WebLinkDetailHeaderViewHolder) {
                holder.setItem(realPosition)
            }
        }
    }

}
