/*
 * Loads a RecyclerView list page by page in a background coroutine, showing cached init data and
 * cached page data first when they exist and then the freshly loaded ones. refreshData and
 * loadMoreData go through PagedHandler, which is built with this fragment as its callback, and
 * onLoadPage does the actual loading for one page number. Only one loading job is kept: starting a
 * page cancels the previous active job, and destroying the view cancels it too. Subclasses supply
 * the adapter and getPageResult, and may override the cache sources, init data, modifyData and the
 * UI hooks.
 */
package com.edmodo.app.base

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.fragment.PagedHandler
import com.edmodo.app.base.fragment.PagedScrollListener
import com.edmodo.app.model.network.IONetworkError
import com.edmodo.app.model.network.IgnoredNetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.STATUS_CODE_ALREADY_HANDLED
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.withUI

import android.os.Parcelable

import java.util.ArrayList
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

/**
 * Base fragment for paged lists: shows cached init data and page data first when available,
 * then the loaded ones.
 */
abstract class BasePagedFragment<InitData : Parcelable, T : Parcelable, Adapter : BaseRecyclerAdapter<T>> : BaseFragment(), BaseRecyclerAdapter.BaseRecyclerAdapterListener, PagedHandler.Callback, PagedScrollListener.OnLoadMoreListener {
    /**
     * Stays -1 until a fresh, non-null page result arrives, then holds that result's total; cached
     * results never change it.
     */
    protected var totalCount: Int = -1
        private set

    /**
     * Copied from the last fresh page result; here it is only used in the end-of-list log line.
     */
    private var pageCount: Int = 0

    protected var initData: InitData? = null

    /**
     * Has no state of its own; reads and writes go straight to pagedHandler.
     */
    protected var isAllDataLoaded: Boolean
        get() {
            return pagedHandler.isAllPageLoaded
        }
        set(allDataLoaded) {
            pagedHandler.setAllPageLoaded(allDataLoaded)
        }

    /**
     * The getter builds a new layout manager on every access, so it is read only once, in
     * onViewCreated.
     */
    protected open val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(context)

    private val pagedHandler: PagedHandler by lazy {
        PagedHandler(this)
    }

    private val scrollListener by lazy {
        PagedScrollListener(this)
    }

    /**
     * Looked up from the current view on each access; it is null once the view is gone, which is
     * why callers use safe calls.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recyclerView)

    private var loadingJob: Job? = null

    /**
     * Set to true only on the UI side, after fresh init data has been delivered; from then on page
     * 1 reloads skip both cached init data and cached page data.
     */
    private var isInitDataLoaded = false

    protected abstract fun createAdapter(): Adapter

    /**
     * Lazy on the fragment, so the same adapter instance is reused if the view is created again.
     */
    val adapter: Adapter by lazy {
        createAdapter()
    }

