/*
 * Shows OneDrive library items in a RecyclerView with a single kind of row. Every view type gets a
 * LibraryItemViewHolder bound to the shared listener, and the callback is passed on to the base
 * adapter.
 */
package com.edmodo.app.page.library.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.LibraryItemBinding
import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class OneDriveLibraryItemsAdapter(callback: BaseRecyclerAdapter.BaseRecyclerAdapterListener?,
                                  private val mListener: LibraryItemViewHolder.LibraryItemViewHolderListener) :
    BaseRecyclerAdapter<OneDriveLibraryItem>(callback) {
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LibraryItemViewHolder(
            LibraryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), mListener
        )
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // A null item at a position leaves the holder as it was last bound instead of failing.
        if (null != item) {
            (holder as LibraryItemViewHolder).init(item)
        }
    }
}
