/*
 * Lists timeline items that have no due date. It creates a NoDueDateViewHolder for normal rows and
 * an UnknownTypeViewHolder for any other view type. Each bound row gets a click handler that opens
 * the item's detail, and the route depends on whether the session is a student's.
 */
package com.edmodo.app.page.todo.calendar

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.todo.TimelineDetailActivity
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter

class NoDueDateAdapter : BaseRecyclerAdapter<TimelineItem>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> NoDueDateViewHolder(ViewUtil.inflateView(NoDueDateViewHolder.LAYOUT_ID, parent))
            else -> UnknownTypeViewHolder(parent)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)
        // Only NoDueDateViewHolder rows with an item present are filled; the click handler below
        // is attached either way.
        if (item != null && holder is NoDueDateViewHolder) {
            holder.setItem(item)
        }
        holder.itemView?.setOnClickListener({ view ->

            val list = mutableListOf(item)

            val context = holder.itemView.context

            if (Session.isStudent) {

                ActivityUtil.startActivity(context,
                        TimelineDetailActivity.createIntent(list, list.indexOf(item),
                                Edmodo.getStringById(R.string.due_section_header)))
            } else {
                // Users who are not students open the single-item detail screen directly.
                ActivityUtil.startActivity(context, TimelineItemDetailActivity.createIntent(item))
            }
        })

    }
}
