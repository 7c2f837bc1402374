/*
 * Binds a planner row for a date with no items. Tapping the row asks the listener to act on that
 * date, but only if the row still has an adapter position when the check runs.
 */
package com.edmodo.app.page.todo.calendar.adapter

import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.ItemPlannerCalendarEmptyBinding
import com.edmodo.library.core.kotlin.UTCDate
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.adapter.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PlannerEmptyViewHolder(
    override val binding: ItemPlannerCalendarEmptyBinding,
    private val listener: PlannerCalendarAdapter.PlannerCalendarItemListener? = null
) : BaseViewHolder(binding) {

    fun setItem(date: UTCDate) {
        // Each bind replaces the click listener, so a recycled row reports the date from its
        // latest bind.
        itemView.setOnClickListener {
            // The position check runs through withIO and the listener is called on the main
            // thread, inside a coroutine launched in GlobalScope.
            GlobalScope.launch(Dispatchers.Main) {
                val show = withIO {
                    !emptyPanelCheck()
                }
                if (show) {
                    listener?.onEmptyPanelClick(date)
                }
            }
        }
    }

    /** Whether the row left the list (recycled or removed) before the tap was handled. */
    private fun emptyPanelCheck(): Boolean = bindingAdapterPosition == RecyclerView.NO_POSITION
}
