package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User

/**
 * [EditBirthdayActivity] is a single page Activity where users can view
 * and edit their birthday.
 *
 */
class EditBirthdayActivity: BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup back button.
        ActivityExtension.showBackButton(this)

        // Setup activity title; user type 1 only sets a birth year.
        title = if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
            getString(R.string.settings_birth_year)
        } else {
            getString(R.string.settings_birthday)
        }
    }

    override fun createMainContentFragment(): Fragment {
        // The fragment reads the user type and birthday from Session itself, so it takes no
        // arguments.
        return EditBirthdayFragment.newInstance()
    }

    companion object {
        /**
         * Create an [Intent] to launch [EditBirthdayActivity]
         *
         * @return Intent to launch [EditBirthdayActivity]
         */
        @JvmStatic
        fun createIntent(
        )
                :Intent {
            // The application context is used, so callers need no Activity to build this intent.
            return Intent(Edmodo.getInstance(), EditBirthdayActivity::class.java)
        }
    }
}
