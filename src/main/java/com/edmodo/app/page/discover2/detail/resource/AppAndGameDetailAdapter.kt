/*
 * Builds and binds the rows of the app-and-game resource detail list. The detail header type gets
 * a header view holder wired to the listener passed in here, and every other view type is handed
 * to BaseDetailAdapter. Binding fills only header holders, and only when the row's item is a
 * DiscoverSingleResource.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.ListItemDiscoverAppAndGameDetailHeaderBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

class AppAndGameDetailAdapter(private val mViewHolderListener: DiscoverResourceViewHolderListener) :
    BaseDetailAdapter<DiscoverSingleResource?>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER_DETAIL) {
            // The binding's static inflate is looked up by name
            val binding = ListItemDiscoverAppAndGameDetailHeaderBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as ListItemDiscoverAppAndGameDetailHeaderBinding
            viewHolder = AppAndGameDetailHeaderViewHolder(binding, mViewHolderListener)
        } else {
            // Types other than the detail header, such as the flag banner, are created by the base
            // adapter.
            viewHolder = super.onCreateItemViewHolder(parent, viewType)
        }
        return viewHolder
    }

    /**
     * Rows whose item or holder does not match, for example a flag banner row, are left unbound by
     * this override.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getRealItem(position)
        if ((item is DiscoverSingleResource) && holder is AppAndGameDetailHeaderViewHolder) {
            holder.setItem(item)
        }
    }
}
