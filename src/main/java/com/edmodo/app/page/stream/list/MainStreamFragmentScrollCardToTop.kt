/*
 * Holds a fragment and an adapter position so the scroll to that row can be posted to a view and
 * run after layout. MainStreamFragment posts it with position 0 when the due count row appears.
 */
package com.edmodo.app.page.stream.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import android.view.ViewGroup

/**
 * Smooth-scrolls the recyclerView so the card at the given position reaches the top
 */
internal class MainStreamFragmentScrollCardToTop(private val fragment: MainStreamFragment, private val position: Int) : Runnable {
    /**
     * Only a LinearLayoutManager is handled. With any other layout manager nothing scrolls.
     */
    override fun run() {
        // The fragment's view must still exist when this runs, or the non-null assertion throws.
        val recyclerView = fragment.view!!.findViewById(R.id.recyclerView) as RecyclerView
        (recyclerView.layoutManager as? LinearLayoutManager)?.findViewByPosition(position)?.let {
            // Subtracting the top margin makes the card's margin edge, not its content edge, land
            // at the top. Nothing scrolls when the card has no laid-out view.
            recyclerView.smoothScrollBy(0, it.top - ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
        }
    }
}
