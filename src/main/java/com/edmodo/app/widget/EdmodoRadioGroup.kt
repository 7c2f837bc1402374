/*
 * Vertical layout that gives every child added, from XML or from code, a click listener. The
 * listener selects only the tapped child and then passes the tap on to the item listener.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A column of option views of which one is selected: tapping an option selects it, clears the
 * others and is reported to the item click listener.
 */
class EdmodoRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var onItemClickListener: View.OnClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOnItemClickListener(listener: View.OnClickListener?) {
        onItemClickListener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // This replaces any click listener the child already had, and a listener set on the child
        // after it is added replaces this one.
        child.setOnClickListener { option ->
            for (i in 0 until childCount) {
                getChildAt(i).isSelected = getChildAt(i) === option
            }
            onItemClickListener?.onClick(option)
        }
    }
}
