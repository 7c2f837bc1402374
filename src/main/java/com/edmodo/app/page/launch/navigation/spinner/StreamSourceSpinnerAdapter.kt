/*
 * Shows ParentStreamSource items by name in the navigation spinner. The closed view always uses
 * black text. Dropdown rows sit on white, with the row at the inherited selectedItemPosition in
 * black and all other rows in scrim black. getSelectedStreamSource checks that position against
 * the item count, so an unset or stale position yields null instead of an out-of-range item.
 */
package com.edmodo.app.page.launch.navigation.spinner

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.page.common.NavigationSpinnerAdapter

/**
 * The StreamSourceSpinnerAdapter is designed for displaying stream sources
 *
 */
class StreamSourceSpinnerAdapter(
    context: Context, val data: Array<ParentStreamSource>
) : NavigationSpinnerAdapter<ParentStreamSource>(context, data, 0, SPINNER_LAYOUT_ID, DROPDOWN_LAYOUT_ID) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val item = getItem(position)
        return view.apply {
            // A null item shows empty text rather than failing.
            text = item?.streamSourceName ?: ""
            setTextColor(ContextCompat.getColor(this@StreamSourceSpinnerAdapter.context, R.color.black))
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val item = getItem(position)
        return view.apply {
            setBackgroundColor(Color.WHITE)
            text = item?.streamSourceName ?: ""
            // The highlight follows the adapter's stored selectedItemPosition, which SpinnerHelper
            // updates before notifying its listener.
            if (position != selectedItemPosition) {
                setTextColor(ContextCompat.getColor(this@StreamSourceSpinnerAdapter.context, R.color.scrim_black))
            } else {
                setTextColor(ContextCompat.getColor(this@StreamSourceSpinnerAdapter.context, R.color.black))
            }
        }
    }

    fun getSelectedStreamSource(): ParentStreamSource? {
        val position = selectedItemPosition
        // For example, with an empty data array count is 0, so the default position 0 returns
        // null.
        return if (position < 0 || (count <= position)) null else getItem(position)
    }

    companion object {
        /**
         * Passed to the NavigationSpinnerAdapter constructor as the closed-view and dropdown-row
         * layouts.
         */
        private val SPINNER_LAYOUT_ID = R.layout.stream_spinner_item
        private val DROPDOWN_LAYOUT_ID = R.layout.stream_spinner_dropdown_item
    }

}
