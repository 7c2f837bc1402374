/*
 * Shows a list of OptionItem rows. Each row uses a GroupRadioViewHolder built from an inflated
 * GroupRadioItemBinding, and all holders share the one click listener passed to the adapter.
 */
package com.edmodo.app.page.todo.event

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.GroupRadioItemBinding
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class GroupRadioAdapter(
    private var listener: GroupRadioViewHolder.OnItemClickViewHolderListener?
) : BaseRecyclerAdapter<OptionItem>() {

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToParent is false because the RecyclerView adds the item view to the parent
        // itself.
        val binding = GroupRadioItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GroupRadioViewHolder(binding, listener)
    }

    /**
     * Only GroupRadioViewHolder instances are bound, and each receives both the position and the
     * item at that position.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GroupRadioViewHolder -> {
                holder.setItem(position, getItem(position))
            }
        }
    }
}
