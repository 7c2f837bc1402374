/*
 * Picks and binds row views for a list of discover resources. Each item's source decides its view
 * type, the type decides which holder is created, and only video holders get bound. Spotlight
 * items get a VideoViewHolder wired to the adapter's listener; every other item falls back to
 * UnknownTypeViewHolder.
 */
package com.edmodo.app.page.discover.video

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.discover.BaseCategoryAdapter
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

@Deprecated("If Discover v2 is available, this can be deleted")
class VideoCategoryAdapter(listener: DiscoverResourceViewHolderListener?)
    : BaseCategoryAdapter<DiscoverSingleResource>(listener) {

    companion object {
        private const val TYPE_SPOTLIGHT = 2002
        private const val TYPE_UNKNOW = 2405
    }

    /**
     * A null item, or any source other than exactly "SPOTLIGHT", maps to the unknown type, so
     * unrecognised data still gets a holder.
     */
    override fun getItemViewType(position: Int, item: DiscoverSingleResource?): Int {
        return when {
            item?.source == "SPOTLIGHT" -> {
                TYPE_SPOTLIGHT
            }
            else -> TYPE_UNKNOW
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null

        when (viewType) {
            TYPE_SPOTLIGHT -> {
                viewHolder = VideoViewHolder.create(parent, mViewHolderListener)
                setItemViewWidth(viewHolder.itemView, 0.8f)
            }
            else -> {
                viewHolder = UnknownTypeViewHolder(parent)
            }
        }

        // Both branches assign viewHolder, so this non-null assertion cannot throw.
        return viewHolder!!
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // UnknownTypeViewHolder rows are left unbound.
        when (holder) {
            is VideoViewHolder -> holder.setItem(item)
        }
    }
}
