/*
 * Fetches and caches keyword search results per tab, keyed by the result class that SearchPages
 * maps each tab's result type to, and pushes them to the owning fragment and to per-class
 * listeners. searchAll clears the caches and then runs one IO request per tab at the same time. It
 * waits for all of them before it notifies listeners, recomputes the grand total and marks data as
 * present. changeFilter reloads page one of a single tab, and appendResult extends a tab's list
 * with later pages. Both search paths cancel any running search job first, so an older response
 * cannot overwrite newer results.
 */
package com.edmodo.app.page.search.fragment

import androidx.core.util.Pair

import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.model.datastructure.search.SearchParameters
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.network.service.oneapi.NewSearchService
import com.edmodo.app.model.network.service.oneapi.getSearchResults
import com.edmodo.app.model.network.service.oneapi.getSearchResultsAndFilter
import com.edmodo.app.page.search.data.SearchFilter as TabSearchFilter
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.data.SearchTabParam
import com.edmodo.app.page.search.data.SearchUrlParam
import com.edmodo.app.util.ABTestUtils
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

import org.json.JSONArray

/**
 * Presenter class for Search Result
 */
class SearchResultPresenter(private val mFragment: SearchResultsTabsFragment) {

    /**
     * Written from IO coroutines inside searchAll, so a concurrent map is used; a missing key and
     * a null value both read as "no results".
     */
    private val mSearchResult: MutableMap<Class<*>, MutableList<SearchResult>?> = ConcurrentHashMap()
    /**
     * A plain HashMap, mutated by add and remove and read on the UI coroutine when results are
     * delivered.
     */
    private val mListeners: MutableMap<Class<*>, MutableList<SearchResultListener>> = HashMap()
    private val mTotalCountMap: MutableMap<Class<*>, Int> = ConcurrentHashMap()
    /**
     * Reset to false when a full search starts and set to true only after every tab request has
     * been awaited and its listeners called; it stays false if a NetworkError aborts the search.
     */
    private val mExistData = AtomicBoolean(false)
    var query: String? = null
        private set
    var searchParams: MutableList<SearchTabParam> = ArrayList()
    /**
     * Null until a discover-type tab's combined request returns a non-empty first filter group;
     * once set, later searches send it as a "filters" URL parameter instead of asking for filters
     * again.
     */
    var searchFilters: List<SearchFilter.Filter>? = null
    private var mSearchAllJob: Job? = null
    private var mChangeFilterJob: Job? = null

    /**
     * Returns null for a null or empty list, otherwise a JSON array of each non-null filter's
     * json; for example, two filters with one null entry give a one-element array string.
     */
    private fun getFilterString(): String? {
        val inputField = searchFilters
        return if (inputField.isNullOrEmpty()) {
            null
        } else {
            val jsonArray = JSONArray()
            for (field in inputField) {
                if (field != null) {
                    jsonArray.put(field.json)
                }
            }
            jsonArray.toString()
        }

    }

    /**
     * Does nothing when param is null or its result type has no result class; otherwise it
     * replaces, rather than appends to, that tab's list with page 1 fetched with the tab's own
     * filters.
     */
    fun changeFilter(keyword: String?, param: SearchTabParam?) {
        getResultClass(param?.tabResultType)?.let { className ->
            param?.let { tabParam ->
                cancelRequest()
                mChangeFilterJob = mFragment.launchUI {
                    val pageResult = withIO {
                        val service = OneAPI.getService<NewSearchService>()
                        service.getSearchResults(keyword, tabParam.tabResultType,
                            tabParam.filters, 1)
                    }
                    // A null page drops the cached entry, after which getResultData for this class
                    // returns an empty list and 0.
                    putResult(className, pageResult?.data?.filterNotNullTo(ArrayList()))
                    mTotalCountMap[className] = pageResult?.total ?: 0
                    mListeners[className]?.forEach { listener ->
                        listener.onDataArrive(className, mSearchResult[className],
                            pageResult?.total ?: 0)
                    }
                    updateTotalCount()
                }
            }
        }
    }

    /**
     * Only active jobs are cancelled and cleared; references to completed jobs are left in place.
     */
    private fun cancelRequest() {
        mSearchAllJob?.let { job ->
            if (job.isActive) {
                job.cancel()
                mSearchAllJob = null
            }
        }
        mChangeFilterJob?.let { job ->
            if (job.isActive) {
                job.cancel()
                mChangeFilterJob = null
            }
        }
    }

