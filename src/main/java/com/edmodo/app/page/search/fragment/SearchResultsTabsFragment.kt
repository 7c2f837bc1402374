/*
 * Shows search results as swipeable tabs, one per search category, with a keyword suggestion
 * window over them. onCreate reads the query and the origin page from the arguments, builds the
 * ordered list of SearchTabParam entries for the presenter and starts a search. The presenter's
 * searchParams list then drives the tab count, the titles and every lookup between pages and
 * indexes. Child tab fragments are created lazily and cached by position, and the normal, loading
 * and error view calls go to every tab. The resources tab's result type follows the org-only
 * toggle; changing the toggle rewrites that tab's parameter and searches again.
 */
package com.edmodo.app.page.search.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.app.page.search.data.SearchPages
import com.edmodo.app.page.search.data.SearchTabParam
import com.edmodo.app.page.search.data.SearchUrlParam
import com.edmodo.app.page.search.view.SearchResultTabAdapter
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.ui.search.CandidateHolder
import com.edmodo.library.ui.search.CandidateView
import com.edmodo.library.ui.search.CandidateWindow
import com.edmodo.library.ui.search.ICandidateDataProvider
import org.matomo.sdk.extra.TrackHelper

class SearchResultsTabsFragment : SwipeableTabsFragment<SearchResultTabAdapter>(),
    IFragmentControl {

    private var mQuery: String? = null
    private var mFromPage: Int = 0
    private var mPresenter: SearchResultPresenter? = null
    /**
     * Cache of child fragments keyed by tab position. Entries are never removed, so the adapter
     * hands back the same instance for a position each time it is asked.
     */
    private val mFragmentHashMap = HashMap<Int, Fragment>()
    private var mListener: CandidateStateChangeListener? = null
    /**
     * Set in onCreate to true only when from_page is 1. It picks "private_discover" over
     * "discover" as the resources result type.
     */
    private var mIsOnlyShowOrgResource = false

    /**
     * Looked up from the current view on every access, so it is null before the view exists and
     * after it is destroyed. Callers then fall back to index 0.
     */
    private val pager: FlexibleSwipeableViewPager?
        get() = view?.findViewById(R.id.pager)

    private val cvCandidate: CandidateWindow?
        get() = view?.findViewById(R.id.cvCandidate)

    /**
     * Origin values 1 and 2 both count as discover. Only value 1 also turns on org-only resources.
     */
    private val isFromDiscover: Boolean
        get() = mFromPage == 1 || mFromPage == 2

    override fun getLayoutId(): Int = R.layout.search_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pager?.offscreenPageLimit = 4

        // Opening from discover lands on the resources tab instead of the first tab.
        if (isFromDiscover) {
            pager?.currentItem = getPageIndex(SearchPages.PAGE_RESOURCES)
        }

        initCandidate()
    }

    override fun selectPage(page: SearchPages?) {
        val pageIndex = getPageIndex(page)
        // A page missing from the tab list yields -1 and is ignored. With no presenter or params,
        // getPageIndex returns 0, so the first tab is selected.
        if (pageIndex >= 0) {
            switchTab(pageIndex)
        }
    }

    /**
     * Falls back to the all-results page when there is no presenter or no params.
     */
    override fun getPageByIndex(page: Int): SearchPages =
        mPresenter?.searchParams?.get(page)?.searchPage ?: SearchPages.PAGE_ALL_RESULT

    override fun hasPage(page: SearchPages?): Boolean = mPresenter?.searchParams?.any {
        it.searchPage == page
    } ?: false

    override fun onlyShowOrgResource(isChecked: Boolean) {
        // The current tab, if it is a single-result list, shows a refresh spinner before the new
        // search starts.
        val item = adapter.getItem(pager?.currentItem ?: 0)
        if (item is SearchSingleResultFragment) {
            item.setRefreshing(true)
        }
        mIsOnlyShowOrgResource = isChecked
        // With an empty query only the flag is stored. Example: isChecked = true with query "math"
        // sets the resources tab type to "private_discover" and reruns searchAll("math").
        if (!mQuery.isNullOrEmpty()) {
            mPresenter?.getPageParams(SearchPages.PAGE_RESOURCES)?.tabResultType =
                getResourceResultType()
            mPresenter?.searchAll(mQuery)
        }
    }

    private fun getResourceResultType(): String =
        if (mIsOnlyShowOrgResource) "private_discover" else "discover"

    override fun isOnlyShowOrgResource(): Boolean = mIsOnlyShowOrgResource

    /**
     * Linear scan of the tab list. The non-local return exits the whole method with the first
     * match. Example: tabs [ALL, POST, PEOPLE, RESOURCES, PAGE] give RESOURCES index 3; with posts
     * disabled it becomes 2. The result is -1 when nothing matches and 0 when there are no params.
     */
    override fun getPageIndex(page: SearchPages?): Int {
        return mPresenter?.searchParams?.let {
            for (pair in it.withIndex()) {
                if (pair.value.searchPage == page) {
                    return pair.index
                }
            }
            -1
        } ?: 0
    }

    /**
     * Returns 0 as "no title" for null and for pages without a mapping.
     */
    override fun getFilterTitleRes(page: SearchPages?): Int {
        if (page == null) return 0

        return when (page) {
            SearchPages.PAGE_ALL_RESULT -> R.string.filter_type_all_results
            SearchPages.PAGE_RESOURCES -> R.string.filter_type_resources
            SearchPages.PAGE_POST -> R.string.filter_type_messages
            SearchPages.PAGE_PEOPLE -> R.string.filter_type_people
            SearchPages.PAGE_PAGE -> R.string.filter_type_page
            SearchPages.PAGE_GROUP_V2 -> R.string.groups
            else -> 0
        }
    }

    override fun showFilter(view: View?) {
        // Only single-result tabs open a filter screen; the all-results tab ignores the call.
        val item = adapter.getItem(pager?.currentItem ?: 0)
        if (item is SearchSingleResultFragment) {
            item.showFilterActivity(view)
        }
    }

    override fun getDataPresenter(): SearchResultPresenter? {
        return mPresenter
    }

    override fun getCurrentPage(): Int {
        return pager?.currentItem ?: 0
    }

    override fun showNormalView() {
        // adapter.getItem creates and caches any child not yet built, so this loop instantiates
        // every tab, not just the visible ones.
        for (index in 0 until adapter.count) {
            val item = adapter.getItem(index)
            if (item is SearchSingleResultFragment) {
                item.showNormalView()
            } else if (item is SearchAllResultFragment) {
                item.showNormalView()
            }
        }
    }

    override fun showLoadingView() {
        for (index in 0 until adapter.count) {
            val item = adapter.getItem(index)
            if (item is SearchSingleResultFragment) {
                item.showLoadingView()
            } else if (item is SearchAllResultFragment) {
                item.showLoadingView()
            }
        }
    }

    override fun showErrorView(e: NetworkError?) {
        for (index in 0 until adapter.count) {
            val item = adapter.getItem(index)
            if (item is SearchSingleResultFragment) {
                item.showErrorView(e)
            } else if (item is SearchAllResultFragment) {
                item.showErrorView(e)
            }
        }
    }

    /**
     * Reports the presenter's query and the result count to the Matomo tracker, using the trackMe
     * and tracker objects from the base class.
     */
    fun updateTotalCount(totalCount: Int) {
        TrackHelper.track(trackMe)
            .search(mPresenter?.query)
            .count(totalCount)
            .with(tracker)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are read before the presenter and params are built, because initSearchParams
        // reads mIsOnlyShowOrgResource through getResourceResultType.
        arguments?.let {
            mQuery = it.getString("query")
            mFromPage = it.getInt("from_page")
            mIsOnlyShowOrgResource = mFromPage == 1
        }
        mPresenter = SearchResultPresenter(this)
        initSearchParams()
        // A search starts only when a query was passed. Otherwise the tabs wait for a later
        // searchAll.
        if (!mQuery.isNullOrEmpty()) {
            mPresenter?.searchAll(mQuery)
        }
    }

    override fun createPagerAdapter(): SearchResultTabAdapter {
        return object : SearchResultTabAdapter(childFragmentManager, 1, this) {
            override fun getItem(position: Int): Fragment {
                // Position 0 always gets the all-results fragment. Every other position gets a
                // single-result fragment that is given its index.
                var fragment: Fragment? = mFragmentHashMap[position]
                if (fragment == null) {
                    fragment = if (position == 0) {
                        SearchAllResultFragment.newInstance()
                    } else {
                        SearchSingleResultFragment.newInstance(position)
                    }
                    mFragmentHashMap[position] = fragment
                }

                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mPresenter?.getPageTitle(position)
            }

            /**
             * Zero tabs when the presenter has no params, for example when initSearchParams ran
             * without a context.
             */
            override fun getCount(): Int = mPresenter?.getPageCount() ?: 0
        }
    }

    private fun initCandidate() {
        // When the screen opens with a query, the suggestion window starts hidden so the results
        // are visible.
        if (!mQuery.isNullOrEmpty()) {
            showCandidate(false)
        }
        cvCandidate?.setOnItemSelectedListener(object : CandidateView.OnItemSelectedListener {
            override fun onItemSelected(holder: CandidateHolder) {
                (activity as? SearchableActivity)?.onQueryTextSubmit(holder.getKeyword().toString())
                cvCandidate?.visibility = View.GONE
            }
        })
        // Suggestions are kept in shared preferences under SEARCH_KEYWORD; a null list is saved as
        // an empty list.
        cvCandidate?.setDataProvider(object : ICandidateDataProvider {
            override fun getDataList(): List<String>? {
                return SharedPref.get(SharedPrefKey.SEARCH_KEYWORD)
            }

            override fun saveDataList(dataList: List<String>?) {
                SharedPref.set(SharedPrefKey.SEARCH_KEYWORD, dataList.orEmpty())
            }
        })
    }

    fun setCandidateStateChangeListener(listener: CandidateStateChangeListener?) {
        mListener = listener
    }

    fun showCandidate(show: Boolean) {
        // Reads as (visibility == VISIBLE) == show, so nothing happens when the window is already
        // in the requested state, and listeners hear only real changes. If the window is null, the
        // check is skipped and the listener is still notified.
        if (cvCandidate != null && cvCandidate?.visibility == View.VISIBLE == show) {
            return
        }
        cvCandidate?.isVisible = show
        if (show) {
            mListener?.onShow()
        } else {
            mListener?.onHide()
        }
    }

    fun addKeyword(keyword: String?) {
        cvCandidate?.addKeyword(keyword)
    }

    /**
     * Builds the tabs in a fixed order: all results, posts (unless the A/B flag disables them),
     * groups (teachers with group search enabled), people, resources, pages. Tab positions
     * therefore shift with the user's role and flags. Nothing is built when there is no context.
     */
    private fun initSearchParams() {
        context?.let {
            val params = ArrayList<SearchTabParam>()
            val filterBy = it.getString(R.string.filter_type_group_filter_by)
            val filterByTime = it.getString(R.string.filter_type_group_filter_time_by)
            params.add(
                SearchTabParam(
                    it.getString(R.string.filter_type_all_results), "message,user,discover",
                    it.getString(R.string.filter_type_all_results), SearchPages.PAGE_ALL_RESULT,
                    SearchFilter(filterBy, it.getString(R.string.filter_type_anyone), null),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_students), SearchUrlParam(
                            "result_types",
                            "message,user,discover"
                        )
                    ),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_teachers), SearchUrlParam(
                            "result_types",
                            "message,user,discover"
                        )
                    )
                )
            )

            if (!ABTestUtils.isDisablePostsSearchResults()) {
                params.add(
                    SearchTabParam(
                        it.getString(R.string.posts), "note",
                        it.getString(R.string.filter_title_post), SearchPages.PAGE_POST,
                        SearchFilter(filterBy, it.getString(R.string.filter_type_anyone), null),
                        SearchFilter(
                            filterBy,
                            it.getString(R.string.filter_type_you),
                            SearchUrlParam("creator_id", Session.getCurrentUserId())
                        ),
                        SearchFilter(filterByTime, it.getString(R.string.filter_type_anytime), null),
                        SearchFilter(
                            filterByTime,
                            it.getString(R.string.filter_type_past_month),
                            SearchUrlParam("date_created", "past_month")
                        ),
                        SearchFilter(
                            filterByTime,
                            it.getString(R.string.filter_type_past_year),
                            SearchUrlParam("date_created", "past_year")
                        )
                    )
                )
            }

            if (Session.isTeacher() && ABTestUtils.isEnableGroupSearch()) {
                // The groups tab is the only tab built without filter options.
                params.add(
                    SearchTabParam(
                        it.getString(R.string.groups),
                        "group_v2",
                        it.getString(R.string.groups),
                        SearchPages.PAGE_GROUP_V2
                    )
                )
            }

            params.add(
                SearchTabParam(
                    it.getString(R.string.filter_type_people), "user",
                    it.getString(R.string.filter_title_people), SearchPages.PAGE_PEOPLE,
                    SearchFilter(filterBy, it.getString(R.string.filter_type_anyone), null),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_teachers), SearchUrlParam(
                            "result_types", "teacher"
                        )
                    ),
                    SearchFilter(
                        filterBy,
                        it.getString(R.string.filter_type_students),
                        SearchUrlParam("result_types", "student")
                    )
                )
            )

            // Computed once, at build time, from the toggle's value then. Later toggles change
            // only the tab's tabResultType in onlyShowOrgResource.
            val resourceResultType = getResourceResultType()
            params.add(
                SearchTabParam(
                    it.getString(R.string.filter_type_resources), resourceResultType,
                    it.getString(R.string.filter_type_resources), SearchPages.PAGE_RESOURCES,
                    SearchFilter(filterBy, it.getString(R.string.filter_type_anyone), null),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_students), SearchUrlParam(
                            "result_types", resourceResultType
                        )
                    ),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_teachers), SearchUrlParam(
                            "result_types", resourceResultType
                        )
                    )
                )
            )

            params.add(
                SearchTabParam(
                    it.getString(R.string.filter_type_page), "brand_page",
                    it.getString(R.string.filter_title_pages), SearchPages.PAGE_PAGE,
                    SearchFilter(filterBy, it.getString(R.string.filter_type_anyone), null),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_teachers), SearchUrlParam(
                            "result_types", "teacher"
                        )
                    ),
                    SearchFilter(
                        filterBy, it.getString(R.string.filter_type_students), SearchUrlParam(
                            "result_types", "student"
                        )
                    )
                )
            )

            // The list is handed to the presenter only after it is complete, so tab count and
            // index lookups see all entries at once.
            mPresenter?.searchParams = params
        }
    }

    /**
     * Notified by showCandidate only when the suggestion window's visibility actually changes.
     */
    interface CandidateStateChangeListener {
        fun onShow()

        fun onHide()
    }

    companion object {
        @JvmStatic
        fun newInstance(query: String?, fromPage: Int): SearchResultsTabsFragment =
            SearchResultsTabsFragment().applyArguments {
                putString("query", query)
                putInt("from_page", fromPage)
            }
    }
}
