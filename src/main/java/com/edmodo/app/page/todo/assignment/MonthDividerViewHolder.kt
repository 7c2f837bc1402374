/*
 * Holds a month divider row, built from LAYOUT_ID, whose header TextView is looked up once so
 * setSectionName only sets text.
 */
package com.edmodo.app.page.todo.assignment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R

internal class MonthDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    private val mSectionNameTextView: TextView
    
    init {
        // The inflated view must contain textViewSectionHeader, or this non-null assignment fails.
        mSectionNameTextView = itemView.findViewById(R.id.textViewSectionHeader)
    }
    
    fun setSectionName(sectionString: String?) {
        mSectionNameTextView.text = sectionString
    }
    
    companion object {
        val LAYOUT_ID = R.layout.list_item_month_divider
    }
}
