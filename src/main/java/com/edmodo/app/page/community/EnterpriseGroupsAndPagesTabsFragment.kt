/*
 * Shows three swipeable tabs: the user's groups, group search and followed pages. Each tab
 * fragment is created by a private pager adapter. Named position constants tie each tab's title to
 * its fragment.
 */
package com.edmodo.app.page.community

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.page.community.fragment.FollowingCommunitiesFragment
import com.edmodo.app.page.group.EnterpriseFindGroupFragment
import com.edmodo.app.page.group.EnterpriseGroupListFragment
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter

class EnterpriseGroupsAndPagesTabsFragment : SwipeableTabsFragment<PagerAdapter>() {

    override fun getTitle() = getString(R.string.groups_and_pages)

    /**
     * The adapter is given childFragmentManager, so the tab fragments
     * are registered with this fragment's own manager.
     */
    override fun createPagerAdapter(): PagerAdapter = GroupsAndPagesPagerAdapter(fm = childFragmentManager)

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT leaves off-screen tabs below the resumed state, so
     * only the visible tab is resumed.
     */
    private class GroupsAndPagesPagerAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getPageTitle(position: Int): CharSequence = when (position) {
            POSITION_GROUPS -> Edmodo.getStringById(R.string.groups)
            POSITION_FIND_GROUP -> Edmodo.getStringById(R.string.find_groups)
            else -> Edmodo.getStringById(R.string.filter_type_page)
        }

        override fun getItem(position: Int): Fragment = when (position) {
            POSITION_GROUPS -> EnterpriseGroupListFragment()
            POSITION_FIND_GROUP -> EnterpriseFindGroupFragment()
            else -> FollowingCommunitiesFragment()
        }

        // Must equal the number of tab positions handled by getItem and getPageTitle.
        override fun getCount() = 3

        companion object {
            private const val POSITION_GROUPS = 0
            private const val POSITION_FIND_GROUP = 1
            private const val POSITION_PAGES = 2
        }
    }

}
