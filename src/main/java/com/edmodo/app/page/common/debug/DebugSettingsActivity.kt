/*
 * Opens DebugSettingsFragment as the activity's single content, with a back button in the app bar.
 * createIntent builds the launch intent from Edmodo.instance, so callers need no Context of their
 * own.
 */
package com.edmodo.app.page.common.debug

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.network.http.Guest

@Guest
class DebugSettingsActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        return DebugSettingsFragment()
    }

    companion object {

        fun createIntent(): Intent {
            return Intent(Edmodo.instance, DebugSettingsActivity::class.java)
        }
    }
}
