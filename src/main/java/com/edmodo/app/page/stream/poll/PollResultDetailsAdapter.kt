/*
 * Lists per-voter poll results. Rows are created only for the normal type, and each is bound from
 * the body item at the converted position. Every row gets the listener, so message taps reach
 * whoever built the adapter.
 */
package com.edmodo.app.page.stream.poll

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.PollResultDetailItemBinding
import com.edmodo.app.model.datastructure.stream.PollUserResult
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class PollResultDetailsAdapter(
    val listener: OnPollResultDetailsListener?
) : BaseRecyclerAdapter<PollUserResult>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only view type TYPE_NORMAL gets a result row; any other type falls back to the unknown-type
            // holder.
            TYPE_NORMAL -> {
                PollResultDetailsViewHolder(
                    PollResultDetailItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            else -> UnknownTypeViewHolder(ViewUtil.inflateView(
                UnknownTypeViewHolder.LAYOUT_ID,
                parent))
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is PollResultDetailsViewHolder) {
            // getBodyIndex turns the adapter position into an index into the item list, so rows
            // placed before the body do not shift which result is bound.
            val item = getItem(getBodyIndex(position))
            holder.setItem(item, listener)
        }
    }

    interface OnPollResultDetailsListener {
        /**
         * The result can be null, so implementations must allow for it.
         */
        fun onMessageClick(userResult: PollUserResult?)
    }
}
