/*
 * Binds a list of flag reasons to rows inflated from a view-binding layout, each wrapped in a
 * FlagReasonSelectViewHolder that reports row taps to the listener given to the adapter.
 */
package com.edmodo.app.page.discover2.detail.resource.flag

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ListItemDiscoverResourceFlagReasonBinding
import com.edmodo.app.model.datastructure.flag.FlagReason
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class FlagReasonSelectAdapter(
    private val mOnItemClickListener: FlagReasonSelectViewHolder.OnItemClickViewHolderListener?
) : BaseRecyclerAdapter<FlagReason>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        val binding: ListItemDiscoverResourceFlagReasonBinding = ListItemDiscoverResourceFlagReasonBinding
            .inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return FlagReasonSelectViewHolder(
            binding,
            mOnItemClickListener
        )
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only holders of this type are bound; the position goes along so the holder can report
        // which row was tapped, and setItem accepts a null item, then only recording the position.
        if (holder is FlagReasonSelectViewHolder)
            holder.setItem(position, getItem(position))
    }
}
