/*
 * Click handler that opens the parent app through AuthUtil, using the activity that hosts the
 * given sign-up fragment.
 */
package com.edmodo.app.page.auth.step

import android.view.View
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.util.AuthUtil

internal class ParentAppLinkClickListener(
    private val fragment: SignUpHomeFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.runOnActivity { activity ->
            // show the parent app
            AuthUtil.showParentApp(activity)
        }
    }

}
