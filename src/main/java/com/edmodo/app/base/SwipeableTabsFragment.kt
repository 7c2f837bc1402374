/*
 * Hosts a pager of swipeable pages under a tab strip, with the page adapter supplied by a
 * subclass. After the view is created, the pager gets the adapter and the tab strip is bound to
 * it. Tab taps move the pager and are forwarded to the optional pageChangeListener. The strip is
 * hidden when it has at most one tab, and the pager then jumps to the subclass's initial index.
 */
package com.edmodo.app.base

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.google.android.material.tabs.TabLayout

abstract class SwipeableTabsFragment<Adapter : PagerAdapter> : BaseFragment() {

    /**
     * Built on first access and then kept for the fragment instance's lifetime, so a recreated
     * view is given the same adapter object.
     */
    val adapter: Adapter by lazy { createPagerAdapter() }
    protected var pageChangeListener: ViewPager.OnPageChangeListener? = null

    protected abstract fun createPagerAdapter(): Adapter

    override fun getLayoutId(): Int {
        return R.layout.swipeable_tabs_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // rebuilt while swiping.
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.offscreenPageLimit = 3
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setSwipeEnabled(true)
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager))
        requireView().findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Tab taps are also forwarded to pageChangeListener, which is otherwise never attached
            // to the pager here.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager).currentItem = position
                pageChangeListener?.onPageSelected(position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The elvis binds tighter than the comparison, so a missing tab layout counts as zero
        // tabs; one or zero tabs means there is nothing to switch between.
        if (requireView().findViewById<TabLayout>(R.id.tabLayout)?.tabCount ?: 0 <= 1) {
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.visibility = View.GONE
        }
        // This runs after the adapter and tab bindings are in place, so the index maps to a page
        // that exists.
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.currentItem = getInitialItemIndex()
    }

    protected fun switchTab(position: Int) {
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.currentItem = position
    }
    fun switchTab(position: Int, smoothScroll: Boolean) {
        requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.setCurrentItem(position, smoothScroll)
    }

    /**
     * The default is 0, the first page; subclasses override it to open on another tab.
     */
    protected open fun getInitialItemIndex(): Int {
        return 0
    }
}
