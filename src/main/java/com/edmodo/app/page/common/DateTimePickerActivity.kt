/*
 * Lets the user pick a date and then a time in two chained dialogs, and returns the combined Date
 * as the "date" extra with RESULT_OK. The start value, optional lower and upper bounds, and
 * whether the date step is done are carried in the intent or the saved state, so recreation
 * reopens the right dialog. onDateSet merges the chosen day into mDate and opens the time dialog.
 * onTimeSet merges the time, checks the bounds, and either finishes or goes back to the date
 * dialog. Cancelling either dialog finishes with RESULT_CANCELED and no data.
 */
package com.edmodo.app.page.common

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.ToastUtil
import java.util.Calendar
import java.util.Date

class DateTimePickerActivity : FragmentActivity(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Holds the selection as it builds up; the DateUtil setters replace only the date part or only
     * the time part.
     */
    private var mDate: Date = Date()
    /**
     * Set once a day is chosen; on recreation it decides whether the date or the time dialog
     * opens.
     */
    private var mDateSet = false
    private var mDatePickerDialog: DatePickerDialog? = null
    private var mMaxTime: Date? = null
    private var mMinTime: Date? = null
    private var mTimePickerDialog: TimePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default is now at 23:59. A Date extra replaces it whole, including its time.
        this.mDate = DateUtil.setTime(this.mDate, 23, 59)
        var state = savedInstanceState
        // Saved state is preferred; the intent extras are used only on first creation.
        if (state == null) {
            state = intent?.extras
        }
        if (state != null) {
            val date = state.getSerializable(DATE)
            if (date is Date) {
                this.mDate = date
            }
            this.mMinTime = state.getSerializable(MINTIME) as? Date
            this.mMaxTime = state.getSerializable(MAXTIME) as? Date
            // createIntent never puts DATESET, so a fresh launch reads false and starts at the
            // date dialog.
            this.mDateSet = state.getBoolean(DATESET)
        }
        if (!this.mDateSet) {
            showDatePicker()
        } else {
            showTimePicker()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(DATE, this.mDate)
        outState.putSerializable(MINTIME, this.mMinTime)
        outState.putSerializable(MAXTIME, this.mMaxTime)
        outState.putBoolean(DATESET, this.mDateSet)
        super.onSaveInstanceState(outState)
    }

    /**
     * monthOfYear is zero-based, matching Calendar.MONTH.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        this.mDate = DateUtil.setDate(this.mDate, year, monthOfYear, dayOfMonth)
        this.mDateSet = true
        showTimePicker()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        this.mDate = DateUtil.setTime(this.mDate, hourOfDay, minute)
        val mDate = this.mDate
        // Both bounds are rechecked here; the date picker limits the day, but a time earlier
        // than mMinTime or later than mMaxTime on the same day still needs rejecting. On
        // rejection the flow restarts at the date picker.
        if (this.mMinTime != null && mDate.before(this.mMinTime)) {
            ToastUtil.showShort(R.string.select_date_in_future_message)
            showDatePicker()
            return
        }
        // Unlike the lower bound, exceeding the upper bound shows no toast before the date dialog
        // reopens.
        if (this.mMaxTime != null && mDate.after(this.mMaxTime)) {
            showDatePicker()
            return
        }
        // Example: with a minimum of today 10:00, picking today 09:30 shows the toast and
        // restarts; picking 10:30 returns that Date here.
        val data = Intent()
        data.putExtra(DATE, mDate)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        // Dismissing dialogs that are still showing keeps their windows from outliving the
        // destroyed activity.
        if (this.mDatePickerDialog != null && this.mDatePickerDialog?.isShowing == true) {
            this.mDatePickerDialog?.dismiss()
        }
        if (this.mTimePickerDialog != null && this.mTimePickerDialog?.isShowing == true) {
            this.mTimePickerDialog?.dismiss()
        }
        super.onDestroy()
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = this.mDate
        // MONTH is zero-based, as DatePickerDialog expects.
        val year = calendar.get(Calendar.YEAR)
        val monthOfYear = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        this.mDatePickerDialog = DatePickerDialog(this, THEME_ID, this, year, monthOfYear, dayOfMonth)
        if (this.mDatePickerDialog != null) {
            // Cancelling the dialog, by back press or a tap outside, ends the activity with no
            // result data.
            this.mDatePickerDialog?.setOnCancelListener { dialog ->
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        val datePicker = if (this.mDatePickerDialog != null) this.mDatePickerDialog?.datePicker else null
        if (this.mMinTime != null && datePicker != null) {
            // The picker limits whole days only, so the time part of mMinTime has no effect here.
            mMinTime?.let { datePicker.minDate = mMinTime!!.getTime() }
        }
        if (this.mMaxTime != null && datePicker != null) {
            datePicker.maxDate = if (mMaxTime != null) mMaxTime!!.time else 0L
        }
        if (this.mDatePickerDialog != null) {
            this.mDatePickerDialog?.show()
        }
    }

    private fun showTimePicker() {
        val c = Calendar.getInstance()
        c.time = this.mDate
        // The dialog shows a 12-hour clock but reports 0–23.
        val hour = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]
        // false turns off the 24-hour view.
        this.mTimePickerDialog = TimePickerDialog(this, THEME_ID, this, hour, minute, false)
        if (this.mTimePickerDialog != null) {
            this.mTimePickerDialog?.setOnCancelListener { dialog ->
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        if (this.mTimePickerDialog != null) {
            this.mTimePickerDialog?.show()
        }
    }

    companion object {
        private const val DATE = "date"
        private const val DATESET = "date_set"
        private const val MAXTIME = "max_time"
        private const val MINTIME = "min_time"
        private val THEME_ID: Int = R.style.EdmodoBaseTheme_Dialog_Theme_Material

        /**
         * Without bounds, onTimeSet accepts any date and time the user picks.
         */
        fun createIntent(date: Date?): Intent {
            val intent = Intent(Edmodo.getInstance(), DateTimePickerActivity::class.java)
            intent.putExtra(DATE, date)
            return intent
        }


        /**
         * Either bound may be null, and each null turns off that bound's check in both the date
         * picker and onTimeSet.
         */
        fun createIntent(date: Date?, minTime: Date?, maxTime: Date?): Intent {
            val intent = Intent(Edmodo.getInstance(), DateTimePickerActivity::class.java)
            intent.putExtra(DATE, date)
            intent.putExtra(MINTIME, minTime)
            intent.putExtra(MAXTIME, maxTime)
            return intent
        }
    }
}
