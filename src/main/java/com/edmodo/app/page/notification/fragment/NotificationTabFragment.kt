/*
 * The base tabs fragment creates the pager adapter and then asks for the initial index. The
 * adapter builds one NotificationsFragment per position and uses the position as its notification
 * type. Only the requests position gets a title of its own.
 */
package com.edmodo.app.page.notification.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.applyArguments

/**
 * The two notification lists as swipeable tabs: activity first, then requests. The "sub_tab"
 * argument picks the tab shown first (a NotificationsFragment type).
 */
class NotificationTabFragment : SwipeableTabsFragment<NotificationTabFragment.NotificationPagerAdapter>() {

    override fun createPagerAdapter() = NotificationPagerAdapter(childFragmentManager)

    override fun getInitialItemIndex(): Int =
        (arguments?.getInt("sub_tab") ?: 0).takeIf { it in 0 until adapter.count } ?: 0

    class NotificationPagerAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm, 1) {

        /**
         * Every position other than the requests type gets the general notifications title.
         */
        override fun getPageTitle(position: Int): CharSequence = Edmodo.getStringById(
            if (position == NotificationsFragment.TYPE_REQUESTS_NOTIFICATION) {
                R.string.member_requests
            } else {
                R.string.notification_channel_name
            }
        )

        // The position is the NotificationsFragment type of the tab.
        override fun getItem(position: Int): Fragment = NotificationsFragment.newInstance(position)

        /**
         * Must stay in step with the types getItem builds, because getInitialItemIndex checks
         * sub_tab against this count.
         */
        override fun getCount() = 2
    }

    companion object {
        @JvmStatic
        fun newInstance(subTabId: Int): NotificationTabFragment =
            NotificationTabFragment().applyArguments { putInt("sub_tab", subTabId) }
    }
}
