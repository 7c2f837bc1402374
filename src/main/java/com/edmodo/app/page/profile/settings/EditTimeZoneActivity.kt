/*
 * Shows the time zone editor as a single-fragment screen: createIntent builds the launch intent,
 * onCreate adds back navigation and the time zone title, and createMainContentFragment supplies
 * the EditTimeZoneFragment that the base class hosts.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton

class EditTimeZoneActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        setTitle(getString(R.string.settings_time_zone))
    }

    override fun createMainContentFragment(): Fragment {
        return EditTimeZoneFragment.newInstance()
    }

    companion object {
        fun createIntent(): Intent {
            // Built from Edmodo.instance rather than a caller's context, so any caller can build
            // it without passing a context.
            return Intent(Edmodo.instance, EditTimeZoneActivity::class.java)
        }
    }
}
