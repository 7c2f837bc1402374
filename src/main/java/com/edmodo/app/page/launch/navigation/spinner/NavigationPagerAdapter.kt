/*
 * Builds the main navigation pager's fragments from a list of numeric tab IDs, chosen once at
 * construction from the current user type in Session. getItem turns each position's tab ID into a
 * fragment. The chat rooms and planner fragments are kept in fields, so later calls reuse them and
 * the switch methods can forward to them. The stream fragment reports badge changes through a
 * callback that reads whichever NavigationTabView was last given to setStreamTabView. Because of
 * this, the view may be set before or after that fragment is created.
 */
package com.edmodo.app.page.launch.navigation.spinner

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.app.model.Session
import com.edmodo.app.page.discover2.DiscoverTabFragment
import com.edmodo.app.page.launch.navigation.ChatRoomsTabFragment
import com.edmodo.app.page.launch.navigation.ClassesContainerFragment
import com.edmodo.app.page.launch.navigation.ParentSettingsTabFragment
import com.edmodo.app.page.launch.navigation.StudentClassesTabFragment
import com.edmodo.app.page.launch.navigation.TimelineFragment
import com.edmodo.app.page.notification.fragment.NotificationTabFragment
import com.edmodo.app.page.stream.list.MainStreamFragment
import com.edmodo.app.page.stream.list.StreamFragment
import com.edmodo.app.page.todo.calendar.PlannerContainerTabFragment
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter

/**
 * Adapter for tabbed navigation fragment.
 */
class NavigationPagerAdapter(fm: FragmentManager, subTabId: Int) : RegisteredFragmentPagerAdapter(fm, 1) {

    /** Array of tab IDs per user type. */
    private val mTabIds: Array<Int>
    /**
     * While this is null, badge updates from the stream fragment are dropped.
     */
    private var mStreamTabView: NavigationTabView? = null
    private var mCurrentChatRoomsFragment: ChatRoomsTabFragment? = null
    private var mPlannerContainerTabFragment: PlannerContainerTabFragment? = null

    /**
     * Kept only to pass to the notifications fragment that tab 104 creates.
     */
    private val subTabId : Int = subTabId

    init {
        // The user type is read only here, so the tab list does not follow later session changes.
        // For example, user type 2 gives five tabs with 102 at position 0, and
        // getPositionForTab(101) returns -1. Any type other than 1, 2 or 3 gets only tab 101.
        mTabIds = when (Session.getCurrentUserType()) {
            1 ->
                arrayOf(101, 106, 102, 107, 103)
            2 ->
                arrayOf(102, 106, 107, 103, 104)
            3 ->
                arrayOf(101, 106, 103, 108)
            else -> arrayOf(101)
        }
    }

    /**
     * Does nothing until getItem has built the planner fragment for tab 106 for a non-parent user.
     */
    fun switchCalendarTabFragment() {
        mPlannerContainerTabFragment?.switchCalendarTabFragment()
    }

    /** Whether the planner shows its calendar (or the calendar's "No due date" list) rather than its lists. */
    fun isPlannerInCalendarMode() = mPlannerContainerTabFragment?.let { it.mode != PlannerContainerTabFragment.PLANNER_MODE } == true

    fun switchPlannerTabFragment() {
        mPlannerContainerTabFragment?.switchPlannerTabFragment()
    }

    fun switchChatRoomsFragment() {
        mCurrentChatRoomsFragment?.switchChatRoomsFragment()
    }

    override fun getItem(position: Int): Fragment {
        // getOrNull sends out-of-range positions to the else branch instead of throwing.
        return when (mTabIds.getOrNull(position)) {
            101 -> {
                MainStreamFragment().apply {
                    // The callback reads mStreamTabView each time it runs, not when it is created.
                    setBadgeManager(object : StreamFragment.BadgeManager {
                        override fun incrementBadgeCount(newItemCount: Int) {
                            mStreamTabView?.incrementBadgeCount(newItemCount)
                        }

                        override fun clearBadge() {
                            mStreamTabView?.badgeCount = 0
                        }
                    })
                }
            }

            102 -> if (Session.isStudent()) {
                StudentClassesTabFragment()
            } else {
                ClassesContainerFragment()
            }

            103 -> {
                // The first request creates the fragment and caches it; every later request for
                // tab 103 returns that same instance.
                mCurrentChatRoomsFragment ?: ChatRoomsTabFragment
                    .newInstance(true)
                    .also { mCurrentChatRoomsFragment = it }
            }

            104 -> {
                NotificationTabFragment.newInstance(subTabId)
            }

            106 -> {
                when {
                    // Parents get the timeline, so the planner field stays null and the planner
                    // switch methods stay no-ops.
                    Session.isParent() -> TimelineFragment()
                    else -> mPlannerContainerTabFragment ?: PlannerContainerTabFragment.newInstance()
                        .also { mPlannerContainerTabFragment = it }
                }
            }

            107 -> DiscoverTabFragment.newInstance()

            108 -> ParentSettingsTabFragment()

            else -> {
                // Unknown IDs are logged, then fall back to a stream fragment that has no badge
                // manager attached.
                ExceptionLogUtil.log(IllegalArgumentException("Invalid position."))
                MainStreamFragment()
            }
        }
    }

    override fun getCount(): Int {
        return mTabIds.size
    }

    /**
     * Returns -1 when the tab is not offered to the current user type.
     */
    fun getPositionForTab(tabId: Int): Int {
        return mTabIds.indexOf(tabId)
    }

    fun getTabAtPosition(position: Int): Int {
        // Returns -1 for any position outside the tab list.
        return mTabIds.getOrNull(position) ?: -1
    }

    fun setStreamTabView(streamTabView: NavigationTabView?) {
        mStreamTabView = streamTabView
    }
}
