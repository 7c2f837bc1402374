/*
 * Binds one planner date header row: it turns a UTCDate into a localized header of weekday, month
 * and day, adding the year only when the date is not in the year captured when the class was first
 * used. It also shades the header darker or lighter depending on whether the row is selected.
 */
package com.edmodo.app.page.todo.calendar.adapter

import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ItemPlannerCalendarDateBinding
import com.edmodo.library.core.kotlin.UTCDate
import com.edmodo.library.core.kotlin.setBackgroundColorResource
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.getString
import com.edmodo.library.ui.adapter.getStringArray

class PlannerDateViewHolder(override val binding: ItemPlannerCalendarDateBinding) :
    BaseViewHolder(binding) {
    companion object {
        /**
         * Read once when the class is first used, so a process still running after New Year keeps
         * comparing against the old year.
         */
        private val CURRENT_YEAR = UTCDate.now().year
    }

    fun setItem(date: UTCDate, isSelected: Boolean) {
        val monthsArray = getStringArray(R.array.month_string_array)
        val weekdaysArray = getStringArray(R.array.week_string_array)

        // month and dayOfWeek are treated as 1-based, so month 1 maps to index 0 of the month
        // array, and dayOfWeek 1 maps to the first weekday entry.
        val month = monthsArray[date.month - 1]
        val weekday = weekdaysArray[date.dayOfWeek - 1]
        val day = date.day

        val start = getString(R.string.x_with_y, month, day)
        if (date.year == CURRENT_YEAR) {
            binding.tvHeaderText.text = getString(R.string.x_in_y, weekday, start)
        } else {
            binding.tvHeaderText.text = getString(R.string.x_in_y, weekday, start + ", " + date.year)
        }

        if (isSelected) {
            binding.tvHeaderText.setBackgroundColorResource(R.color.gray32)
        } else {
            binding.tvHeaderText.setBackgroundColorResource(R.color.gray3)
        }
    }
}
