/*
 * Sets up a row that posts a ShowStudentRecipients event on the event bus when tapped and shows
 * the class icon before its text.
 */
package com.edmodo.app.page.stream.recipients.views

import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.edmodo.androidlibrary.R
import com.edmodo.app.page.common.view.TextArrowViewHolder
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent

class ShowStudentsViewHolder(itemView: View) : TextArrowViewHolder(itemView) {

    init {
        itemView.setOnClickListener { EventBusUtil.post(SubscribeEvent.ShowStudentRecipients()) }

        val icon = ResourcesCompat.getDrawable(itemView.resources, R.drawable.svg_ic_class_active, itemView.context.theme)

        // Bounds are set because setCompoundDrawablesRelative uses the drawable's existing bounds;
        // a null icon is left without bounds.
        icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)

        mTextView.setCompoundDrawablesRelative(icon, null, null, null)
        mTextView.compoundDrawablePadding = itemView.resources.getDimensionPixelOffset(R.dimen.guide_spacing_10)
    }

}
