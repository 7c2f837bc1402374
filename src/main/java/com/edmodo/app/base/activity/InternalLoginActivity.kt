/*
 * Base activity layer that lazily creates Google, Office and Edmodo login helpers and routes
 * activity results and saved state to the Google and Office ones. Only helpers already created
 * receive results or save state, while restore creates a helper when its flow key is in the
 * bundle. Logout cancels the tour, clears sessions, then restarts the auth screen and finishes
 * this activity.
 */
package com.edmodo.app.base.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.app.page.auth.login.GoogleLogin
import com.edmodo.app.page.auth.login.OfficeLogin
import com.edmodo.app.page.launch.navigation.tour.TourStepController
import com.edmodo.app.util.ActivityUtil

/**
 * BaseActivity that handles logout operations.
 */
abstract class InternalLoginActivity : InternalHideKeyboardActivity() {

    /**
     * The lazy handle is kept separately so isInitialized can be checked, because reading
     * googleLogin would create the helper.
     */
    private val googleLoginLazy = lazy { GoogleLogin.create(this as FragmentActivity) }
    val googleLogin: GoogleLogin by googleLoginLazy

    private val officeLoginLazy = lazy { OfficeLogin.create(this as FragmentActivity) }
    val officeLogin: OfficeLogin by officeLoginLazy

    private val edmodoLoginLazy = lazy { EdmodoLogin.create(this as LifecycleOwner) }
    val edmodoLogin: EdmodoLogin by edmodoLoginLazy

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A helper returning true has consumed the result, so the later helper and super are
        // skipped.
        if (googleLoginLazy.isInitialized() && googleLogin.onActivityResult(requestCode, resultCode, data)) {
            return
        }

        if (officeLoginLazy.isInitialized() && officeLogin.onActivityResult(requestCode, resultCode, data)) {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (googleLoginLazy.isInitialized()) {
            googleLogin.onSaveInstanceState(outState)
        }

        if (officeLoginLazy.isInitialized()) {
            officeLogin.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Reading googleLogin here creates the helper, but only when the saved bundle holds its
        // flow key.
        if (savedInstanceState.containsKey("google_login_flow")) {
            googleLogin.onRestoreInstanceState(savedInstanceState)
        }

        if (savedInstanceState.containsKey("office_login_flow")) {
            officeLogin.onRestoreInstanceState(savedInstanceState)
        }

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Both helpers are created here on first use if they were never touched before.
     */
    open fun cleanSession() {
        edmodoLogin.logout()
        googleLogin.logoutGoogle()
    }

    open fun logout() {
        TourStepController.cancelTour()
        cleanSession()

        // Open the auth flow activity.
        showLoginActivity()
    }

    open fun showLoginActivity() {
        val openAuthActivity = AuthActivity.createIntent()
        // NEW_TASK with CLEAR_TASK drops the existing back stack so the auth screen becomes the
        // task root.
        openAuthActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ActivityUtil.startActivity(this, openAuthActivity)
        finish()
    }
}
