/*
 * Gives ItemTouchHelper swipe-only behavior for review rows and passes each finished swipe to the
 * listener with the item's new reviewed state. While a row moves sideways, a blue rectangle is
 * painted behind it.
 */
package com.edmodo.app.page.todo.assignment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R

/**
 * Lets the teacher swipe a review item aside: in the list to review ([isReviewedList] false) the
 * swipe marks the item reviewed, in the reviewed list it marks it to review again. Only review
 * items move; the swiped row's background shows in the core blue while it moves.
 */
class TeacherReviewTouchHelperCallback(
    context: Context,
    private val listener: ItemTouchHelperListener?,
    private val isReviewedList: Boolean
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * Built once from the context's color and reused for every frame.
     */
    private val backgroundPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.core_blue) }

    /**
     * Rows never move by dragging; the drag directions passed to the superclass are 0 as well.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    /**
     * Other holders get no swipe directions, so only TeacherReviewItemViewHolder rows can be
     * swiped.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is TeacherReviewItemViewHolder) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The direction is ignored, so left and right do the same. The new state is the opposite
        // of the list's own: true in the list to review, false in the reviewed list.
        listener?.onItemDismiss(viewHolder.adapterPosition, !isReviewedList)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val item = viewHolder.itemView
        if (dX != 0f) {
            // Covers the row's full bounds before super draws the moved row on top, so the color
            // shows in the gap the row leaves; at dX 0 nothing is drawn.
            c.drawRect(item.left.toFloat(), item.top.toFloat(), item.right.toFloat(), item.bottom.toFloat(), backgroundPaint)
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    interface ItemTouchHelperListener {
        /** The item at adapter [position] was swiped away; [ifMarkAsReviewed] is its new state. */
        fun onItemDismiss(position: Int, ifMarkAsReviewed: Boolean)
    }
}
