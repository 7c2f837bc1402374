/*
 * Hosts a date picker dialog with no layout of its own and hands the chosen date back to the
 * caller as a Serializable result extra. onCreate settles the starting date from saved state, the
 * launching intent or today at 23:59, then opens the dialog; picking a date sets RESULT_OK,
 * cancelling sets RESULT_CANCELED, and both finish the activity.
 */
package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.util.DateUtil
import java.util.Calendar
import java.util.Date

class BirthdayPickerActivity : FragmentActivity(), DatePickerDialog.OnDateSetListener {

    private var mDatePickerDialog: DatePickerDialog? = null

    private var mDate = Date()

    public override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        mDate = DateUtil.setDate(mDate, year, month, day)
        val intent = Intent()
        intent.putExtra(BUNDLE_KEY_DATE, mDate)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        // Dismissing a dialog that is still showing before destruction keeps its window from
        // outliving the activity.
        if (mDatePickerDialog != null && mDatePickerDialog?.isShowing as Boolean) {
            mDatePickerDialog?.dismiss()
        }
        super.onDestroy()
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        calendar.time = mDate
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        mDatePickerDialog = DatePickerDialog(this, THEME_ID, this, year, month, day)
        // Caps selection at the current moment, so future dates cannot be picked.
        mDatePickerDialog?.datePicker?.maxDate = Date().time

        mDatePickerDialog?.setOnCancelListener {
            // No date is returned.
            setResult(RESULT_CANCELED)
            finish()
        }

        mDatePickerDialog?.show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDate = DateUtil.setTime(mDate, 23, 59)
        // Saved state wins over the intent so a recreated activity reopens on the same starting
        // date; a missing or null extra keeps today at 23:59.
        val bundle = savedInstanceState ?: intent?.extras
        if (bundle != null) {
            mDate = bundle.getSerializable(BUNDLE_KEY_DATE) as? Date ?: mDate
        }

        showDatePicker()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(BUNDLE_KEY_DATE, mDate)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val BUNDLE_KEY_DATE = "date"
        private val THEME_ID = R.style.EdmodoBaseTheme_Dialog_Theme_Material

        /**
         * A null date is still put as the extra and makes the picker open on today.
         */
        fun createIntent(date: Date?): Intent {
            return Intent(Edmodo.getInstance(), BirthdayPickerActivity::class.java).apply {
                putExtra(BUNDLE_KEY_DATE, date)
            }
        }
    }
}
