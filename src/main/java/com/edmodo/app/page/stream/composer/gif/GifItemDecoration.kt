/*
 * Spaces out the cells of the GIF grid. Each cell's offsets come only from its adapter position
 * and the column count, so cells of every row get the same spacing.
 */
package com.edmodo.app.page.stream.composer.gif

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [spacing] pixels between the cells of a grid of [spanCount] columns, and none
 * around its outer edges.
 */
class GifItemDecoration(private val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed may have no adapter position; it then gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val column = position % spanCount
        // Each cell gives up the same share of the gaps of its row, so the columns stay equal.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        // Only cells below the first row get a top gap, so the grid has no space above it.
        if (position >= spanCount) {
            outRect.top = spacing
        }
    }
}
