/*
 * Shows a fixed pager of 1461 day pages centred on today, each page a ClassCalendarFragment for
 * that date and the class id. Positions map to dates as an offset from TODAY_INDEX. The start page
 * is chosen only on first creation, so a restored pager keeps its own position.
 */
package com.edmodo.app.page.todo.calendar

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.stream.TimelineDailyItem
import com.edmodo.app.util.DateUtil
import com.edmodo.library.core.kotlin.applyArguments
import java.util.Date

/**
 * The class calendar a day at a time: a pager of days, each the day's items of the class
 * ("group_id"; 0 for all classes). It opens on the day of "agenda_schedule" when given, else on
 * today, and can go back to today.
 */
class ClassCalendarDailyFragment : BaseFragment() {

    private var groupId: Long = 0L

    /**
     * Taken once when the fragment is built; every page date is counted from it.
     */
    private val today: Date = DateUtil.getBeginOfDay()

    private val pager: ViewPager?
        get() = view?.findViewById(R.id.viewPager)

    override fun getLayoutId(): Int = R.layout.class_calendar_daily_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = arguments?.getLong(KEY_GROUP_ID, 0L) ?: 0L
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this behavior, only the page in view is resumed; the other pages are kept only
        // started.
        pager?.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = DAYS

            override fun getItem(position: Int): Fragment =
                ClassCalendarFragment.newInstance(TimelineDailyItem(dateAt(position), groupId))

            override fun getPageTitle(position: Int): CharSequence = DateUtil.getDateWithDayInWeek(dateAt(position))
        }
        if (savedInstanceState == null) {
            val start = DateUtil.getDateFromUTCString(arguments?.getString(KEY_AGENDA_SCHEDULE))
            // Today's index is shifted by DateUtil.daysBetween(today, start) and clamped to
            // 0..1460. Any offset past two years lands on the first or last page, and with no
            // parsed date the pager opens on today.
            pager?.currentItem = start?.let { TODAY_INDEX + DateUtil.daysBetween(today, it) }?.coerceIn(0, DAYS - 1) ?: TODAY_INDEX
        }
    }

    /**
     * Position 730 is today, 729 is the day before and 731 the day after.
     */
    private fun dateAt(position: Int): Date = DateUtil.addDays(today, position - TODAY_INDEX)

    /** Shows today's page. */
    fun gotoCurrentDay() {
        pager?.currentItem = TODAY_INDEX
    }

    companion object {
        private const val KEY_GROUP_ID = "group_id"
        private const val KEY_AGENDA_SCHEDULE = "agenda_schedule"

        /** Two years back and ahead of today. */
        private const val DAYS = 2 * 2 * 365 + 1
        /**
         * Works out to 730, the middle of 0..1460.
         */
        private const val TODAY_INDEX = DAYS / 2

        @JvmStatic
        @JvmOverloads
        fun newInstance(groupId: Long = 0L, agendaSchedule: String? = null): ClassCalendarDailyFragment =
            ClassCalendarDailyFragment().applyArguments {
                putLong(KEY_GROUP_ID, groupId)
                putString(KEY_AGENDA_SCHEDULE, agendaSchedule)
            }
    }
}
