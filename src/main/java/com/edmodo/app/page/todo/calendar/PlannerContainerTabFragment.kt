/*
 * Hosts one of three child screens in R.id.contentFrame, chosen by mode: planner, calendar, or
 * no-due-date. The starting mode comes from saved state, else from the arguments, else from the
 * A/B flag. The actionSwitch menu item flips between planner and calendar and saves the choice to
 * SharedPref, switchCalendarTabFragment toggles calendar and no-due-date, and an A/B change event
 * received through EventBus moves the mode to match the flag. Every later swap goes through
 * replaceTargetFragment, which keeps mainFragment pointing at the shown child and rebuilds the
 * options menu, since each mode has its own menu.
 */
package com.edmodo.app.page.todo.calendar

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.FragmentManagerUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.orEmpty

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tells fragment manager which fragment to show according to the mode passed
 * in or the mode saved in the instance state.
 */
class PlannerContainerTabFragment : BaseFragment() {

    /**
     * Read from the arguments in onCreate and only ever passed on to
     * PlannerCalendarFragment.newInstance.
     */
    private var groupIds: String? = null

    private var calendarViewMode: Int = 0

    /**
     * @see [PLANNER_MODE]
     * @see [CALENDAR_MODE]
     * @see [NO_DUE_DATE_MODE]
     */
    var mode = CALENDAR_MODE
        private set

    /**
     * -1 matches the default newInstance uses when no start date is given.
     */
    private var calendarSelectDateTime = -1L

    /**
     * Built once in getTargetFragment and reused on each later switch back to CALENDAR_MODE; it
     * starts null again whenever this fragment is recreated.
     */
    private var calendarFragment: Fragment? = null

    /** Keeps track of fragment shown **/
    private var mainFragment: Fragment? = null

    override fun getLayoutId(): Int = R.layout.classes_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this onCreateOptionsMenu is not called, so the per-mode menus would never
        // appear.
        setHasOptionsMenu(true)

        val args = arguments.orEmpty()
        groupIds = args.getString("group_ids", null)
        calendarViewMode = args.getInt("calendar_default_view_mode", 0)
        calendarSelectDateTime = args.getLong("calendar_select_date_time", -1)

        // Saved state wins so a restored screen keeps its last mode. newInstance puts no "mode"
        // key, so on first creation the A/B flag decides: on gives 1 (CALENDAR_MODE), off gives 0
        // (PLANNER_MODE).
        mode = (savedInstanceState ?: arguments.orEmpty())
                .getInt("mode", if (isShowingCalendarTab) CALENDAR_MODE else PLANNER_MODE)

        // Paired with the unregister in onDestroy, so A/B events are received for the whole
        // fragment lifetime.
        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mainFragment is set only if the factory lambda actually runs.
        FragmentManagerUtil.add(this, R.id.contentFrame) {
            getTargetFragment(mode).also { mainFragment = it }
        }

