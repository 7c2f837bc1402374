/*
 * Wraps either planner row layout in one binding type, so the same code can bind both kinds of
 * row. The factory chosen decides whether the three border views exist; in a plain row they stay
 * null.
 */
package com.edmodo.app.bindingbridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.edmodo.androidlibrary.databinding.ListItemPlannerTimelineBinding
import com.edmodo.androidlibrary.databinding.ListItemPlannerTimelineDueBinding

/**
 * One binding type over the two planner row layouts: the plain row and the "due" row, which adds
 * the coloured borders (null in the plain row).
 */
class ListItemPlannerTimelineBindingBridge private constructor(
    private val rootView: View,
    val imageViewCheck: ImageView,
    val dueDateContainer: View,
    val imageViewClockIcon: ImageView,
    val tvContentTypeAndGroup: TextView,
    val leftBorder: View? = null,
    val rightBorder: View? = null,
    val horizontalBorder: View? = null
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun createBinding(parent: ViewGroup) =
            ListItemPlannerTimelineBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
                ListItemPlannerTimelineBindingBridge(root, imageViewCheck, dueDateContainer, imageViewClockIcon, tvContentTypeAndGroup)
            }

        @JvmStatic
        fun createDueBinding(parent: ViewGroup) =
            ListItemPlannerTimelineDueBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
                // The due layout's three borders are passed in order, so only rows made by this
                // factory carry border views.
                ListItemPlannerTimelineBindingBridge(
                    root, imageViewCheck, dueDateContainer, imageViewClockIcon, tvContentTypeAndGroup,
                    leftBorder, rightBorder, horizontalBorder
                )
            }
    }
}
