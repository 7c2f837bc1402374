/*
 * Feeds the planner tab's list-type spinner with labels from the planner_list_types array, fetched
 * through Edmodo.getStringArray. Both the closed view and the dropdown show the item text. In the
 * dropdown, the selected row is colored core blue and every other row black.
 */
package com.edmodo.app.page.launch.navigation.spinner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.page.common.NavigationSpinnerAdapter

/**
 * Adapter for list types in the planner tab.
 */
class PlannerSpinnerAdapter(context: Context) : NavigationSpinnerAdapter<String>(
    context,
    Edmodo.getStringArray(R.array.planner_list_types),
    0,
    R.layout.planner_spinner_item,
    R.layout.planner_spinner_dropdown_item
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast requires the base adapter to return a TextView.
        val result = super.getView(position, convertView, parent) as TextView
        result.text = getItem(position)
        return result
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val result = super.getDropDownView(position, convertView, parent) as TextView
        result.text = getItem(position)

        // Both colors are set explicitly, so a reused row never keeps the highlight from a
        // previously selected position.
        if (position == selectedItemPosition) {
            result.setTextColor(ContextCompat.getColor(context, R.color.core_blue))
        } else {
            result.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        return result
    }
}
