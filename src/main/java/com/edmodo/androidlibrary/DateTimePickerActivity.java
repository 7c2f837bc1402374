/*
 * Lets the user pick a date and then a time with two platform dialogs shown one after the other,
 * and returns the combined Date to the caller through setResult under the "date" extra. onCreate
 * takes the starting Date from saved state or the intent and shows the date dialog; onDateSet
 * stores the day and opens the time dialog. onTimeSet stores hour and minute and either finishes
 * with RESULT_OK or, for a moment in the past, reopens the date dialog. mDate and mDateSet are
 * saved across recreation so the right dialog comes back, and cancelling either dialog finishes
 * with RESULT_CANCELED.
 */
package com.edmodo.androidlibrary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * We are faking a DateTimePicker by popping up a DatePickerDialog as soon as the
 * activity is created. After the user is done, we pop up a TimePickerDialog. If the user dismisses
 * the DatePickerDialog, no TimePickerDialog will be popped up as we assume the user did not want
 * to set a time.
 *
 */
public class DateTimePickerActivity extends Activity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    public static final String TAG = "DateTimePickerActivity";

    // Keys for the intent extra and the saved instance state.
    private static final String KEY_DATE = "date";

    private static final String KEY_DATE_SET = "date_set";

    // Theme ID used for the picker dialogs.
    private static final int THEME_ID = R.style.EdmodoBaseTheme_Dialog_Theme_Material;

    // Date to be selected. It may have already been selected by the user and passed in here.
    // Otherwise the date has to be chosen by the user.
    private Date mDate;

    /**
     * True once a day has been picked; after recreation it makes onCreate reopen the time dialog
     * instead of the date dialog.
     */
    private boolean mDateSet;

    private DatePickerDialog mDatePickerDialog;

    private TimePickerDialog mTimePickerDialog;

    /**
     * Creates and returns an Intent to kick off DateTimePicker activity.
     *
     * @param date Date to be pre-selected. When it is passed as null, the current date at 23:59
     *             will be pre-selected by default.
     */
    public static Intent createIntent(Context context, Date date) {
        Intent intent = new Intent(context, DateTimePickerActivity.class);
        // Date is Serializable, so this resolves to the Serializable overload and onCreate reads
        // it back with getSerializableExtra; a null date is stored as-is and replaced later in
        // onCreate.
        intent.putExtra(KEY_DATE, date);

        return intent;
    }

    /* (non-Javadoc)
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet
     * (android.widget.DatePicker, int, int, int)
     * Called when the user is done setting the date. This is where we launch the TimePickerDialog
     * as Android does not have an inbuilt DateTimePickerDialog. */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mDate = DateUtil.setDate(mDate, year, monthOfYear, dayOfMonth);
        // Set before the time dialog appears so a rotation while it is open resumes at the time
        // step.
        mDateSet = true;
        showTimePicker();
    }

    /* (non-Javadoc)
     * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet
     * (android.widget.TimePicker, int, int)
     * Called when the user is done setting the time. We can use the date that was passed in from
     * the previous activity, set the time and send it back to the origin activity using
     * setResult. */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mDate = DateUtil.setTime(mDate, hourOfDay, minute);
        // The past check runs only after both parts are set, so an early hour on today's date is
        // caught here rather than in the date dialog.
        if (DateUtil.isBeforeCurrentDate(mDate)) {
            ToastUtil.showShort(R.string.select_date_in_future_message);
            // Pop up the date picker again as the selected date is in the past.
            showDatePicker();
        } else {
            Intent data = new Intent();
            // The caller reads the result under the same "date" key that createIntent uses for
            // input.
            data.putExtra(KEY_DATE, mDate);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent so the user's partial choice survives a configuration
        // change.
        if (savedInstanceState == null) {
            mDate = (Date) getIntent().getSerializableExtra(KEY_DATE);
        } else {
            mDate = (Date) savedInstanceState.getSerializable(KEY_DATE);
            mDateSet = savedInstanceState.getBoolean(KEY_DATE_SET);
        }

        // If no date is passed in, use the current date.
        if (mDate == null) {
            mDate = Calendar.getInstance().getTime();
            // The default lands at 23:59 today, the latest minute of the current day.
            mDate = DateUtil.setTime(mDate, 23, 59);
        }

        if(!mDateSet) {
            showDatePicker();
        } else {
            showTimePicker();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the destroyed activity's window,
        // which the platform reports as a leaked window.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
        }

        if (mTimePickerDialog != null && mTimePickerDialog.isShowing()) {
            mTimePickerDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DATE, mDate);
        outState.putBoolean(KEY_DATE_SET, mDateSet);
        super.onSaveInstanceState(outState);
    }

    private void showDatePicker() {
        // Get current date details.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects, so March gives 2
        // and is passed on unchanged.
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        mDatePickerDialog = new DatePickerDialog(DateTimePickerActivity.this, THEME_ID,
                DateTimePickerActivity.this, year, month, dayOfMonth);
        mDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The user did not select a date, so we are not proceeding ahead and setting the
                // result as cancelled here.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mDatePickerDialog.show();
    }

    private void showTimePicker() {
    // Get current time details.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The final false opens the time dialog in 12-hour mode; the initial hour and minute come
        // from mDate, for example 23:59 for the default.
        mTimePickerDialog = new TimePickerDialog(DateTimePickerActivity.this, THEME_ID,
                DateTimePickerActivity.this, hourOfDay, minute, false);
        mTimePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The user did not select a time, so we are not proceeding ahead and setting the
                // result as cancelled here.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTimePickerDialog.show();
    }
}
