/*
 * Click listener that asks the user to confirm cancelling a pending school join request, then
 * closes the dialog and calls cancelRequestJoinSchool on the fragment.
 */
package com.edmodo.app.page.profile.settings

import android.view.View

import com.edmodo.app.page.common.AlertDialogFactory

internal class SettingsFragmentSetSchoolListener(private val fragment: SettingsFragment)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertDialogFactory.showCancelRequestJoinSchoolDialog(fragment.activity) { dialog, _ ->
            dialog.cancel()
            fragment.cancelRequestJoinSchool()
        }
    }
}
