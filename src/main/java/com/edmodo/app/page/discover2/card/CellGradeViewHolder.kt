/*
 * Binds a grade-range label for a Discover resource card, reading only the resource's grades list.
 */
package com.edmodo.app.page.discover2.card

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource

/**
 * Shows the grades a resource is for: one grade alone, several as "first - last"; the label is
 * hidden when the resource names none.
 */
class CellGradeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvGrade: TextView? = itemView.findViewById(R.id.tvGrade)

    fun setItem(singleResource: DiscoverSingleResource?) {
        // Empty strings are dropped first, so [""] hides the label.
        val grades = singleResource?.grades?.filter { it.isNotEmpty() }
        if (grades.isNullOrEmpty()) {
            tvGrade?.visibility = View.GONE
            return
        }
        tvGrade?.visibility = View.VISIBLE
        tvGrade?.text = if (grades.size == 1) {
            grades[0]
        } else {
            // Only the first and last entries are shown, in list order without sorting: ["3", "4",
            // "5"] renders as x_dash_y with "3" and "5".
            itemView.context.getString(R.string.x_dash_y, grades.first(), grades.last())
        }
    }
}