    /**
     * The recycler is fully wired before refreshData, so the first page's results have an adapter
     * to land in; the loading view stays until a normal, error or no-data view replaces it.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view , savedInstanceState)
        recyclerView?.setLayoutManager(layoutManager)
        val decoration = itemDecoration
        if (decoration != null) {
            recyclerView?.addItemDecoration(decoration)
        }
        adapter.baseRecyclerAdapterListener = this
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(scrollListener)
        showLoadingView()

        refreshData()
    }

    public override fun onDestroyView() {
        // Stops a running load so it cannot update views after destruction.
        loadingJob?.cancel("Fragment view is destroy!")
        super.onDestroyView()
    }

    public override fun refreshData() {
        pagedHandler.loadFirstPage()
    }

    open fun loadMoreData() {
        pagedHandler.loadMorePage()
    }

    final override fun onReachingPageEnd() {
        // Ignores end-of-list scroll events until currentPage records at least one loaded page.
        if (pagedHandler.currentPage > 0) {
            loadMoreData()
        }
    }

    final override fun onErrorHeaderRetryClicked() {
        refreshData()
    }

    final override fun onErrorFooterRetryClicked() {
        loadMoreData()
    }

    final override fun onLoadPage(page: Int) {
        LogUtil.d { "start loading page $page" }
        // Page 1 uses the refresh indicator, while later pages show a loading footer instead.
        if (page == 1) {
            setRefreshing(true)
        } else {
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
        // Cancelled before the new job is stored, so an older page's results cannot overwrite the
        // new ones.
        cancelPendingRequest()

        loadingJob = launchIO(fragment) {
            // Empty for page 1, so a refresh replaces the list; for later pages it is a copy taken
            // before any await. With 20 items shown and page 3 returning 10, the list becomes 30.
            val preData: List<T> =
                if (page == 1) listOf() else ArrayList<T>(adapter.getList())

            try {
                // Cached init data is read only on refreshes made before any fresh init data has
                // been loaded.
                val cachedInitDataJob: Deferred<InitData?>? =
                    if (page == 1 && !isInitDataLoaded) {
                        asyncIO {
                            getCachedInitData()
                        }
                    } else null
                val initDataJob: Deferred<InitData?>? = if (page == 1) asyncIO { getInitData() } else null
                // Cached page data is skipped only when refreshing after the init data has been loaded
                val cachedDataJob: Deferred<PageResult<T>?>? =
                    if (page == 1 && isInitDataLoaded) null else {
                        asyncIO {
                            getCachedPageResult(page)
                        }
                    }
                // All jobs start before any await, so cache reads and fresh loads run at the same
                // time.
                val dataJob: Deferred<PageResult<T>?> = asyncIO {
                    getPageResult(page)
                }

                // Cache failures are logged and treated as no cache, so the fresh load still
                // proceeds.
                val cachedInitData: InitData? = try {
                    cachedInitDataJob?.await()
                } catch (e: Exception) {
                    LogUtil.e(e) { "load cached init data failed" }
                    null
                }

                val cachedData: PageResult<T>? = try {
                    cachedDataJob?.await()
                } catch (e: Exception) {
                    LogUtil.e(e) { "load cached data of page $page failed" }
                    null
                }

                if (cachedInitData == null && cachedData == null) {
                    LogUtil.d { "no cached data for page $page, cache job: $cachedDataJob" }
                } else {
                    LogUtil.d { "cached data loaded for page $page" }
                    // The cached page passes through modifyData with isCache true; showingData is
                    // a new copy of the adapter list.
                    val cachedList = cachedData?.data?.filterNotNull()?.let {
                        modifyData(it, preData, ArrayList<T>(adapter.getList()), true, page)
                    }
                    withUI {
                        cachedInitData?.let {
                            onInitDataAvailable(it, true)
                        }
                        cachedList?.let {
                            onDataAvailable(it, preData, true, page)
                        }
                    }
                    LogUtil.d { "cached data shown for page $page" }
                }

                // Failures of the fresh loads are not caught here and go to the outer catch.
                val loadedInitData = initDataJob?.await()
                val data = dataJob.await()

                LogUtil.d { "data loaded for page $page" }

                // When both results are null nothing is shown, but the success steps below still
                // run.
                if (loadedInitData != null || data != null) {
                    var dataList: List<T>? = null
                    if (data != null) {
                        totalCount = data.total
                        pageCount = data.pageCount
                        dataList = data.data?.filterNotNull()?.let {
                            modifyData(it, preData, ArrayList<T>(adapter.getList()), false, page)
                        }
                    }
                    val uiData = dataList
                    withUI {
                        loadedInitData?.let {
                            onInitDataAvailable(it, false)
                            // The flag is set only after the subclass has received the fresh init
                            // data.
                            isInitDataLoaded = true
                        }
                        uiData?.let {
                            onDataAvailable(it, preData, false, page)
                        }
                    }
                }
                // Marks the page loaded, sets the footer or empty state, then after 200 ms checks
                // whether more must be loaded to fill the screen.
                withUI {
                    onLoadDataSuccess(page)
                    pagedHandler.setPageLoaded(true)
                    checkEndOfList(data)
                    delay(200)
                    loadMoreDataIfNeed()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown untouched, so neither a newer page load nor view
                // destruction shows an error.
                if (e is CancellationException) {
                    throw e
                }
                // For later pages, passing an empty list with preData restores the earlier pages,
                // undoing any cached rows shown for the failed page. A true result is rethrown as
                // IgnoredNetworkError marked as already handled; false rethrows the original.
                val dataAvailable = withUI {
                    if (page > 1) {
                        onDataAvailable(listOf(), preData, true, page)
                    }
                    pagedHandler.setPageLoaded(false)
                    onLoadDataFail(page, e)
                }
                if (dataAvailable) {
                    throw IgnoredNetworkError(STATUS_CODE_ALREADY_HANDLED, e)
                }
                throw e
            } finally {
                // Runs after both success and failure to clear the refresh indicator set for page
                // 1.
                withUI {
                    setRefreshing(false)
                }
                LogUtil.d{
                    "job done for page $page"
                }
            }
        }
    }

    fun scrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    private fun cancelPendingRequest() {
        loadingJob?.let {
            // Only a job that is still active is cancelled.
            if (it.isActive) {
                it.cancel(CancellationException("Another page will load!"))
            }
        }
    }

    /**
     * By default there is no cache, so the cache job still runs but yields null.
     */
    protected open suspend fun getCachedPageResult(page: Int): PageResult<T>? {
        return null
    }

