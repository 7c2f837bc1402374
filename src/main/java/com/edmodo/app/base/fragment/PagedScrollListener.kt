/*
 * Watches a RecyclerView with a linear or staggered grid layout and calls the listener each time
 * the end comes within reach. It fires on every such scroll event, so the receiver must drop
 * repeats, as PagedHandler.loadMorePage does while a load runs. Other layout managers never
 * trigger it.
 */
package com.edmodo.app.base.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Tells [listener] when a list scrolled down near its end, so that the next page can load.
 */
class PagedScrollListener(private val listener: OnLoadMoreListener) : RecyclerView.OnScrollListener() {

    interface OnLoadMoreListener {
        fun onReachingPageEnd()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only a scroll towards the end can reach it.
        if (dy > 0 || dx > 0) {
            loadMoreDataIfNeed(recyclerView.layoutManager)
        }
    }

    /**
     * Asks for more when the last visible item is within [VISIBLE_THRESHOLD] items of the end,
     * which is also the case when the items do not fill the list.
     */
    fun loadMoreDataIfNeed(layoutManager: RecyclerView.LayoutManager?) {
        layoutManager ?: return
        val lastVisible = when (layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> return
        }
        // With 20 items the listener fires once item 14 or later is visible. With no items, -1 ≥
        // -6 holds, so it fires as well.
        if (lastVisible >= layoutManager.itemCount - 1 - VISIBLE_THRESHOLD) {
            listener.onReachingPageEnd()
        }
    }

    private companion object {
        const val VISIBLE_THRESHOLD = 5
    }
}
