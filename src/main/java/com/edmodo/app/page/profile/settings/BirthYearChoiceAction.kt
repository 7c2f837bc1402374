package com.edmodo.app.page.profile.settings

import androidx.fragment.app.FragmentActivity
import com.edmodo.app.util.DateUtil

/**
 * Top-level dialogue click action class that shows the BirthYearChoiceDialog when a view is clicked.
 */
internal class BirthYearChoiceAction(
    val fragment: EditBirthdayFragment
): Function1<FragmentActivity, Unit> {

    /**
     * Opens the year chooser and applies the picked date to the fragment's fields.
     */
    override fun invoke(activity: FragmentActivity) {
        fragment.birthYearRangeHelper.showBirthYearChoiceDialog(
            activity
        ) { selectedDate ->
            // Only update user info when select a new date.
            if (!DateUtil.isSameDay(fragment.birthdayDate, selectedDate)) {
                fragment.birthdayDate = selectedDate
                fragment.birthday = DateUtil.getDueDateString(fragment.birthdayDate)
                // Only the year is shown, matching the fragment's birth year mode.
                fragment.birthdayView.text = fragment.birthday?.split("-")?.get(0)

                // The server is updated only after the fragment's fields and view are set.
                fragment.updateUserInfo(fragment.birthdayDate)
            }
        }
    }

}
