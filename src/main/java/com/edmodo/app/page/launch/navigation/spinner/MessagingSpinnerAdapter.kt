/*
 * Feeds the messaging tab's list-type spinner with labels read from the messaging_list_types
 * string array, and styles both the closed view and the dropdown rows. The closed view shows the
 * item's text, but position 0 always shows the fixed messages string instead. Dropdown rows get an
 * icon for positions 0 and 1. Rows other than the selected position are dimmed with the scrim
 * color.
 */
package com.edmodo.app.page.launch.navigation.spinner

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.common.NavigationSpinnerAdapter

/**
 * Adapter for list types in the messaging tab.
 */
@Suppress("AndroidUnresolvedRcReference")
class MessagingSpinnerAdapter(
    context: Context
) : NavigationSpinnerAdapter<String>(
    context,
    getMessagingListTypes(context),
    0,
    R.layout.messaging_spinner_item,
    R.id.textviewLabel,
    R.layout.messaging_spinner_dropdown_item
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast requires the base adapter to return a TextView here; any other view type throws
        // ClassCastException.
        val result = super.getView(position, convertView, parent) as TextView
        result.text = getItem(position)

        // This replaces the label set just above, so array entry 0 appears as written only in the
        // dropdown.
        if (position == 0) {
            result.setText(R.string.messages)
        }

        return result
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val result = super.getDropDownView(position, convertView, parent)
        val imageView = result.findViewById<ImageView>(R.id.imageviewIcon)
        val textview = result.findViewById<TextView>(R.id.textviewLabel)

        textview?.text = getItem(position)

        // Only positions 0 and 1 set an icon; for any other position the ImageView keeps whatever
        // drawable it already holds.
        when (position) {
            0 -> imageView.setImageResource(R.drawable.svg_ic_message_black)
            1 -> imageView.setImageResource(R.drawable.svg_ic_ghost_black)
        }

        // Both branches set the filter and the text color because a reused row may still carry the
        // styling from a previous position.
        if (position != selectedItemPosition) {
            val iconColor = ContextCompat.getColor(imageView.context, R.color.scrim_black)
            imageView.drawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
            textview.setTextColor(ContextCompat.getColor(context, R.color.scrim_black))
        } else {
            imageView.drawable.clearColorFilter()
            textview.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        return result
    }

    companion object {
        /**
         * The array order fixes which labels land on positions 0 and 1, which get the special text
         * and icons above.
         */
        private fun getMessagingListTypes(context: Context): Array<String> {
            val result = context.resources.getStringArray(R.array.messaging_list_types)
            return result
        }
    }
}