    /**
     * A null result means no page data; it is then treated as the last page by checkEndOfList.
     */
    protected abstract suspend fun getPageResult(page: Int): PageResult<T>?

    /**
     * This method will be called when updating data, can modify data here
     *
     * @param data        new data list
     * @param preData     data of the previous pages, a page is shown as preData followed by data
     * @param showingData showing data list
     * @param isCache     is cache list
     * @param page        page
     * @return new list
     */
    protected open suspend fun modifyData(data: List<T>, preData: List<T>, showingData: List<T>, isCache: Boolean, page: Int): List<T> {
        return data
    }

    protected open suspend fun getCachedInitData(): InitData? {
        return null
    }

    protected open suspend fun getInitData(): InitData? {
        return null
    }

    /**
     * Overrides need to call super to keep initData filled.
     */
    protected open suspend fun onInitDataAvailable(initData: InitData?, isCache: Boolean) {
        this.initData = initData
    }

    /**
     * Rebuilds the whole list as preData followed by data. An empty result leaves the current
     * view, so checkEndOfList can show the no-data view.
     */
    protected open suspend fun onDataAvailable(data: List<T>, preData: List<T>, isCache: Boolean, page: Int) {
        val list = mutableListOf<T>()
        list.addAll(preData)
        list.addAll(data)
        adapter.setList(list)
        if (list.isNotEmpty()) showNormalView()
    }

    protected open suspend fun onLoadDataSuccess(page: Int) {}

    /**
     * Dispatch exception when load new data page
     *
     * @param page page number
     * @param e    exception
     * @return false: ui thrown the exception,
     * true: ui has dealt with exception , thrown an ignore exception
     */
    protected open suspend fun onLoadDataFail(page: Int, e: Exception): Boolean {
        // A page 1 IONetworkError with rows already shown, for example from cache, keeps the list
        // and shows an error footer; any other page 1 error replaces the list with the error view.
        // This default always returns true.
        if (page == 1) {
            if (e is IONetworkError && adapter.listSize != 0) {
                adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
                adapter.notifyDataSetChanged()
            } else {
                showErrorView(e as? NetworkError)
            }
        } else {
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_ERROR)
        }
        return true
    }

    /**
     * currentPage is passed to isAllPageLoaded, and a null result counts as all pages loaded;
     * checkNoData false skips the empty state.
     */
    protected open suspend fun checkEndOfList(pageData: PageResult<T>?, checkNoData: Boolean = true) {
        val prevPageCount = pagedHandler.currentPage
        val allPageLoaded = pageData?.isAllPageLoaded(prevPageCount) ?: true
        pagedHandler.setAllPageLoaded(allPageLoaded)
        if (allPageLoaded) {
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_HIDDEN)
            LogUtil.d { "all pages loaded, totalCount: $totalCount, pageCount: $pageCount" }
            if (checkNoData && adapter.listSize == 0) {
                showNoDataView()
            }
        } else {
            adapter.setFooterStatus(BaseRecyclerAdapter.STATUS_LOADING)
        }
    }

    protected open val itemDecoration: RecyclerView.ItemDecoration?
        get() = null

    /**
     * 加载更多数据 If Need
     * 场景一：刷新时,发现数据不够一屏
     */
    fun loadMoreDataIfNeed() {
        // Acts only while pages remain, handing the current layout manager to the scroll listener.
        if (!pagedHandler.isAllPageLoaded) {
            scrollListener.loadMoreDataIfNeed(recyclerView!!.layoutManager)
        }
    }
}
