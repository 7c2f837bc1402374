/*
 * Base adapter for a grid capped at five cells, whose last cell can show a count of the items not
 * drawn. setItems stores a total and the loaded items, then refreshes the grid. getCount caps the
 * cells at five. getView sends item positions to the subclass's populateItemGridCell. When the
 * total exceeds five, getView turns position 4 into the count cell.
 */
package com.edmodo.app.page.profile.view

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.util.ViewUtil

abstract class MoreItemsGridAdapter<T> : BaseAdapter() {

    companion object {
        /**
         * Largest number of cells shown. When the total is above it, the last of these cells
         * becomes the more-items cell.
         */
        private const val MORE_ITEMS_THRESHOLD = 5
    }

    private val mItems = mutableListOf<T>()

    /**
     * Can exceed mItems.size. It alone decides whether the more-items cell appears and what number
     * it shows.
     */
    private var mTotalCount: Int = 0

    /**
     * Returns the backing list itself, not a copy.
     */
    fun getItems(): MutableList<T> {
        return mItems
    }

    /**
     * The total is stored before notifyDataSetChanged, so the redraw already sees the new count.
     */
    fun setItems(totalCount: Int, updated: List<T>) {
        setTotalCount(totalCount)
        mItems.clear()
        mItems.addAll(updated)
        notifyDataSetChanged()
    }

    private fun setTotalCount(count: Int) {
        mTotalCount = count
    }

    override fun getCount(): Int {
        return Math.min(mItems.size, MORE_ITEMS_THRESHOLD)
    }

    override fun getItem(position: Int): T {
        return mItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (shouldShowMoreItemsGridItem()) {
            // With a total of 12 and five loaded items, positions 0 to 3 show items and position 4
            // shows the count cell. With fewer than five loaded items, no position reaches 4, so
            // no count cell appears.
            if (position < MORE_ITEMS_THRESHOLD - 1) {
                populateItemGridCell(position, parent)
            } else {
                populateMoreItemsGridCell(parent)
            }
        } else {
            populateItemGridCell(position, parent)
        }
    }

    private fun shouldShowMoreItemsGridItem() = mTotalCount > MORE_ITEMS_THRESHOLD

    protected abstract fun populateItemGridCell(position: Int, parent: ViewGroup): View

    private fun populateMoreItemsGridCell(parent: ViewGroup): View {
        val moreItemsGridCell = ViewUtil.inflateView(R.layout.tv_shape_text_view, parent)

        val moreItemsCountTextView = moreItemsGridCell.findViewById<TextView>(R.id.textViewText)
        // Shows the total minus four, which is the number of items not drawn as cells: a total of
        // 12 gives 12 - 5 + 1 = 8.
        moreItemsCountTextView.text = moreItemsCountTextView.resources.getString(
            R.string.add_x,
            mTotalCount - MORE_ITEMS_THRESHOLD + 1
        )

        return moreItemsGridCell
    }
}
