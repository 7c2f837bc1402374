/*
 * Binds AgendaUserResult items into RecyclerView rows and hands each row the listener given at
 * construction, so its message button reports back to the owner. Views of type TYPE_NORMAL get a
 * detail row, and any other view type falls back to UnknownTypeViewHolder.
 */
package com.edmodo.app.page.todo.agenda.insight

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.AgendaUserResultDetailItemBinding
import com.edmodo.app.model.datastructure.agenda.AgendaUserResult
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class AgendaUserResultDetailsAdapter(
    val listener: OnAgendaUserResultDetailsListener?,
) : BaseRecyclerAdapter<AgendaUserResult>() {

    /**
     * Callback for a row's message button; the item may be null because the row passes along
     * whatever it was bound with.
     */
    interface OnAgendaUserResultDetailsListener {
        fun onMessageClick(userResult: AgendaUserResult?)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> {
                val binding = AgendaUserResultDetailItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                AgendaUserResultDetailsViewHolder(binding)
            }
            else -> UnknownTypeViewHolder(ViewUtil.inflateView(UnknownTypeViewHolder.LAYOUT_ID, parent))
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AgendaUserResultDetailsViewHolder) {
            // The adapter position is mapped through getBodyIndex before getItem, so it is not
            // used directly as a data index.
            val item = getItem(getBodyIndex(position))
            holder.setItem(item, listener)
        }
    }

}
