/*
 * Shows a two-page discover screen: page 0 holds enterprise-private content and page 1 holds
 * community content, and both are DiscoverHomeFragment instances built by the inner pager adapter.
 * The tab strip starts hidden with swiping off and the common page selected, and
 * setPrivateTabVisibility(true) reveals the tabs and jumps to the private page. The options menu
 * has a filter item, shown only on the private page, and a search item whose launch source depends
 * on the current page. Tapping filter loads subject and grade options from the network when none
 * are cached, then opens the filter activity. Its result is reduced to comma-joined ids and passed
 * to the private page's fragment.
 */
package com.edmodo.app.page.discover2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.discover2.DiscoverFilter
import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.launch.navigation.tour.TourStepController
import com.edmodo.app.page.search.SearchableActivity
import com.edmodo.app.page.search.filter.DynamicSearchFilterActivity
import com.edmodo.app.track.TrackDiscoverHomePage
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.google.android.material.tabs.TabLayout

import java.util.Locale

class DiscoverTabFragment : SwipeableTabsFragment<DiscoverTabFragment.DiscoverPagerAdapter>() {

    /**
     * Both menu fields stay null until onCreateOptionsMenu runs, so the page-change listener
     * updates them through safe calls.
     */
    private var mSearchBoxMenu: MenuItem? = null
    private var mPrivateFilterMenu: MenuItem? = null

