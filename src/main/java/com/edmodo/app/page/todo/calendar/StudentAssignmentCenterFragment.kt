/*
 * Base for student timeline lists: it sets the planner layout, attaches the adapter to the
 * recycler view and handles taps on timeline items. A tap opens TimelineDetailActivity for a
 * result, and the list is refreshed only for result codes that mean an item changed. It also runs
 * a two-step intro overlay, task creation first and then settings, whose progress is kept in the
 * SharedPref flags SHOWING_TASK_CREATION_INTRO and SHOWING_SETTINGS_INTRO, so a recreated view
 * resumes at the stored step. Subclasses supply the adapter and the data queries through
 * TimelineAssignmentCenterFragment.
 */
package com.edmodo.app.page.todo.calendar

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import com.edmodo.androidlibrary.R
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.todo.TimelineDetailActivity
import com.edmodo.app.page.todo.assignment.AssignmentCenterAdapter
import com.edmodo.app.page.todo.assignment.DueSectionFooterViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.library.ui.uitableview.EdmUITableView

/**
 * Subclasses must still supply createAdapter and the section queries required by
 * TimelineAssignmentCenterFragment.
 */
abstract class StudentAssignmentCenterFragment :
    TimelineAssignmentCenterFragment<AssignmentCenterAdapter>() {

    override fun getLayoutId(): Int = R.layout.fragment_student_planner

    /** Who hears of taps on the footer of the top section. */
    fun setFooterListener(listener: DueSectionFooterViewHolder.PlannerTopSectionFooterListener?) =
        adapter.setFooterListener(listener)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the scrim closes the overlay only during the settings step; during the
        // task-creation step it does nothing, and buttonTaskCreationIntro is the way forward.
        requireView().findViewById<View>(R.id.scrim)?.apply {
            setOnClickListener { if (SharedPref.get(SharedPrefKey.SHOWING_SETTINGS_INTRO)) dismissPlannerIntro() }
        }

        requireView().findViewById<Button>(R.id.buttonTaskCreationIntro)?.apply {
            setOnClickListener { showSettingsIntro() }
        }

        // The task-creation step wins when both flags are set; when neither is set, no intro
        // method is called.
        if (SharedPref.get(SharedPrefKey.SHOWING_TASK_CREATION_INTRO)) {
            showTaskCreationIntro()
        } else if (SharedPref.get(SharedPrefKey.SHOWING_SETTINGS_INTRO)) {
            showSettingsIntro()
        }

        requireView().findViewById<EdmUITableView>(R.id.recyclerView)?.apply {
            setAdapter(adapter)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1800 is the request code used when opening the timeline detail screen
        if (requestCode == Code.TIMELINE_ITEM_VIEW) {
            // Only these result codes trigger a reload. Any other result from the detail screen is
            // dropped and not passed to the superclass.
            if (resultCode == Code.ASSIGNMENT_SUBMISSION ||
                resultCode == Code.QUIZ_TAKING ||
                resultCode == Code.TIMELINE_EVENT_DISMISS ||
                resultCode == Code.TIMELINE_TASK_DONE ||
                resultCode == Code.TIMELINE_TASK_UPDATE
            ) {
                refreshData()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.actionNotifications) {
            ActivityUtil.startActivity(this, Intent(activity, NotificationsActivity::class.java))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onTimelineItemClick(timelineItem: TimelineItem?, detailTitle: String?) {
        // indexOf gives -1 when the item is null or not in the list, and that -1 is passed to the
        // detail intent unchanged.
        val timelineItemsForDetail = this.timelineItemsForDetail
        ActivityUtil.startActivityForResult(
            this, TimelineDetailActivity.createIntent(
                timelineItemsForDetail, timelineItemsForDetail.indexOf(timelineItem), detailTitle
            ), Code.TIMELINE_ITEM_VIEW
        )
    }

    /**
     * Only changes visibility; the flags are left as stored.
     */
    private fun showTaskCreationIntro() {
        requireView().findViewById<View>(R.id.scrim)?.visibility = View.VISIBLE

        requireView().findViewById<RelativeLayout>(R.id.taskCreationIntroContainer)
            ?.visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.viewArrowDown)?.visibility = View.VISIBLE

        requireView().findViewById<RelativeLayout>(R.id.settingsIntroContainer)?.visibility = View.GONE
    }

    /**
     * Writing both flags moves the stored progress to the settings step, so a recreated view shows
     * this step rather than task creation.
     */
    private fun showSettingsIntro() {
        requireView().findViewById<View>(R.id.scrim)?.visibility = View.VISIBLE

        requireView().findViewById<RelativeLayout>(R.id.taskCreationIntroContainer)?.visibility = View.GONE

        requireView().findViewById<View>(R.id.viewArrowDown)?.visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.settingsIntroContainer)?.visibility = View.VISIBLE

        SharedPref.set(SharedPrefKey.SHOWING_TASK_CREATION_INTRO, false)
        SharedPref.set(SharedPrefKey.SHOWING_SETTINGS_INTRO, true)
    }

    /**
     * Public so subclasses, for example a FAB handler, can close the overlay. It clears only
     * SHOWING_SETTINGS_INTRO, so if SHOWING_TASK_CREATION_INTRO is still true, the next
     * onViewCreated shows that step again.
     */
    fun dismissPlannerIntro() {
        requireView().findViewById<View>(R.id.scrim)?.visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.taskCreationIntroContainer)?.visibility = View.GONE

        requireView().findViewById<View>(R.id.viewArrowDown)?.visibility = View.GONE

        requireView().findViewById<RelativeLayout>(R.id.settingsIntroContainer)?.visibility = View.GONE

        SharedPref.set(SharedPrefKey.SHOWING_SETTINGS_INTRO, false)
    }
}
