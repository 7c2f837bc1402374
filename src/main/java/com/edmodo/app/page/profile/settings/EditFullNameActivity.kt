package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

/**
 * [EditFullNameActivity] is a single page Activity
 * to edit your full name.
 */
class EditFullNameActivity: BaseSingleFragmentActivity() {

    /**
     * Hosts the full name editor with a fixed title and a back button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup back button.
        ActivityExtension.showBackButton(this)

        // Setup activity title.
        title = getString(R.string.settings_full_name)
    }

    override fun createMainContentFragment(): Fragment {
        // The fragment takes no arguments and loads the name itself.
        return EditFullNameFragment.newInstance()
    }

    companion object {
        /**
         * Create an [Intent] to launch [EditFullNameActivity]
         */
        fun createIntent(
        ): Intent {
            // The application context is used, so any caller can build this intent without an
            // Activity.
            return Intent(Edmodo.getInstance(), EditFullNameActivity::class.java)
        }
    }
}
