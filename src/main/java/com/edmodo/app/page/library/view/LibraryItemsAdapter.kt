/*
 * Feeds library items into a RecyclerView with an optional storage-info header that callers add or
 * remove by its view type. getItemViewType, onCreateItemViewHolder and onBindItemViewHolder must
 * agree on the same type constants to pick and fill a holder. New items are placed after a leading
 * run of pinned rows rather than at the end.
 */
package com.edmodo.app.page.library.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.LibraryItemBinding
import com.edmodo.androidlibrary.databinding.LibraryStorageInfoItemBinding
import com.edmodo.app.model.datastructure.LibraryStorage
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class LibraryItemsAdapter(private val mListener: LibraryItemViewHolder.LibraryItemViewHolderListener?) :
    BaseRecyclerAdapter<EdmodoLibraryItem>() {

    /**
     * The item may be null; on bind it reaches LibraryStorageInfoViewHolder.setItem, which ignores
     * null.
     */
    fun showLibraryStorageInfoHeader(item: LibraryStorage?) {
        addHeaderItem(TYPE_STORAGE_INFO_HEADER, item)
    }

    fun hideLibraryStorageInfoHeader() {
        removeHeaderItem(TYPE_STORAGE_INFO_HEADER)
    }

    /**
     * Inserts the new item right after the leading items that stay on top of the list.
     */
    fun addNewLibraryItem(item: EdmodoLibraryItem?) {
        // Null items and items of the unknown type are dropped, so nothing is added.
        if (item != null && item.typeInt != EdmodoLibraryItem.TYPE_INT_UNKNOWN) {
            if (listSize != 0) {
                val list = list
                var index = 0

                // The loop stops at the first row that is not pinned, and index ends one past the
                // last pinned row. Pinned rows are upload items, types 0 and 9, and type 7 rows
                // whose attached item is a library item of type 0. Example: rows upload, 0, 9, 3
                // give index 3, so the new item goes before the type 3 row.
                for (i in 0 until listSize) {
                    val listItem = list[i]
                    /* Keep the upload item on the top of list. */
                    if (!listItem.isUploadItem) {
                        when (listItem.typeInt) {
                            0, 9 -> {}
                            7 -> {
                                val attached = listItem.item
                                if (attached !is EdmodoLibraryItem || attached.typeInt != 0) {
                                    break
                                }
                            }

                            else -> break
                        }
                    }

                    index = i + 1
                }

                add(index, item)
            } else {
                add(item)
            }
        }
    }

    override fun getItemViewType(position: Int, libraryItem: EdmodoLibraryItem?): Int {
        val nonEmptyViewType = libraryItem?.typeInt

        // A null item or the unknown type maps to TYPE_UNKNOWN, which binds nothing; every other
        // item uses the base normal type.
        return if (nonEmptyViewType == null || nonEmptyViewType == EdmodoLibraryItem.TYPE_INT_UNKNOWN) {
            TYPE_UNKNOWN
        } else {
            BaseRecyclerAdapter.TYPE_NORMAL
        }
    }
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_STORAGE_INFO_HEADER -> {
                LibraryStorageInfoViewHolder(
                    LibraryStorageInfoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            }

            TYPE_UNKNOWN -> {
                UnknownTypeViewHolder(parent)
            }

            else -> {
                LibraryItemViewHolder(
                    LibraryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), mListener
                )
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_STORAGE_INFO_HEADER -> {
                // The safe cast turns anything that is not a LibraryStorage into null, which
                // setItem ignores.
                val item = getRealItem(position)
                val libraryStorage = item as? LibraryStorage
                (holder as LibraryStorageInfoViewHolder).setItem(libraryStorage)
            }

            TYPE_UNKNOWN -> Unit
            else -> getItem(position)?.let { (holder as LibraryItemViewHolder).init(it) }
        }
    }

    companion object {
        /**
         * These must differ from each other and from BaseRecyclerAdapter.TYPE_NORMAL, since the
         * view type picks the holder.
         */
        private const val TYPE_STORAGE_INFO_HEADER = 2002
        private const val TYPE_UNKNOWN = 2405
    }
}
