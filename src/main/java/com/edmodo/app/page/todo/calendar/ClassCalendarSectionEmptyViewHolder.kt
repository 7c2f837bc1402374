/*
 * Binds a calendar section's empty-state row, picking the text for the event, assignment-and-quiz
 * or agenda placeholder by the item's content type.
 */
package com.edmodo.app.page.todo.calendar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.stream.TimelineItem

class ClassCalendarSectionEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mTvTitle: TextView = itemView.findViewById(R.id.tvTitle)

    fun setData(
        timelineItem: TimelineItem?,
    ) {
        timelineItem?.let { item ->
            val title = when (item.contentType) {
                102 -> {
                    Edmodo.getStringById(R.string.section_event_empty)
                }

                104 -> {
                    Edmodo.getStringById(R.string.section_assignment_and_quiz_empty)
                }

                106 -> {
                    Edmodo.getStringById(R.string.section_agenda_empty)
                }

                else -> {
                    ""
                }
            }


            mTvTitle.text = title
        }
    }

    companion object {
        val LAYOUT = R.layout.class_calendar_section_empty_view
    }
}