    /**
     * addFilter in the private overload acts on these fresh four-field copies, not on the entries
     * stored in searchParams.
     */
    fun searchAll(keyword: String?) {
        mutableListOf<SearchTabParam>().also { tabParams ->
            searchParams.forEach { param ->
                tabParams.add(SearchTabParam(param.tabTitle, param.tabResultType,
                    param.filterDialogTitle, param.searchPage))
            }
            searchAll(keyword, tabParams)
        }
    }

    private fun searchAll(keyword: String?, searchParams: List<SearchTabParam>) {
        // A null or empty keyword returns before anything is cleared, so the previous results and
        // query remain.
        if (keyword.isNullOrEmpty()) {
            return
        }
        mExistData.set(false)
        this.query = keyword
        mSearchResult.clear()
        mTotalCountMap.clear()
        LogUtil.d { "search keyword:$keyword,size:${searchParams.size}" }
        cancelRequest()
        mSearchAllJob = mFragment.launchUI {
            try {
                val deferredList = mutableListOf<Deferred<*>>()
                val updateObject: MutableList<Class<*>> = mutableListOf()
                searchParams.forEach { param ->
                    val className = getResultClass(param.tabResultType)
                    className?.let {
                        // Discover tabs use the combined endpoint, which also returns filter
                        // groups, only while the A/B flag is on and no filters have been captured
                        // yet.
                        if (arrayOf("discover", "private_discover")
                                .contains(param.tabResultType)
                            && ABTestUtils.isSearchFilterEnable()
                            && searchFilters == null) {
                            val searchParameters = SearchParameters(keyword,
                                param.tabResultType, null, 1)
                            val async = asyncIO {
                                val service = OneAPI.getService<NewSearchService>()
                                val result = service.getSearchResultsAndFilter(searchParameters)
                                if (result?.data != null) {
                                    LogUtil.d {
                                        "${param.tabResultType} result:${result.total}"
                                    }
                                    // deferredList doubles as the lock because several async
                                    // blocks write updateObject, a plain list, and searchFilters
                                    // at the same time.
                                    synchronized(deferredList) {
                                        result.data?.also { data ->
                                            data.filters?.getOrNull(0)?.filters?.run {
                                                if (isNotEmpty()) {
                                                    searchFilters = this
                                                }
                                            }
                                            putResult(className, data.results
                                                ?.filterNotNullTo(ArrayList()))
                                            mTotalCountMap[className] = result.total
                                        }
                                        // Guards against notifying a tab's listeners twice.
                                        if (!updateObject.contains(className)) {
                                            updateObject.add(className)
                                        }
                                    }
                                }

                            }
                            deferredList.add(async)
                        } else {
                            // Once filters are known, discover tabs receive them as a "filters"
                            // URL parameter added to this copied param.
                            if (arrayOf("discover", "private_discover")
                                    .contains(param.tabResultType)) {
                                getFilterString().run {
                                    if (isNullOrEmpty().not()) {
                                        // Non-null here because the string was just checked to be
                                        // non-empty.
                                        val filter = SearchUrlParam("filters", this!!)
                                        param.addFilter(TabSearchFilter("", "", filter))
                                    }
                                }

                            }
                            deferredList.add(asyncIO {
                                val service = OneAPI.getService<NewSearchService>()
                                val pageResult = service.getSearchResults(keyword,
                                    param.tabResultType, param.filters, 1)
                                pageResult?.let { result ->
                                    LogUtil.d {
                                        "${param.tabResultType} result:${result.total}"
                                    }
                                    synchronized(deferredList) {
                                        putResult(className, result.data
                                            ?.filterNotNullTo(ArrayList()))
                                        mTotalCountMap[className] = result.total
                                        if (!updateObject.contains(className)) {
                                            updateObject.add(className)
                                        }
                                    }
                                }
                            })
                        }
                    }
                }
                // Awaits in list order; a NetworkError thrown inside any async request surfaces at
                // its await and jumps to the catch, so no listener is notified and mExistData
                // stays false.
                deferredList.forEach {
                    it.await()
                }
                // Only tabs whose request returned a result are notified; tabs that got a null
                // response receive no callback.
                updateObject.forEach { className ->
                    mListeners[className]?.forEach { listener ->
                        listener.onDataArrive(className, mSearchResult[className],
                            mTotalCountMap[className] ?: 0)
                    }
                }
                updateTotalCount()
                mExistData.set(true)
            } catch (ne: NetworkError) {
                mFragment.showErrorView(ne)
            }
        }
    }

