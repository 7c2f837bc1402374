/*
 * A RecyclerView that gives itself a vertical linear layout and can scroll a row to the top.
 */
package com.edmodo.library.ui.uitableview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list for [com.edmodo.library.ui.uitableview.section.EdmUITableViewAdapter]s; it lays
 * rows out top to bottom unless a layout manager is set.
 */
class EdmUITableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        // The RecyclerView constructor may already have set a layout manager from the layout
        // attributes, and that one is kept.
        if (layoutManager == null) {
            // A LinearLayoutManager is vertical by default.
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * Scrolls so that the row at [position] is the first one shown.
     */
    fun scrollPositionToTop(position: Int) {
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0) ?: scrollToPosition(position)
    }
}
