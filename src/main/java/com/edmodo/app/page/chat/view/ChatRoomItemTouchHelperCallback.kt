/*
 * Draws and handles a swipe-to-hide gesture for rows in the chat room list. ItemTouchHelper asks
 * getMovementFlags which rows may move, then calls onChildDraw on each frame of a swipe, and
 * finally calls onSwiped. During a swipe, onChildDraw paints a blue strip behind the row with a
 * white hide or unhide label, and shifts the row by dX. Once a swipe completes, the adapter
 * position is handed to the ChatRoomSwipeListener, which performs the actual change.
 */
package com.edmodo.app.page.chat.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.page.launch.navigation.view.ChatRoomsAdapter
import com.edmodo.library.ui.util.UiUtil

/**
 * The item touch helper callback for implementing the pull-to-hide-chat-room feature.
 */
class ChatRoomItemTouchHelperCallback(private val mListener: ChatRoomSwipeListener) : ItemTouchHelper.Callback() {

    /**
     * Only ChatRoomViewHolder rows get a swipe direction, and only toward the start edge. Every
     * other holder gets zero swipe flags, so ItemTouchHelper never starts a swipe on it. Drag
     * flags are always 0.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // ItemTouchHelper.START pull to the left...
        val swipeFlags: Int
        if (viewHolder is ChatRoomViewHolder) {
            swipeFlags = ItemTouchHelper.START // The ViewHolder can be hidden
        } else {
            swipeFlags = 0
        }
        // Note that ItemTouchHelper.START and END refer to the beginning and end of motion components.
        // In RTL layout, the START refers to the item's right side.
        return makeMovementFlags(0, swipeFlags)
    }

    /**
     * Dragging is never enabled, so returning false keeps rows from reordering.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // do nothing
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only the position is passed on; the listener decides what hiding or unhiding means for
        // that row.
        mListener.onSwiped(viewHolder.getAdapterPosition())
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
        // dX is copied into a mutable local so that an empty position can be drawn without any
        // offset.
        var dX = dX

        // When the adapter has no item at this position, dX is forced to 0, so no background is
        // revealed and the row does not slide.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && recyclerView.getAdapter() is ChatRoomsAdapter) {
            val adapter = recyclerView.getAdapter() as ChatRoomsAdapter?
            val currentItem = adapter?.getItem(viewHolder.getAdapterPosition())
            if (currentItem == null) {
                // no swipe animation when there is no chat room at this position
                dX = 0f
            }
        }

        // Swipes are drawn entirely here; every other action state falls back to the default
        // drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val itemView = viewHolder.itemView

            // draw the background color
            val isRtl = UiUtil.isRtl(itemView)
            // In LTR a START swipe gives a negative dX, so the strip grows leftward from the right
            // edge. For example, right = 1080 and dX = -300 clip the background to x 780..1080.
            val left = if (isRtl) itemView.left else itemView.right
            c.clipRect(left + dX, itemView.top.toFloat(), left.toFloat(), itemView.bottom.toFloat())
            val backgroundColor = ContextCompat.getColor(Edmodo.instance, R.color.highlight_blue)
            c.drawColor(backgroundColor)
            c.restore()

            // draw white texts
            val paint = Paint()
            paint.setColor(ContextCompat.getColor(Edmodo.instance, R.color.white))
            paint.setTextSize(UiUtil.getDimenInPixels(Edmodo.instance, R.dimen.font_label).toFloat())

            // The label follows the row's current state: a visible room offers hide, and a hidden
            // one offers unhide. The cast relies on swipes starting only for ChatRoomViewHolder.
            val textResId: Int = if ((viewHolder as ChatRoomViewHolder).isCharRoomVisible()) R.string.hide else R.string.unhide
            val text = Edmodo.instance.getString(textResId)
            val textBounds = Rect()
            paint.getTextBounds(text, 0, text.length, textBounds)
            val textWidth = textBounds.width()
            val textHeight = textBounds.height()
            val right = left
            val spacing = UiUtil.getDimenInPixels(Edmodo.instance, R.dimen.guide_spacing_16)
            val textRight: Int
            // In LTR the text ends one spacing inside the edge. For example, right 1080, spacing
            // 48 and a text width of 100 give a start x of 932.
            if (isRtl) textRight = right + spacing + textWidth else textRight = right - spacing - textWidth

            // The baseline is set to (top + bottom + textHeight) / 2. For example, top 0, bottom
            // 200 and a text height of 30 give 115, which centres the text vertically.
            c.drawText(text, textRight.toFloat(), (itemView.top + itemView.bottom + textHeight).toFloat() / 2, paint)

            // Shifting the item view by dX uncovers the painted strip behind it.
            itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    /**
     * The host implements this to act on a completed swipe.
     */
    interface ChatRoomSwipeListener {
        fun onSwiped(position: Int)
    }
}
