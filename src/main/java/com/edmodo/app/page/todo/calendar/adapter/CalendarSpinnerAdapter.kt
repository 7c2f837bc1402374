/*
 * Shows the planner list types from a string array resource in a spinner and writes each item's
 * string into the TextView that the base adapter inflates for the collapsed view and for each
 * dropdown row.
 */
package com.edmodo.app.page.todo.calendar.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.page.common.NavigationSpinnerAdapter

class CalendarSpinnerAdapter(context: Context) : NavigationSpinnerAdapter<String>(
    context,
    getPlannerListTypes(context),
    0,
    R.layout.calendar_spinner_item,
    R.layout.calendar_spinner_dropdown_item
) {

    companion object {
        /**
         * This lives in the companion because it is evaluated in the superclass constructor
         * arguments, before any instance exists.
         */
        private fun getPlannerListTypes(context: Context): Array<String> {
            return context.resources.getStringArray(R.array.calendar_list_types)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
        view.text = getItem(position)
        // Only dropdown rows get a fixed black text color; the collapsed view keeps its layout's
        // color.
        view.setTextColor(ContextCompat.getColor(context, R.color.black))
        return view
    }
}
