/*
 * Edits how an event repeats and hands the outcome back to the calling activity. The arguments
 * carry the current settings, the event start under "date" and a type. onCreate reads the start
 * and an end date, and an end date saved on recreation wins over the one in the arguments.
 * onViewCreated fills the switch, frequency and weekday boxes from the settings only on a first
 * creation. The end date comes from a picker started for a result, and the relabelled create item
 * runs save, which checks the input and finishes the activity with the result.
 */
package com.edmodo.app.page.todo.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.stream.RecurringSettings
import com.edmodo.app.page.common.DateTimePickerActivity
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import kotlinx.android.synthetic.main.recurring_event_fragment.*
import java.util.Date

/**
 * onActivityResult matches this code to tell the end-date picker's answer apart; any other request
 * goes to the superclass.
 */
private const val REQUEST_CODE_END_DATE = 1601

/**
 * Sets how a new event repeats: on or off, every how many weeks, on which weekdays, until when.
 * Saving returns "recurring_settings" (null when the event does not repeat).
 */
class RecurringEventFragment : BaseFragment() {
    /**
     * The event's start. The picker opens on it while no end date is chosen, and save refuses an
     * end before it.
     */
    private var mStartAt: Date? = null
    /**
     * Null until a date arrives from saved state, the arguments' settings or the picker.
     */
    private var mEndDate: Date? = null

    override fun getLayoutId(): Int = R.layout.recurring_event_fragment

    override fun getTitle(): String = getString(R.string.custom_recurrence)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mStartAt = arguments?.getSerializable("date") as? Date
        mEndDate = savedInstanceState?.getSerializable("end_date") as? Date
            ?: arguments?.getParcelable<RecurringSettings>("recurring_settings")?.recurringEndDate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a first creation fills the widgets from the arguments, so a recreated screen does
        // not overwrite what the user changed.
        if (savedInstanceState == null) {
            val settings = arguments?.getParcelable<RecurringSettings>("recurring_settings")
            scRepeat?.isChecked = settings != null
            // With no settings the frequency field shows 1.
            etFrequency?.setText((settings?.frequency ?: 1).toString())
            // A new repetition starts on the weekday of the event's start.
            val days = settings?.days ?: DateUtil.getCurrentWeekDay().let { today ->
                RecurringSettings.Days(today == 2, today == 3, today == 4, today == 5, today == 6, today == 7, today == 1)
            }
            // Without settings the weekday value checks one box: 1 checks Sunday and 2 to 7 check
            // Monday to Saturday, so a value of 4 checks only Wednesday.
            cbMonday?.isChecked = days.mon
            cbTuesday?.isChecked = days.tue
            cbWednesday?.isChecked = days.wed
            cbThursday?.isChecked = days.thu
            cbFriday?.isChecked = days.fri
            cbSaturday?.isChecked = days.sat
            cbSunday?.isChecked = days.sun
        }
        llEndDate?.setOnClickListener {
            ActivityUtil.startActivityForResult(
                this, DateTimePickerActivity.createIntent(mEndDate ?: mStartAt), REQUEST_CODE_END_DATE)
        }
        // Runs on every creation, so the label also shows an end date restored in onCreate.
        setEndDate()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.timeline_item_creation_menu, menu)
        // Reuses the creation menu: the create item becomes Save and the edit item is hidden.
        menu.findItem(R.id.mnuCreateItem).setTitle(R.string.save)
        menu.findItem(R.id.mnuEditItem).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnuCreateItem -> {
                save()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_END_DATE) {
            if (resultCode == Activity.RESULT_OK) {
                // A confirmed picker whose data holds no date clears the end date.
                mEndDate = data?.getSerializableExtra("date") as? Date
                setEndDate()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Without this, a picked end date would fall back to the arguments' date after recreation.
        outState.putSerializable("end_date", mEndDate)
        super.onSaveInstanceState(outState)
    }

    private fun setEndDate() {
        tvEndDate?.text = DateUtil.getDateTimeString(mEndDate)
    }

    /**
     * With the switch off, the result is null and nothing is checked. With it on, a missing end or
     * an end before the start shows a toast and keeps the screen open, and so does an empty
     * weekday set. An end equal to the start passes because after is strict, and a null start
     * skips that comparison.
     */
    private fun save() {
        val settings = if (scRepeat?.isChecked == true) {
            val endDate = mEndDate
            val days = RecurringSettings.Days(
                cbMonday.isChecked, cbTuesday.isChecked, cbWednesday.isChecked, cbThursday.isChecked,
                cbFriday.isChecked, cbSaturday.isChecked, cbSunday.isChecked)
            // An end before the start would give no occurrence; no weekday gives none either.
            if (endDate == null || mStartAt?.after(endDate) == true) {
                ToastUtil.showShort(R.string.end_date_empty)
                return
            }
            if (!(days.mon || days.tue || days.wed || days.thu || days.fri || days.sat || days.sun)) {
                cbSunday?.requestFocus()
                return
            }
            // The frequency is clamped: "3" stays 3, "0" becomes 1, and text that is no number
            // falls back to 1.
            RecurringSettings(endDate, etFrequency?.text?.toString()?.toIntOrNull()?.coerceAtLeast(1) ?: 1, days)
        } else {
            null
        }
        // When no activity is attached, nothing is returned.
        activity?.run {
            setResult(Activity.RESULT_OK, Intent().putExtra("recurring_settings", settings))
            finish()
        }
    }

    companion object {
        /**
         * @param eventType The event creation screen's type (plain, Zoom or Teams); every type
         * repeats the same way.
         * @param startAt The event's start, the earliest end of the repetition.
         */
        fun newInstance(recurringSettings: RecurringSettings?, eventType: Int, startAt: Date?) =
            RecurringEventFragment().applyArguments {
                // These keys are read back in onCreate and onViewCreated; "date" becomes the
                // start.
                putParcelable("recurring_settings", recurringSettings)
                putInt("event_type", eventType)
                putSerializable("date", startAt)
            }
    }
}
