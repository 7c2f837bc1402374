/*
 * Tracks list paging: loadFirstPage or loadMorePage marks a page as loading and asks the callback
 * for it, and setPageLoaded ends that load. Only one load counts at a time, because loadMorePage
 * is ignored while a load runs. loadingPage is set before the callback is called, so a
 * loadMorePage made from inside onLoadPage also returns early.
 */
package com.edmodo.app.base.fragment

/**
 * Keeps the paging state of a list: the last page loaded, the page being loaded and whether every
 * page is loaded. It asks [callback] to load a page, and is told with [setPageLoaded] when that
 * load ends.
 */
class PagedHandler(private val callback: Callback) {

    interface Callback {
        fun onLoadPage(page: Int)
    }

    /** The last page loaded successfully; 0 before the first page. */
    var currentPage: Int = 0
        private set

    var isAllPageLoaded: Boolean = false
        private set

    /** The page being loaded, or 0 when no load runs. */
    private var loadingPage: Int = 0

    /**
     * Loads page 1 again, whatever load runs now; paging starts over.
     */
    fun loadFirstPage() {
        isAllPageLoaded = false
        // currentPage is left as it is here; it becomes 1 only when this load succeeds.
        loadingPage = 1
        callback.onLoadPage(1)
    }

    /**
     * Loads the page after the current one, unless a load runs or every page is loaded.
     */
    fun loadMorePage() {
        if (loadingPage != 0 || isAllPageLoaded) {
            return
        }
        // For example, currentPage 2 asks for page 3; if setPageLoaded(false) follows, currentPage
        // stays 2 and the next call asks for page 3 again.
        loadingPage = currentPage + 1
        callback.onLoadPage(loadingPage)
    }

    /**
     * Ends the running load; on success its page becomes the current page.
     */
    fun setPageLoaded(success: Boolean) {
        if (success && loadingPage != 0) {
            currentPage = loadingPage
        }
        loadingPage = 0
    }

    fun setAllPageLoaded(allPageLoaded: Boolean) {
        isAllPageLoaded = allPageLoaded
    }
}
