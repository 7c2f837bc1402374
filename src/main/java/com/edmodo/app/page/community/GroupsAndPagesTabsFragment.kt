/*
 * Builds the two-tab content of the groups-and-pages screen. The pager adapter is created on the
 * child fragment manager, so its pages belong to this fragment. It maps position 0 to the group
 * list and position 1 to the followed communities, each with a matching tab title.
 */
package com.edmodo.app.page.community

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.page.community.fragment.FollowingCommunitiesFragment
import com.edmodo.app.page.group.GroupListFragment
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter

class GroupsAndPagesTabsFragment : SwipeableTabsFragment<GroupsAndPagesTabsFragment.UsersNetworkPagerAdapter>() {

    override fun createPagerAdapter(): UsersNetworkPagerAdapter {
        return UsersNetworkPagerAdapter(childFragmentManager)
    }

    override fun getTitle(): String {
        return getString(R.string.groups_and_pages)
    }

    class UsersNetworkPagerAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm, 1) {
        override fun getPageTitle(position: Int): CharSequence {
            // Position 0 gives the groups title, and any other value falls back to the pages
            // title, so an unexpected position never throws.
            when (position) {
                POSITION_GROUPS -> return Edmodo.getStringById(R.string.my_groups)
                POSITION_PAGES -> return Edmodo.getStringById(R.string.my_pages)
                else -> return Edmodo.getStringById(R.string.my_pages)
            }
        }

        /**
         * Each call builds a new fragment; any position other than 0 yields the
         * following-communities list, mirroring the titles above.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                POSITION_GROUPS -> return GroupListFragment()
                POSITION_PAGES -> return FollowingCommunitiesFragment()
                else -> return FollowingCommunitiesFragment()
            }
        }

        override fun getCount(): Int {
            // Fixed at two, which must match the POSITION constants below.
            return 2 //2tabs
        }

        companion object {
            private val POSITION_GROUPS = 0
            private val POSITION_PAGES = 1
        }
    }
}
