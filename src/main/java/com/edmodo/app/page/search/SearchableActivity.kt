/*
 * Hosts a search results tab fragment under an action-bar search box, taking the query and source
 * page from the launching intent through handleIntent. A new fragment is built in
 * createMainContentFragment, and onCreate reuses the one already in contentFrame when none is set.
 * onCreateOptionsMenu wires the box from SearchProvider: it sets the text, lets the cancel view
 * close the screen, shows candidates on touch and routes submissions to onQueryTextSubmit. A
 * non-empty submission starts a fresh instance with the new query and finishes this one instead of
 * updating results in place.
 */
package com.edmodo.app.page.search

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.search.data.SearchProvider
import com.edmodo.app.page.search.fragment.IFragmentControl
import com.edmodo.app.page.search.fragment.QueryStringHolder
import com.edmodo.app.page.search.fragment.QueryStringObserver
import com.edmodo.app.page.search.fragment.SearchResultsTabsFragment
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.SearchViewMenuItem
import java.util.Collections
import java.util.WeakHashMap

class SearchableActivity : BaseSingleFragmentActivity(), QueryStringHolder,
    SearchView.OnQueryTextListener {

    private var mSearchViewMenuItem: SearchViewMenuItem? = null

    private var mFromPage = 0

    private var mCancelTextView: TextView? = null

    /**
     * Time in milliseconds of the last submission, used to ignore submissions that arrive within
     * 200 ms of it.
     */
    private var lastSubmitTime = 0L

    /**
     * Keeps the cancel view visible exactly while the fragment reports its candidate list as
     * shown.
     */
    private val mCandidateStateListener = object : SearchResultsTabsFragment.CandidateStateChangeListener {
        override fun onHide() {
            mCancelTextView?.setVisibility(View.GONE)
        }

        override fun onShow() {
            mCancelTextView?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Exposes the results fragment through IFragmentControl; it is null until a fragment is
     * created or found.
     */
    val control: IFragmentControl?
        get() = mFragment

    @JvmField
    var mQuery: String? = null

    @JvmField
    var mFragment: SearchResultsTabsFragment? = null

    val mQueryHandler = Handler()

    /**
     * Observers are held as weak keys, so registering does not keep them alive, and entries vanish
     * once an observer is garbage collected.
     */
    private val mListeners = Collections.newSetFromMap(
            WeakHashMap<QueryStringObserver, Boolean?>())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
        // Runs only when mFragment is still unset after super.onCreate; anything in contentFrame
        // other than a SearchResultsTabsFragment leaves it null.
        if (mFragment == null) {
            val main = ActivityExtension.findFragmentById(this, R.id.contentFrame)
            mFragment = if (main is SearchResultsTabsFragment) main else null
            // The query and source page come from the intent again, and the reused fragment
            // gets the cancel-button listener back.
            handleIntent(intent)
            mFragment?.setCandidateStateChangeListener(mCandidateStateListener)
        }
    }

    override fun createMainContentFragment(): Fragment? {
        // The intent must be parsed first because newInstance receives mQuery and mFromPage.
        handleIntent(intent)
        mFragment = SearchResultsTabsFragment.newInstance(mQuery, mFromPage)
        mFragment?.setCandidateStateChangeListener(mCandidateStateListener)
        return mFragment
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_bar_action_menu, menu)
        val searchMenuItem = menu.findItem(R.id.actionSearch)
        val actionProvider = MenuItemCompat.getActionProvider(searchMenuItem)
        var searchView: SearchView? = null
        if (actionProvider is SearchProvider) {
            searchView = actionProvider.searchView
        }
        mSearchViewMenuItem = SearchViewMenuItem(this, searchView, componentName, SearchViewMenuItem.SearchViewMode.SEARCH_VIEW_MODE_EXPANDED)
        // Fills in the query parsed from the intent, so a relaunched search opens with its text
        // shown.
        mSearchViewMenuItem?.setSearchText(mQuery)
        val searchSrcTextView = searchView?.findViewById<TextView>(R.id.search_src_text)
        mCancelTextView = if (actionProvider is SearchProvider) actionProvider.cancelTextView else null
        mCancelTextView?.setOnClickListener {
            finish()
        }
        // Each press shows the candidate list; returning false leaves the touch to the text field
        // so focus and editing still work.
        searchSrcTextView?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mFragment?.showCandidate(true)
            }
            v.performClick()
            false
        }
        createSearchViewOnQueryTextListener()

        // An empty query focuses the field for typing; otherwise the keyboard is hidden so the
        // results stay visible.
        if (mQuery.isNullOrEmpty()) {
            searchSrcTextView?.requestFocus()
        } else {
            DeviceUtil.hideVirtualKeyboard(this)
        }
        return true
    }

    companion object {
        const val FROM_PRIVATE_DISCOVER = 1
        const val FROM_COMMON_DISCOVER = 2

        @JvmStatic
        @JvmOverloads
        fun createIntent(query: String?, fromPage: Int = 0): Intent {
            // Puts the query under SearchManager.QUERY and the page under "from_page", the same
            // keys handleIntent reads back.
            val intent = Intent(Edmodo.getInstance(), SearchableActivity::class.java)
            intent.putExtra(SearchManager.QUERY, query)
            intent.putExtra("from_page", fromPage)
            return intent
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // The keyword is added and candidates hidden on every submit, even one the check below
        // ignores.
        mFragment?.addKeyword(query)
        mFragment?.showCandidate(false)
        val currentTimeMillis = System.currentTimeMillis()
        // Ignores a submit within 200 ms of the previous one: submits at 1000 and 1150 differ by
        // 150, so only the first starts a search.
        if (Math.abs(currentTimeMillis - lastSubmitTime) > 200) {
            if (!query.isNullOrEmpty()) {
                // Relaunches this screen with the new query and the same source page, then closes
                // the current one.
                ActivityUtil.startActivity(this, createIntent(query, mFromPage))
                finish()
            }
        }
        // Updated even for ignored submits, so a steady burst of taps keeps being suppressed.
        lastSubmitTime = currentTimeMillis
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return true
    }

    private fun createSearchViewOnQueryTextListener() {
        mSearchViewMenuItem?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return this@SearchableActivity.onQueryTextSubmit(query)
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return this@SearchableActivity.onQueryTextChange(newText)
            }
        })
    }

    override fun onDestroy() {
        // Drops pending callbacks and observers before teardown so nothing posted runs against a
        // destroyed activity.
        mQueryHandler.removeCallbacksAndMessages(null)
        mListeners.clear()
        super.onDestroy()
    }

    override fun registerQueryStringObserver(listener: QueryStringObserver) {
        mListeners.add(listener)
    }

    override fun unregisterQueryStringObserver(listener: QueryStringObserver) {
        mListeners.remove(listener)
    }

    override fun getQueryString(): String? {
        return mQuery
    }

    private fun handleIntent(intent: Intent?) {
        // A system search intent carries only the query, so mFromPage keeps its current value.
        if (intent != null && Intent.ACTION_SEARCH == intent.action) { // from system search box
            mQuery = intent.getStringExtra(SearchManager.QUERY)
            searchRecentSuggestions.saveRecentQuery(mQuery, null)
            if ("" == mQuery) {
                // 清空历史记录
                searchRecentSuggestions.clearHistory()
                finish()
            }
        } else { // 来着edmodo自己的intent
            mQuery = intent?.getStringExtra(SearchManager.QUERY)
            // Falls back to the current mFromPage when the extra is absent or the intent is null.
            mFromPage = intent?.getIntExtra("from_page", mFromPage) ?: mFromPage
        }
    }
}
