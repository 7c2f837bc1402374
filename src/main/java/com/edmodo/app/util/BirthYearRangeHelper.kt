package com.edmodo.app.util

import com.edmodo.app.page.common.AlertDialogFactory
import android.app.Activity
import java.text.SimpleDateFormat
import java.util.Date

class BirthYearRangeHelper {

    private var selected: Int = 0

    /**
     * Built on first use, so the dialog items and the index kept in selected always come from the
     * same list.
     */
    private val range: List<String> by lazy { createBirthYearRange() }

    private val dateFormat: SimpleDateFormat by lazy { createBirthDateFormat() }

    fun setInitialSelectedYear(year: String?) {
        // indexOf gives -1 for a null or unknown year, which leaves the dialog with no item
        // checked.
        selected = range.indexOf(year ?: "")
    }

    fun showBirthYearChoiceDialog(activity: Activity, callback: (Date) -> Unit) {
        AlertDialogFactory.showSingleChoiceItemsDialog(
            activity,
            range,
            { dialog, which ->
                selected = which
                // The tapped index is remembered first, so reopening the dialog checks the year
                // picked last.
                callback(DateUtil.getDateFromString(range[which], dateFormat))
                dialog.dismiss()
            },
            selected
        )
    }
}
