/*
 * Shows GIF categories as tiles in a RecyclerView. View creation picks a category holder or a
 * fallback holder by view type. Binding hands the item's background URL and name to the category
 * holder. When a listener was given, binding also attaches a click handler that reports that item.
 */
package com.edmodo.app.page.stream.composer.gif

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.app.model.datastructure.stream.multimedia.MultiMediaCategory
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class GifCategoryAdapter(private val gifCategorySelectedClickListener: OnGifCategorySelectedClickListener?) : BaseRecyclerAdapter<MultiMediaCategory>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only view type TYPE_NORMAL gets a category tile; any other type falls back to the
            // unknown-type holder.
            TYPE_NORMAL -> {
                GifCategoryViewHolder(ViewUtil.inflateView(GifCategoryViewHolder.LAYOUT_ID, parent))
            }
            else -> {
                UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GifCategoryViewHolder) {
            // The item can be null here, and then load receives null for both the URL and the
            // name.
            val multiMedia = getItem(position)
            holder.load(multiMedia?.backgroundUrl,multiMedia?.name);
            gifCategorySelectedClickListener?.let {
                // The handler is set again on every bind, so a recycled holder always reports the
                // item it was most recently bound to.
                holder.itemView.setOnClickListener{
                    // A null item is passed through unchanged, so the listener must handle null.
                    gifCategorySelectedClickListener.onGifCategorySelected(multiMedia);
                }
            }
        }
    }

    interface OnGifCategorySelectedClickListener {
        fun onGifCategorySelected(mediaCategory: MultiMediaCategory?);
    }

}
