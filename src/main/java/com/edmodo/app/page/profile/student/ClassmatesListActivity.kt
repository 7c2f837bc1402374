/*
 * Opens the classmates list for one user: createIntent puts the user id into the Intent under
 * EXTRA_USER_ID, and createMainContentFragment reads it back and passes it to
 * ClassmatesListFragment.
 */
package com.edmodo.app.page.profile.student

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class ClassmatesListActivity : BaseSingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
    }

    override fun createMainContentFragment(): Fragment {
        // An Intent without this extra yields 0 as the user id.
        val userId = intent.getLongExtra(EXTRA_USER_ID, 0)
        return ClassmatesListFragment.newInstance(userId)
    }

    companion object {

        private const val EXTRA_USER_ID = "user_id"

        @JvmStatic
        fun createIntent(userId: Long): Intent {
            val intent = Intent(Edmodo.getInstance(), ClassmatesListActivity::class.java)

            intent.putExtra(EXTRA_USER_ID, userId)

            return intent
        }
    }
}
