/*
 * Shows the profile of one user, picked by id or by a full User object. The id and user come from
 * saved state after recreation and from the intent otherwise. createMainContentFragment reads them
 * to build the fragment. Avatar changes go through a lazily created UploadAvatarManager, which
 * only the signed-in user may use, and its update callback refreshes the profile fragment. A
 * result with request code 200 and RESULT_OK restarts the activity with its original intent.
 */
package com.edmodo.app.page.profile

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.profile.helper.UploadAvatarManager
import com.edmodo.app.util.ActivityUtil

class ProfileActivity : BaseSingleFragmentActivity(), UploadAvatarManager.UploadAvatarHelperListener {

    private var mUserId: Long = 0
    private var mUser: User? = null

    override val uploadAvatarManager: UploadAvatarManager<ProfileActivity> by lazy {
        UploadAvatarManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restore from saved state, or read from the intent extras
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getLong("user_id")
            mUser = savedInstanceState.getParcelable("user")
        } else {
            mUserId = intent.getLongExtra("user_id", 0)
            mUser = intent.getParcelableExtra("user")
        }

        // The fields are filled before this call, so they are ready if the base class builds the
        // content fragment during it.
        super.onCreate(savedInstanceState)

        ActivityExtension.showBackButton(this)
        setTitle(getString(R.string.profile_default_title))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("user_id", mUserId)
        outState.putParcelable("user", mUser)

        super.onSaveInstanceState(outState)
    }

    override fun createMainContentFragment(): Fragment {
        // A supplied or restored User takes priority. The id-only path runs only when no User
        // object exists.
        mUser?.let {
            return ProfileFragment.newInstance(it)
        }

        return ProfileFragment.newInstance(mUserId)
    }

    private fun restartActivity() {
        finish()
        // The new instance reads the same intent extras. This means the original user is shown
        // again, not any value kept in the fields.
        ActivityUtil.startActivity(this, intent)
    }

    fun showUploadAvatarDialog() {
        // Do not allow user change avatar for other users.
        if (mUserId != Session.currentUserId) {
            return
        }

        uploadAvatarManager.changeAvatar(true)
    }

    override fun onAvatarUpdated() {
        val baseProfileFragment = baseProfileFragment

        // Nothing is refreshed when no ProfileFragment can be found.
        baseProfileFragment?.refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            200 -> {
                if (resultCode == RESULT_OK) {
                    // Restart to reload the profile
                    restartActivity()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private val baseProfileFragment: ProfileFragment?
        get() {
            val fragment = mainContentFragment

            // Checks the main fragment first and then its parent, so a child fragment nested in a
            // ProfileFragment also resolves to it.
            return if (fragment is ProfileFragment) {
                fragment
            } else fragment?.parentFragment as? ProfileFragment
        }

    companion object {

        @JvmStatic
        fun createIntent(userId: Long): Intent {
            return Intent(Edmodo.getInstance(), ProfileActivity::class.java).apply {
                putExtra("user_id", userId)
            }
        }

        @JvmStatic
        fun createIntent(user: User?): Intent {
            return Intent(Edmodo.getInstance(), ProfileActivity::class.java).apply {
                // A null user gives id 0. The activity then has a null user and builds the
                // fragment for id 0.
                putExtra("user_id", user?.id ?: 0L)
                putExtra("user", user)
            }
        }
    }
}
