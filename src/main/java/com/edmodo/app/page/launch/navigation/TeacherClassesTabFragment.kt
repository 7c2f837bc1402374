/*
 * Shows a teacher's two-page tab pager, with classes at index 0 and the daily class calendar
 * ("What's due") at index 1, and keeps a count badge on the What's Due tab. downloadWhatsDueCount
 * fetches today's daily calendar on an IO thread, caches its total in currentWhatsDueCount, then
 * draws the badge through updateTabWhatsDueCount. A download runs when the view is created, when
 * any tab other than What's Due is selected, and on each QuizOpr event from the event bus.
 * Selecting What's Due hides the badge, and downloads that finish while that tab is selected leave
 * it hidden.
 */
package com.edmodo.app.page.launch.navigation

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.SwipeableTabsFragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.TimelineService
import com.edmodo.app.model.network.service.oneapi.getClassCalendarDaily
import com.edmodo.app.page.launch.navigation.tour.TourTool
import com.edmodo.app.page.todo.calendar.ClassCalendarDailyFragment
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toUTCDateTimeString
import com.edmodo.library.core.kotlin.withIO
import com.google.android.material.tabs.TabLayout

import java.util.Date

import org.greenrobot.eventbus.Subscribe

class TeacherClassesTabFragment : SwipeableTabsFragment<TeacherClassesTabFragment.TeacherStreamAndClassesAdapter>() {

    /**
     * Last downloaded total; it starts at 0, so no badge shows until the first download succeeds.
     */
    private var currentWhatsDueCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Registered here and unregistered in onDestroy, so quiz events still arrive while the
        // view is gone; downloadWhatsDueCount then skips the badge update until the view returns.
        EventBusUtil.register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.teacher_classes_swipeable_tabs_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Forcing is required, because updateTabWhatsDueCount otherwise returns early
                // whenever What's Due is selected; a count of 0 hides the badge.
                if (isPageWhatsDueTabSelected()) {
                    updateTabWhatsDueCount(0, true)
                } else {
                    // The cached count is redrawn at once, so the badge is not blank while the
                    // fresh download is still running.
                    updateTabWhatsDueCount(currentWhatsDueCount, true)
                    downloadWhatsDueCount()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

        })

        downloadWhatsDueCount()

        /**
         * For popup tips
         */
        if (Session.isTeacher()) {
            TourTool.applyTagDesc(requireView().findViewById(
                   R.id.tabLayout),
                    "classroom_create_class_tab_layout")
        }
    }
    
    /**
     * The inflated layout must contain tvCount, or updateTabWhatsDueCount finds no view to show
     * the number in.
     */
    private fun setUpTabCustomViews(tabLayout: TabLayout) {
        val tabAt = tabLayout.getTabAt(PAGE_WHATS_DUE)
        tabAt?.customView = tabLayout.inflate(R.layout.whats_due_tab_custom_view)
    }

    override fun createPagerAdapter(): TeacherStreamAndClassesAdapter {
        return TeacherStreamAndClassesAdapter(childFragmentManager)
    }

    class TeacherStreamAndClassesAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Every position other than 1 yields ClassesFragment, which puts classes at index 0.
            return if (position == PAGE_WHATS_DUE) {
                ClassCalendarDailyFragment.newInstance()
            } else {
                ClassesFragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == PAGE_WHATS_DUE) {
                Edmodo.getStringById(R.string.whats_due)
            } else {
                Edmodo.getStringById(R.string.classes)
            }
        }
    }

    private fun downloadWhatsDueCount() {
            val today = Date()
            // Both bounds come from the same Date, so the query covers only the current local day,
            // from its start to its end, sent as UTC strings.
            val firstDateLocal = DateUtil.getMinOfDay(today).toUTCDateTimeString()
            val secondDateLocal = DateUtil.getMaxOfDay(today).toUTCDateTimeString()

            launchUI {
                // This shadows the outer Date and holds the response instead; a null response is
                // stored as a count of 0.
                val today = withIO {
                    (OneAPI.service as TimelineService).getClassCalendarDaily(
                            1,
                            null,
                            firstDateLocal,
                            secondDateLocal,
                            1)
                }

                // The request can finish after the view is destroyed, and updateTabWhatsDueCount
                // would then fail in requireView, so the result is dropped without touching the
                // cached count.
                if (view == null) return@launchUI
                currentWhatsDueCount = today?.total ?: 0
                updateTabWhatsDueCount(currentWhatsDueCount, false)
            }
    }

    /**
     * Downloads pass force = false, so a total of 3 shows "3" while Classes is selected but
     * changes nothing while What's Due is selected. A count of 0 or less hides the badge.
     */
    internal fun updateTabWhatsDueCount(thisWeekCount: Int, force: Boolean) {
        if (!force && isPageWhatsDueTabSelected()) {
            return
        }

        requireView().findViewById<TabLayout>(R.id.tabLayout)?.let {
            val tabWhatsDue = it.getTabAt(PAGE_WHATS_DUE)

            if (tabWhatsDue != null) {
                // the tab's custom view is inflated lazily on the first update
                if (tabWhatsDue.customView == null) {
                    // The custom view is inflated on the first update that reaches this tab, so
                    // later updates reuse it.
                    setUpTabCustomViews(requireView().findViewById(R.id.tabLayout))
                }

                tabWhatsDue.customView?.findViewById<TextView>(R.id.tvCount)?.apply {
                    if (thisWeekCount > 0) {
                        visibility = View.VISIBLE
                        text = thisWeekCount.toString()
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Returns false when the tab layout is not found.
     */
    private fun isPageWhatsDueTabSelected(): Boolean {
        return requireView().findViewById<TabLayout>(R.id.tabLayout)
                ?.let { PAGE_WHATS_DUE == it.selectedTabPosition } ?: false
    }

    /**
     * The event's content is never read; any non-null QuizOpr triggers a fresh download, and null
     * is ignored.
     */
    @Subscribe
    fun onSubscribe(quizOpr: SubscribeEvent.QuizOpr?) {
        quizOpr?.apply {
            downloadWhatsDueCount()
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with registering in onCreate, so events stop once the fragment
        // is destroyed.
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val PAGE_CLASSES = 0
        /**
         * Must match the adapter, which puts the daily calendar at position 1.
         */
        private const val PAGE_WHATS_DUE = 1
    }
}
