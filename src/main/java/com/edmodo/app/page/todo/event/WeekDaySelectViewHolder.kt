/*
 * Shows one weekday row and sends taps on either the whole row or its radio button to the
 * listener, tagged with the position from the latest setItem call.
 */
package com.edmodo.app.page.todo.event

import com.edmodo.androidlibrary.databinding.RemindParticipantsListItemBinding
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.library.ui.adapter.BaseViewHolder

class WeekDaySelectViewHolder(override val binding: RemindParticipantsListItemBinding, private var listener: OnItemClickViewHolderListener?) :
    BaseViewHolder(binding) {

    init {
        itemView.setOnClickListener {
            listener?.onItemClick(mPosition)
        }
        binding.rbSelect.setOnClickListener {
            listener?.onItemClick(mPosition)
        }
    }

    /**
     * Set on every bind, even when the item is null, so a click reports the position most recently
     * bound.
     */
    private var mPosition = 0

    fun setItem(position : Int, eventOptionItem : EventOptionItem?) {
        mPosition = position
        if (eventOptionItem == null) {
            return
        }

        binding.tvItemName.text = eventOptionItem.value

        binding.rbSelect.isChecked = eventOptionItem.isSelect
    }

    interface OnItemClickViewHolderListener {
        fun onItemClick(position : Int)
    }
}
