/*
 * Turns EventOptionItem entries into weekday rows, each held by a WeekDaySelectViewHolder that
 * reports taps to the listener given here; binding copies each item's label and selected flag into
 * its row.
 */
package com.edmodo.app.page.todo.event

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.databinding.RemindParticipantsListItemBinding
import com.edmodo.app.model.datastructure.planner.EventOptionItem
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

/**
 * @see [com.edmodo.app.page.todo.event.WeekDaySelectFragment]
 */
class WeekDaySelectAdapter(
    private var listener: WeekDaySelectViewHolder.OnItemClickViewHolderListener?
) : BaseRecyclerAdapter<EventOptionItem>() {

    /**
     * Every row gets the same listener, so taps are told apart only by the position each holder
     * was last bound to.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RemindParticipantsListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WeekDaySelectViewHolder(binding, listener)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WeekDaySelectViewHolder) {
            holder.setItem(position, getItem(position))
        }
    }
}
