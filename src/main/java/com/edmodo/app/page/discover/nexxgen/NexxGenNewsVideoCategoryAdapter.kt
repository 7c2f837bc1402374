/*
 * Binds Message items to NexxGenNewsVideoViewHolder cards. Every card receives the single
 * publisher that the owning category holder stores here.
 */
package com.edmodo.app.page.discover.nexxgen

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.discover.DiscoverResource
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.discover.BaseCategoryAdapter
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

@Deprecated("If Discover v2 is available, this can be deleted")
class NexxGenNewsVideoCategoryAdapter(listener: DiscoverResourceViewHolderListener?)
    : BaseCategoryAdapter<Message>(listener) {
    /**
     * Shared by all bound items. It is null until setPublisher is called and is passed on as null
     * in that case.
     */
    private var mPublisher: DiscoverResource.Publisher? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        val viewHolder = NexxGenNewsVideoViewHolder.create(parent, mViewHolderListener)
        // Every created card gets the same 0.8f factor from the base class's width helper.
        setItemViewWidth(viewHolder.itemView, 0.8f)
        return viewHolder
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (viewHolder as NexxGenNewsVideoViewHolder).setItem(mPublisher, item)
    }

    /**
     * Only stores the value and does not notify the adapter, so cards already bound keep the old
     * publisher until they are rebound.
     */
    fun setPublisher(publisher: DiscoverResource.Publisher?) {
        mPublisher = publisher
    }
}
