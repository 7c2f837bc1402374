/*
 * Dialog button handler that opens the parent app through AuthUtil.showParentApp, whichever button
 * was pressed.
 */
package com.edmodo.app.page.auth

import android.content.DialogInterface
import com.edmodo.app.util.AuthUtil

internal class ParentAppDialogAction(
    private val activity: AuthActivity,
) : (DialogInterface, Int) -> Unit {
    override fun invoke(
        dialog: DialogInterface,
        which: Int,
    ) {
        AuthUtil.showParentApp(activity)
    }
}