    fun existData(): Boolean {
        return mExistData.get()
    }

    /**
     * Storing null is turned into a removal so that lookups treat missing data and absent data
     * alike.
     */
    private fun putResult(clazz: Class<*>, data: MutableList<SearchResult>?) {
        if (data == null) {
            mSearchResult.remove(clazz)
        } else {
            mSearchResult[clazz] = data
        }
    }

    /**
     * Sums every tab's stored count, e.g. tabs holding 12 and 3 give 15.
     */
    private fun updateTotalCount() {
        val total = mTotalCountMap.keys.map { mTotalCountMap[it] ?: 0 }.sum()
        mFragment.updateTotalCount(total)
    }

    /**
     * Returns the live cached list, not a copy, and only when both a list and a count exist;
     * otherwise it returns a new empty list with 0.
     */
    fun getResultData(clazz: Class<*>): Pair<List<SearchResult>?, Int?> {
        if (mSearchResult.containsKey(clazz)) {
            if (mTotalCountMap.containsKey(clazz)) {
                return Pair(mSearchResult[clazz], mTotalCountMap[clazz])
            }
        }
        return Pair(ArrayList(), 0)
    }

    /**
     * No duplicate check, so a listener registered twice is called twice per delivery.
     */
    fun addSearchResultListener(clazz: Class<*>?, listener: SearchResultListener?) {
        if (clazz == null || listener == null) {
            return
        }
        if (!mListeners.containsKey(clazz)) {
            mListeners[clazz] = ArrayList()
        }
        mListeners[clazz]?.add(listener)
    }

    fun removeSearchResultListener(clazz: Class<*>?, listener: SearchResultListener?) {
        if (clazz == null || listener == null) {
            return
        }
        mListeners[clazz]?.remove(listener)
    }

    /**
     * get page params by page name
     */
    fun getPageParams(searchPage: SearchPages): SearchTabParam? {
        // Returns the first parameter set whose page matches, or null when none does.
        searchParams.forEach { pageParams ->
            if (pageParams.searchPage == searchPage)
                return pageParams
        }
        return null
    }

    fun getPageParams(position: Int): SearchTabParam? {
        if (position < 0 || position >= searchParams.size) {
            return null
        }
        return searchParams[position]
    }

    /**
     * A null pageParam is ignored; the position is not bounds-checked, so an out-of-range index
     * throws.
     */
    fun setPageParams(position: Int, pageParam: SearchTabParam?) {
        pageParam?.let {
            searchParams[position] = it
        }
    }

    fun getPageCount(): Int {
        return searchParams.size
    }

    fun getPageTitle(position: Int): CharSequence? {
        if (position < 0 || position >= searchParams.size) {
            return null
        }
        return searchParams[position].tabTitle
    }

    private fun getResultClass(type: String?): Class<*>? {
        return SearchPages.getResultClass(type)
    }

    /**
     * Empties the list in place but keeps the entry and its count, so hasResult turns false while
     * getResultData still returns the old total.
     */
    fun clearResult(clazz: Class<*>) {
        mSearchResult[clazz]?.clear()
    }

    fun hasResult(clazz: Class<*>): Boolean {
        return mSearchResult[clazz]?.isNotEmpty() == true
    }

    /**
     * hadNoData is true when the cached list is missing or empty; only then is the total set and
     * listeners notified. If no list is stored for the class, nothing is added and listeners
     * receive null data.
     */
    fun appendResult(clazz: Class<*>?, pageResult: PageResult<SearchResult>?) {
        val data = pageResult?.data
        clazz?.let { className ->
            val hadNoData = mSearchResult[className].isNullOrEmpty()
            mSearchResult[className]?.addAll(data?.filterNotNull() ?: listOf())
            if (hadNoData) {
                mTotalCountMap[className] = pageResult?.total ?: 0
                mListeners[className]?.forEach { listener ->
                    listener.onDataArrive(className, mSearchResult[className],
                        pageResult?.total ?: 0)
                }
            }
        }
    }

    /**
     * Listener used to update UI when class got search result
     */
    interface SearchResultListener {
        /**
         * data is the presenter's own cached list for clazz and may be null; total is the count
         * the server reported.
         */
        fun onDataArrive(clazz: Class<*>, data: List<SearchResult>?, total: Int)
    }
}
