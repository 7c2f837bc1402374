/*
 * Requests the next page of a RecyclerView's data as the user scrolls near its end. Scrolls toward
 * the start are dropped, and the rest run loadMoreDataIfNeed when canLoadMoreData allows. That
 * method treats a page as arrived once the item count exceeds the count saved after the previous
 * arrival, leaving out a trailing loading footer. Only then, and only after a user drag or a
 * forced call, does it request the next page. reset restores page one.
 */
package com.edmodo.app.page.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.ui.util.UiUtil

/**
 * 用法:
 * 1. 调用改类的loadMoreDataIfNeed()函数
 * 2. 实现canLoadMoreData(),返回用户是否能加载更多
 * 3. 实现评估item数量的getItemCount()
 * 4. 实现onLoadingMoreData(page:Int)执行加载更多
 *
 */
abstract class EndlessScrollListener(private val mVisibleThreshold: Int = STANDARD_VISIBLE_THRESHOLD) :
    RecyclerView.OnScrollListener() {

    companion object {
        private const val STANDARD_VISIBLE_THRESHOLD = 5 // 当view等于该值时,触发加载更多
    }

    private var mPreviousTotal: Int = 0
    /**
     * Starts true, so the first page must raise the item count above zero before any further page
     * is requested.
     */
    private var mLoading: Boolean = true
    /**
     * Set only by a drag, so layout passes or scrolls driven by code request nothing unless force
     * is passed.
     */
    private var mUserScrolled = false
    private var mTotalItemCount = 0
    var currentPage: Int = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val orientation = getOrientation(recyclerView.layoutManager)
        // Scrolls toward the start are ignored: non-positive dy in vertical lists, and in
        // horizontal lists non-positive dx, or non-negative dx under right-to-left layout.
        val ignore = if (orientation == RecyclerView.VERTICAL) {
            dy <= 0
        } else {
            if (UiUtil.isRtl(recyclerView)) {
                dx >= 0 // 忽略 右移->左移
            } else {
                dx <= 0 // 忽略 左移->右移
            }
        }
        if (ignore) {
            return
        }
        if (canLoadMoreData()) loadMoreDataIfNeed(recyclerView)

    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            mUserScrolled = true
        }
    }

    private fun loadMoreDataIfNeed(view: RecyclerView) {
        loadMoreDataIfNeed(view, false)
    }

    /**
     * 尝试加载更多数据
     * @param force 忽略是否有过滚动的标识,有时代码主动滚动,有过滚动可能设置为false
     */
    fun loadMoreDataIfNeed(recyclerView: RecyclerView, force: Boolean) {
        val layoutManager = recyclerView.layoutManager ?: return
        val childCount = recyclerView.childCount
        val firstVisibleItem = findFirstVisibleItemPositions(layoutManager)
        mTotalItemCount = layoutManager.itemCount
        if (mLoading) {
            if (recyclerView.adapter != null) {
                val lastItem = recyclerView.adapter!!.getItemViewType(recyclerView.adapter!!.itemCount - 1)
                // 最后一项为加载中的占位item
                if (lastItem == BaseRecyclerAdapter.TYPE_FOOTER_LOADING) {
                    // The loading footer is not data, so it is left out of the count compared with
                    // mPreviousTotal.
                    mTotalItemCount--
                }
            }

            if (isPageLoaded(currentPage)) {
                mLoading = false
                mPreviousTotal = mTotalItemCount
            }
        }
        // Example: 20 items, 8 attached children and first visible position 8 give 20 - 8 - 8 = 4,
        // which is within the default threshold of 5, so the next page is requested.
        if (!mLoading && mTotalItemCount - childCount - firstVisibleItem <= mVisibleThreshold) {
            if (mUserScrolled || force) {
                // The page number advances before the callback, so onLoadingMoreData receives the
                // page to fetch, and mLoading then blocks further requests until the count grows.
                currentPage++
                onLoadingMoreData(currentPage)
                mLoading = true
            }

        }
    }

    /**
     * 通常需要[mTotalItemCount]与[mPreviousTotal]做判断
     */
    private fun isPageLoaded(page: Int): Boolean {
        // The page argument is not read; completion is judged only by the item count having grown.
        return mTotalItemCount > mPreviousTotal
    }


    /**
     * 目前item数量
     */
    protected abstract fun getItemCount(): Int


    /**
     * Default false, so scroll events never request pages unless a subclass overrides this.
     */
    protected open fun canLoadMoreData(): Boolean {
        return false
    }

    fun reset() {
        currentPage = 1
        mPreviousTotal = 0
        mLoading = true
        mUserScrolled = false
    }

    protected abstract fun onLoadingMoreData(page: Int)


    /*这里兼容 staggered,grid,linear 多种类型
     * */
    private fun findFirstVisibleItemPositions(layoutManager: RecyclerView.LayoutManager): Int {
        var firstVisibleItem = -1
        if (layoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItem = layoutManager.findFirstVisibleItemPositions(null)
            // With several spans the smallest first-visible position is used.
            firstVisibleItem = lastVisibleItem.minOrNull() ?: firstVisibleItem
        } else if (layoutManager is LinearLayoutManager) {
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        }
        return firstVisibleItem
    }

    private fun getOrientation(layoutManager: RecyclerView.LayoutManager?): Int {
        return when (layoutManager) {
            is StaggeredGridLayoutManager -> layoutManager.orientation
            is LinearLayoutManager -> layoutManager.orientation
            else -> RecyclerView.VERTICAL
        }
    }


}
