/*
 * Shows a single-choice dialog of birth years and reports the picked year as a Date. The year list
 * and the year parser are built lazily on first use. setInitialSelectedYear and each pick update
 * the selected index, and the next dialog opens with that index.
 */
package com.edmodo.app.util

import com.edmodo.app.page.common.AlertDialogFactory
import android.app.Activity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BirthYearRangeHelper {

    private var selected: Int = 0

    private val range: List<String> by lazy { createBirthYearRange() }

    private val dateFormat: SimpleDateFormat by lazy { createBirthDateFormat() }

    fun setInitialSelectedYear(year: String?) {
        // indexOf gives -1 when the year is null or not in the range, so the stored index can be
        // -1 instead of a valid position.
        selected = range.indexOf(year ?: "")
    }

    fun showBirthYearChoiceDialog(activity: Activity, callback: (Date) -> Unit) {
        AlertDialogFactory.showSingleChoiceItemsDialog(
            activity,
            range,
            { dialog, which ->
                selected = which
                // The callback runs only when the picked year parses to a Date, but the dialog is
                // dismissed either way.
                DateUtil.getDateFromString(range[which], dateFormat)?.let(callback)
                dialog.dismiss()
            },
            selected
        )
    }

    /** The birth years offered: this year back to 100 years ago, newest first. */
    private fun createBirthYearRange(): List<String> {
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        return (thisYear downTo thisYear - YEAR_COUNT).map { it.toString() }
    }

    /** Reads a year of the range as the first day of that year. */
    private fun createBirthDateFormat() = SimpleDateFormat("yyyy", Locale.US)

    private companion object {
        const val YEAR_COUNT = 100
    }
}
