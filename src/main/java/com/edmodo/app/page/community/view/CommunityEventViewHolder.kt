/*
 * Binds one event to two text views that are looked up once, when the holder is constructed.
 */
package com.edmodo.app.page.community.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.util.DateUtil

/**
 * A community event row: its title (the description when it has none) and when it starts.
 */
class CommunityEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleTextView: TextView = itemView.findViewById(R.id.textviewEventTitle)
    private val dateTextView: TextView = itemView.findViewById(R.id.textviewEventDate)

    fun setData(event: Event) {
        // A null, empty or blank title falls back to the description, so a title made only of
        // spaces shows the description.
        titleTextView.text = event.title.takeUnless { it.isNullOrBlank() } ?: event.description
        dateTextView.text = DateUtil.getDateForPlannerEvent(event.startsAt)
    }
}
