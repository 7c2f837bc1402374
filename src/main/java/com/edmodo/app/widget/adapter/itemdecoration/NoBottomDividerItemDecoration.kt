package com.edmodo.app.widget.adapter.itemdecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Region
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Divider between items in [RecyclerView].
 * If list is vertically oriented, divider won't be shown at the bottom of the last item.
 * If list is horizontally oriented, divider won't be shown after the first item in RTL layout
 * and after the last item in LTR layout.
 */
class NoBottomDividerItemDecoration(context: Context, private val orientation: Int) :
    DividerItemDecoration(context, orientation) {

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        if (orientation == DividerItemDecoration.VERTICAL) {
            // Leaving outRect untouched gives the last item no offset, so no space is reserved for
            // a divider below it; every other item keeps the normal offset.
            if (parent.getChildAdapterPosition(view) != state.itemCount - 1) {
                super.getItemOffsets(outRect, view, parent, state)
            }
        } else if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In RTL the first adapter item sits at the visual end of a horizontal row, so it is
            // the one left without a trailing divider.
            if (parent.getChildAdapterPosition(view) != 0) {
                super.getItemOffsets(outRect, view, parent, state)
            }
        } else if (parent.getChildAdapterPosition(view) != state.itemCount - 1) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    /**
     * The base pass draws a divider at every child's edge, so the item left without an offset is
     * clipped out; its divider would otherwise overlap its own edge.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val skipped = if (orientation != DividerItemDecoration.VERTICAL &&
            parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) 0 else state.itemCount - 1
        c.save()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == skipped) {
                val bounds = Rect()
                parent.getDecoratedBoundsWithMargins(child, bounds)
                bounds.offset(child.translationX.roundToInt(), child.translationY.roundToInt())
                c.clipRect(bounds, Region.Op.DIFFERENCE)
            }
        }
        super.onDraw(c, parent, state)
        c.restore()
    }
}
