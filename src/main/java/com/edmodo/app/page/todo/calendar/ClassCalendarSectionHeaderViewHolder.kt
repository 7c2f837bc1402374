/*
 * Binds a calendar section's header row, setting its title to events, assignments and quizzes, or
 * agendas according to the item's content type.
 */
package com.edmodo.app.page.todo.calendar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.stream.TimelineItem

class ClassCalendarSectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mTvTitle: TextView = itemView.findViewById(R.id.tvTitle)

    fun setData(
        timelineItem: TimelineItem?,
    ) {
        timelineItem?.let { item ->
            val title = when (item.contentType) {
                101 -> {
                    Edmodo.getStringById(R.string.events)
                }

                103 -> {
                    // Joins two localized strings with a literal ampersand, so the separator
                    // itself is not localized.
                    Edmodo.getStringById(R.string.assignments) + " & " + Edmodo.getStringById(R.string.quizzes)
                }

                105 -> {
                    Edmodo.getStringById(R.string.agendas)
                }

                else -> {
                    ""
                }
            }
            // Unmatched content types get an empty title.
            mTvTitle.text = title
        }
    }

    companion object {
        val LAYOUT = R.layout.class_calendar_section_header_view
    }
}
