/*
 * Shows a student's two-page swipeable tab pager, with the main stream at index 0 and the class
 * list at index 1, each titled from a string resource. The pager adapter keeps its registered
 * fragments, so refreshAds can reach the page now on screen and ask it to reload its ads. A
 * notifications menu action opens the notifications screen, and trackPageDisplayAction sends the
 * display event for the current page. Both of those methods call requireView, so they must only
 * run while the fragment's view exists.
 */
package com.edmodo.app.page.launch.navigation

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.stream.list.MainStreamFragment
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.FlexibleSwipeableViewPager
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter

class StudentClassesTabFragment : SwipeableTabsFragment<StudentClassesTabFragment.StudentStreamAndClassesAdapter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without opting in, the fragment would never get onOptionsItemSelected for the
        // notifications item.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pageChangeListener = StudentClassesPageChangeListener()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionNotifications) {
            ActivityUtil.startActivity(this, Intent(context, NotificationsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun createPagerAdapter(): StudentStreamAndClassesAdapter {
        return StudentStreamAndClassesAdapter(childFragmentManager)
    }

    fun refreshAds() {
        // If the pager view is not found, the index falls back to 0, the stream page.
        val currentItem = requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.currentItem ?: 0
        val currentPageFragment = adapter.getRegisteredFragment(currentItem)

        // The two page types name their refresh method differently, and any other result,
        // including no registered fragment, refreshes nothing.
        if (currentPageFragment is ClassesFragment) {
            currentPageFragment.refreshAds()
        } else if (currentPageFragment is StreamFragment<*>) {
            currentPageFragment.refreshBannerAd()
        }
    }

    /**
     * Track bottom navigation bar display event based on current page on [StudentClassesTabFragment]
     */
    fun trackPageDisplayAction() {
        // This is null when the pager is missing; then no branch of the when matches and no event
        // is sent.
        val currentItem = requireView().findViewById<FlexibleSwipeableViewPager>(R.id.pager)?.currentItem
        when (currentItem) {
            PAGE_LATEST_ACTIVITY -> TrackAction.ActionStreamNavbarDisplay().send()
            PAGE_MY_CLASSES -> TrackAction.ActionClassListNavbarDisplay().send()
        }
    }

    /**
     * With this behavior, only the visible page's fragment reaches RESUMED, and the off-screen
     * page stays STARTED.
     */
    class StudentStreamAndClassesAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Every position other than 0 yields ClassesFragment, and getCount limits positions to
            // 0 and 1.
            return if (position == PAGE_LATEST_ACTIVITY) {
                MainStreamFragment()
            } else {
                ClassesFragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == PAGE_LATEST_ACTIVITY) {
                Edmodo.getStringById(R.string.latest_activity)
            } else {
                Edmodo.getStringById(R.string.my_classes)
            }
        }

    }

    /**
     * These indices must match the order used by the adapter's getItem and getPageTitle.
     */
    companion object {
        private const val PAGE_LATEST_ACTIVITY = 0
        private const val PAGE_MY_CLASSES = 1
    }
}
