/*
 * Shows Google Drive library items as RecyclerView rows: each row is inflated from the library
 * item layout and wrapped in a LibraryItemViewHolder that reports to the given listener. Binding
 * looks up the item at the position and hands it to that holder.
 */
package com.edmodo.app.page.library.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.LibraryItemBinding
import com.edmodo.app.model.datastructure.library.GoogleDriveLibraryItem
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * The adapter for [GoogleDriveLibraryItem]s.
 */
class GoogleDriveLibraryItemsAdapter(
        callback: BaseRecyclerAdapter.BaseRecyclerAdapterListener?,
        private val mListener: LibraryItemViewHolder.LibraryItemViewHolderListener) : BaseRecyclerAdapter<GoogleDriveLibraryItem>(callback) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false leaves attaching the row view to RecyclerView.
        val itemView = LibraryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LibraryItemViewHolder(itemView, mListener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // When getItem returns null, the holder is left as it was.
        if (item != null) {
            (holder as LibraryItemViewHolder).init(item)
        }
    }
}
