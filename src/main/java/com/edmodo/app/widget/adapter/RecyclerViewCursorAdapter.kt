package com.edmodo.app.widget.adapter

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a single shared cursor; the item count is 0 while no cursor is set.
 */
abstract class RecyclerViewCursorAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private var mCursor: Cursor? = null

    override fun getItemCount(): Int {
        val cursor = mCursor
        return if (cursor != null) {
            cursor.count
        } else {
            0
        }
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        // The shared cursor is moved to the position before binding, so the subclass reads the row
        // at the cursor's current position.
        onBindViewHolder(viewHolder, getItem(position))
    }

    /**
     * Binds the data at the cursor's current position to the view holder.
     */
    abstract fun onBindViewHolder(viewHolder: VH, cursor: Cursor?)

    /**
     * Sets a cursor associated with the adapter
     */
    fun setCursor(cursor: Cursor?) {
        // Replacing the cursor refreshes every row.
        mCursor = cursor
        notifyDataSetChanged()
    }

    /**
     * Returns the cursor associated with the adapter, moved to the given position if it is open
     */
    fun getItem(position: Int): Cursor? {
        val cursor = mCursor
        // A closed cursor is returned without being moved.
        if (cursor != null && !cursor.isClosed) {
            cursor.moveToPosition(position)
        }
        return cursor
    }
}