        // When the lambda did not run and mainFragment is still null, the child already sitting in
        // contentFrame is used instead.
        if (mainFragment == null) {
            mainFragment = childFragmentManager.findFragmentById(R.id.contentFrame)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu depends on both mode and role; teachers get a single-item calendar menu and no
        // menu at all in NO_DUE_DATE_MODE.
        when (mode) {
            PLANNER_MODE -> inflater.inflate(R.menu.planner_menu, menu)
            CALENDAR_MODE -> {
                if (Session.isTeacher()) {
                    inflater.inflate(R.menu.calendar_single_menu, menu)
                } else {
                    inflater.inflate(R.menu.calendar_menu, menu)
                }
            }
            NO_DUE_DATE_MODE -> {
                if (Session.isTeacher()) {
                    // teacher has no menu for this mode
                    menu.clear()
                } else {
                    inflater.inflate(R.menu.no_due_date_menu, menu)
                }

            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only actionSwitch is consumed here; every other item goes to the superclass.
        return if (item.itemId == R.id.actionSwitch) {
            exchangeCalendarAndPlannerTabFragment()
            return true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Priority 101 makes EventBus deliver this before lower-priority subscribers on the main
     * thread. When the mode already fits the flag, only the menu is rebuilt; unlike the menu
     * switch, nothing is written to SharedPref here.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 101)
    fun onSubscribe(abTestChanged: SubscribeEvent.ABTestChanged) {
        if (isShowingCalendarTab) {
            // from planner mode to calendar mode when switching on the test.
            if (mode == PLANNER_MODE) {
                mode = CALENDAR_MODE
                replaceTargetFragment(mode) // for A/B testing
            } else if (activity != null) {
                activity!!.invalidateOptionsMenu()
            }
        } else {
            // from calendar mode to planner mode when switching off the test.
            if (mode == CALENDAR_MODE || mode == NO_DUE_DATE_MODE) {
                mode = PLANNER_MODE
                replaceTargetFragment(mode) // for A/B testing
            } else if (activity != null) {
                activity!!.invalidateOptionsMenu()
            }
        }
    }


    fun switchPlannerTabFragment() {
        // Forwards only when the shown child is a StudentPlannerTabFragment; in any other mode the
        // call does nothing.
        val plannerFragment = mainFragment as? StudentPlannerTabFragment
        plannerFragment?.switchPlannerTabFragment()
    }

    /**
     * In Calendar mode, switches between calendar mode and no due date mode.
     */
    fun switchCalendarTabFragment() {
        // Called from PLANNER_MODE it returns without changing anything.
        val targetFragment: Int = when (mode) {
            CALENDAR_MODE -> {
                mode = NO_DUE_DATE_MODE
                NO_DUE_DATE_MODE
            }
            NO_DUE_DATE_MODE -> {
                mode = CALENDAR_MODE
                CALENDAR_MODE
            }
            else -> return
        }

        replaceTargetFragment(targetFragment)
    }

    /**
     * Tapping on the switch option menu switches between planner mode and calendar mode.
     */
    private fun exchangeCalendarAndPlannerTabFragment() {
        // Example: in mode 2 (no due date) this sets mode 0 (planner), stores 0 under
        // CURRENT_USER_CALENDAR_TAB_MODE and shows a new planner fragment.
        val newMode: Int
        when (mode) {
            PLANNER_MODE -> {
                newMode = CALENDAR_MODE
                mode = newMode
            }
            CALENDAR_MODE, NO_DUE_DATE_MODE -> {
                newMode = PLANNER_MODE
                mode = PLANNER_MODE
            }
            else -> return
        }

        SharedPref.set(SharedPrefKey.CURRENT_USER_CALENDAR_TAB_MODE, newMode)
        replaceTargetFragment(newMode)
    }

    /**
     * mainFragment is updated before the replace, and the menu is invalidated afterwards so
     * onCreateOptionsMenu inflates the menu for the new mode.
     */
    private fun replaceTargetFragment(targetMode: Int) {
        val fragment = getTargetFragment(targetMode)
        mainFragment = fragment
        FragmentExtension.replaceFragment(this, R.id.contentFrame, fragment)
        activity?.invalidateOptionsMenu()
    }

    /**
     * Planner and no-due-date screens are built fresh on each call, while the calendar is cached.
     * Any value other than 0 or 1 gives a NoDueDateFragment.
     */
    private fun getTargetFragment(targetMode: Int): Fragment {
        return when (targetMode) {
            PLANNER_MODE -> StudentPlannerTabFragment.newInstance()
            CALENDAR_MODE -> calendarFragment ?: PlannerCalendarFragment.newInstance(groupIds, calendarViewMode, calendarSelectDateTime).also {
                calendarFragment = it
            }
            else -> NoDueDateFragment.newInstance()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreate, where it takes priority over the arguments.
        outState.putInt("mode", mode)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * Evaluated on every access, so onSubscribe sees the flag's value at the moment the event
     * arrives.
     */
    private val isShowingCalendarTab: Boolean
        get() = ABTestUtils.isPlannerMigration()

    companion object {
        const val PLANNER_MODE = 0
        const val CALENDAR_MODE = 1
        const val NO_DUE_DATE_MODE = 2

        // @JvmOverloads lets Java callers omit trailing arguments and get the same defaults.
        @JvmStatic
        @JvmOverloads
        fun newInstance(groupIds: String? = null,
                        calendarDefaultViewMode: Int = 0,
                        beginDateTimestamp: Long = -1L
        ): PlannerContainerTabFragment {
            return PlannerContainerTabFragment()
                    .applyArguments {
                        putString("group_ids", groupIds)
                        putInt("calendar_default_view_mode", calendarDefaultViewMode)
                        putLong("calendar_select_date_time", beginDateTimestamp)
                    }
        }
    }
}