    override fun getLayoutId(): Int {
        return R.layout.discover_tab_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // requireView() is valid here because the view already exists. This call hides the tabs,
        // turns off swiping, selects the common page and sends a non-private display event.
        setPrivateTabVisibility(false)
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the menu in step with the page. The filter item appears only on the private
            // page, and the search item is hidden there unless the A/B flag enables private
            // search. The tracking flag is true only for the private page.
            override fun onPageSelected(position: Int) {
                mPrivateFilterMenu?.setVisible(position == PAGE_PRIVATE_LIST)
                mSearchBoxMenu?.setVisible((position != PAGE_PRIVATE_LIST || ABTestUtils.isSearchPrivateEnable()))
                if(position == PAGE_PRIVATE_LIST){
                    TrackDiscoverHomePage.DiscoverPageDisplay().send(null,true,null,null,null)
                }else{
                    TrackDiscoverHomePage.DiscoverPageDisplay().send(null,false,null,null,null)
                }
            }
        }
    }

    override fun createPagerAdapter(): DiscoverPagerAdapter {
        return DiscoverPagerAdapter(childFragmentManager)
    }

    /**
     * Null means no filter options are cached yet. After the filter activity returns, this holds
     * the returned list, so the next open starts from the last selection.
     */
    private var mPrivateFilters: List<SearchFilter.Filter>? = null

    override fun onResume() {
        super.onResume()
        // The discover tour resumes only for teacher sessions.
        if (Session.isTeacher()) {
            TourStepController.tryResumeTour("discover_tour")
        }
    }

    private fun isNeedShowPrivateTab(): Boolean {
        // True when the session has a non-empty enterprise account name. Only the adapter's
        // lazy-loading rule uses it.
        return !Session.getEnterpriseAccountName().isNullOrEmpty()
    }

    /**
     * Each branch sets the tabs, swiping and selected page together and sends a display event
     * whose flag matches the page chosen.
     */
    fun setPrivateTabVisibility(visible: Boolean) {
        if (visible) {
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.visibility = View.VISIBLE
            requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setSwipeEnabled(true)
            requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setCurrentItem(PAGE_PRIVATE_LIST)
            TrackDiscoverHomePage.DiscoverPageDisplay().send(null,true,null,null,null)
        } else {
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.visibility = View.GONE
            requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setSwipeEnabled(false)
            requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setCurrentItem(PAGE_COMMON_LIST)
            TrackDiscoverHomePage.DiscoverPageDisplay().send(null,false,null,null,null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_discover_tab, menu)
        // The menu items are taken by position, so these assignments depend on the item order in
        // menu_discover_tab.
        mPrivateFilterMenu = menu.getItem(0)
        mSearchBoxMenu = menu.getItem(1)
        // Position 0 is the private page. The search item's visibility is not set here, so it
        // keeps its menu-resource default until the page changes.
        mPrivateFilterMenu?.setVisible(requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.currentItem == 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionFilter) {
            // A cached list is reused directly. Otherwise getDiscoverFilter fetches the options
            // and opens the filter page itself.
            if (mPrivateFilters == null) {
                getDiscoverFilter()
            } else {
                startFilterPage(mPrivateFilters)
            }
        } else if (item.itemId == R.id.actionSearch) {
            // Both searches start with an empty query and differ only in the source tag. If the
            // pager view is missing, neither branch runs but the tap still counts as handled.
            val currentTabPosition = requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.currentItem
            when (currentTabPosition) {
                PAGE_PRIVATE_LIST -> {
                    ActivityUtil.startActivity(context, SearchableActivity.createIntent("", SearchableActivity.FROM_PRIVATE_DISCOVER))
                }
                PAGE_COMMON_LIST -> {
                    ActivityUtil.startActivity(context, SearchableActivity.createIntent("", SearchableActivity.FROM_COMMON_DISCOVER))
                }
            }
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }


    private fun startFilterPage(filterList: List<SearchFilter.Filter>?) {
        val intent: Intent = DynamicSearchFilterActivity.createIntent(getString(R.string.filter_content), filterList)
        // Request code Code.DISCOVER_PRIVATE_FILTER must match the case handled in onActivityResult.
        ActivityUtil.startActivityForResult(this, intent, Code.DISCOVER_PRIVATE_FILTER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.DISCOVER_PRIVATE_FILTER -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The "filter_list" extra is cast unchecked to a filter list. It is stored
                    // before updating the content so the filter page reopens with these choices.
                    val filterList = data.getParcelableArrayListExtra<Parcelable>("filter_list") as List<SearchFilter.Filter>?
                    mPrivateFilters = filterList
                    updatePrivateContent(filterList)
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun updatePrivateContent(filterList: List<SearchFilter.Filter>?) {
        // Example: a subjects filter with valid facets 3 and 7 gives subjectIds "3,7". A missing
        // grades filter leaves gradeIds null, and filters with other titles are ignored. If the
        // fragment at position 0 is not registered or is another type, the cast yields null and no
        // update happens.
        filterList ?: return
        var subjectIds: String? = null
        var gradeIds: String? = null
        filterList.filterNotNull().forEach {
            when (it.title) {
                subjectsTitle -> subjectIds = getFilterIds(it.facets)
                gradesTitle -> gradeIds = getFilterIds(it.facets)
            }
        }

        (adapter.getRegisteredFragment(0) as? DiscoverHomeFragment)?.updateFilters(subjectIds, gradeIds)
    }

    private fun getFilterIds(facetsList: List<SearchFilter.Facets>?): String? {
        // Keeps only facets whose valid() returns true and drops null ids. A null facet list gives
        // null.
        return facetsList?.filter { it?.valid() == true }?.mapNotNull { it?.id }?.joinToString(",")
    }

    private fun getDiscoverFilter() {
        // The wait indicator is turned off on both the success path and the NetworkError path. The
        // request runs inside withIO, while caching and opening the filter page happen back in the
        // launchUI block.
        showWaitIndicator(true)
        launchUI {
            try {
                val discoverFilter = withIO {
                    val response = OneAPI.service.getDiscoverFilter()
                    return@withIO response
                }
                showWaitIndicator(false)
                mPrivateFilters = transformFilter(discoverFilter)
                startFilterPage(mPrivateFilters)
            } catch (e: NetworkError) {
                showWaitIndicator(false)
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    private fun transformFilter(discoverFilter: DiscoverFilter?): List<SearchFilter.Filter>? {
        // A null response returns null, which leaves the cache empty, so the next filter tap
        // fetches again.
        discoverFilter ?: return null
        val filterList = mutableListOf<SearchFilter.Filter>()

        val subjectFacets = mutableListOf<SearchFilter.Facets>()
        discoverFilter.subjects?.forEach {
            it ?: return@forEach
            subjectFacets.add(SearchFilter.Facets(it.id, it.name))
        }
        // Always adds exactly two filters, subjects first and then grades, each marked "single"
        // and true. Null entries are skipped, so a null or empty list still produces a filter with
        // no facets.
        filterList.add(SearchFilter.Filter(subjectsTitle, subjectFacets, "single", true))

        val gradeFacets = mutableListOf<SearchFilter.Facets>()
        discoverFilter.grades?.forEach {
            it ?: return@forEach
            gradeFacets.add(SearchFilter.Facets(it.id, it.name))
        }
        filterList.add(SearchFilter.Filter(gradesTitle, gradeFacets, "single", true))
        return filterList
    }

    /**
     * Read from resources on every access, so the fragment must be attached. Uppercasing with
     * Locale.US keeps the titles built in transformFilter identical to those matched in
     * updatePrivateContent.
     */
    private val gradesTitle: String get() = getString(R.string.grades).toUpperCase(Locale.US)

    private val subjectsTitle: String get() = getString(R.string.subjects).toUpperCase(Locale.US)

    override fun getPath(): String {
        return "discover"
    }


    inner class DiscoverPagerAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm) {

        /**
         * Both pages always exist. When there is no enterprise account, the private page is hidden
         * by hiding the tabs and turning off swiping, not by removing it.
         */
        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int): CharSequence? = when (position) {
            // The private tab's title is the enterprise account name, which may be null or empty.
            PAGE_PRIVATE_LIST -> Session.getEnterpriseAccountName()
            PAGE_COMMON_LIST -> Edmodo.getStringById(R.string.edmodo_community)
            else -> Edmodo.getStringById(R.string.edmodo_community)
        }

        override fun getItem(position: Int): Fragment {
            val fragment = when (position) {
                PAGE_PRIVATE_LIST -> {
                    // Argument 1 builds the private list and 0 builds the community list. Any
                    // unexpected position falls back to the community list.
                    DiscoverHomeFragment.newInstance(1)
                }
                PAGE_COMMON_LIST -> {
                    DiscoverHomeFragment.newInstance(0)
                }
                else -> {
                    DiscoverHomeFragment.newInstance(0)
                }
            }
            return fragment
        }

        // The private page loads eagerly only when the account has an enterprise name.
        override fun isLazyByPosition(position: Int): Boolean {
            // The common page is always lazy.
            return position != PAGE_PRIVATE_LIST || !isNeedShowPrivateTab()
        }
    }

    companion object {

        fun newInstance(): DiscoverTabFragment {
            val instance = DiscoverTabFragment()
            return instance
        }

        /**
         * These are pager positions, with the private page first.
         */
        private const val PAGE_PRIVATE_LIST = 0
        private const val PAGE_COMMON_LIST = 1
    }
}
