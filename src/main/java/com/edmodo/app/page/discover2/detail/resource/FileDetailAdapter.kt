/*
 * Builds and binds the rows of the file resource detail list, with the same split as the other
 * detail adapters. The detail header type becomes a FileDetailHeaderViewHolder, and other types go
 * to BaseDetailAdapter. Binding pushes data only into header rows that hold a
 * DiscoverSingleResource.
 */
package com.edmodo.app.page.discover2.detail.resource

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.ListItemDiscoverFileDetailHeaderBinding
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.page.discover.DiscoverResourceViewHolderListener

class FileDetailAdapter(private val mViewHolderListener: DiscoverResourceViewHolderListener) :
    BaseDetailAdapter<DiscoverSingleResource?>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER_DETAIL) {
            // The binding's static inflate is looked up by name
            val binding = ListItemDiscoverFileDetailHeaderBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as ListItemDiscoverFileDetailHeaderBinding
            viewHolder = FileDetailHeaderViewHolder(binding, mViewHolderListener)
        } else {
            // The flag banner and unknown types are created by the base adapter.
            viewHolder = super.onCreateItemViewHolder(parent, viewType)
        }
        return viewHolder
    }

    /**
     * A position whose item is not a DiscoverSingleResource, or whose holder is of another type,
     * is skipped without binding.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getRealItem(position)
        if ((item is DiscoverSingleResource) && holder is FileDetailHeaderViewHolder) {
            holder.setItem(item)
        }
    }
}
