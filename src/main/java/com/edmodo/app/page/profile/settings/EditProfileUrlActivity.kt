/*
 * The prefix comes from the app settings and is shown beside the field, which starts with the
 * session's vanity. Saving trims the input and calls the server only when the value differs from
 * the stored vanity. A finally block hides the wait indicator around the call.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityEditProfileUrlBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Edits the last part of the current user's profile address (the vanity name after the profile
 * URL prefix); save stores it on the user and closes the screen.
 */
class EditProfileUrlActivity : BaseActivity<ActivityEditProfileUrlBinding>() {

    override fun createBinding() = ActivityEditProfileUrlBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.settings_profile_url)
        binding.tvProfileUrlPrefix.text = AppSettings.current.settingsProfileUrlPrefix
        // Only on a fresh start, so the field's own restored state keeps what the user typed
        // across recreation.
        if (savedInstanceState == null) {
            binding.etProfileUrl.setText(Session.getCurrentUserVanity())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.itemSave) return super.onOptionsItemSelected(item)
        // A null or blank text becomes empty after trimming.
        val vanity = binding.etProfileUrl.text?.toString()?.trim().orEmpty()
        // Empty or unchanged input closes the screen without a request; the stored vanity with
        // extra spaces around it is trimmed back to that value and just closes.
        if (vanity.isEmpty() || vanity == Session.getCurrentUserVanity()) {
            finish()
            return true
        }
        launchUI {
            try {
                // The indicator is shown inside the coroutine, and the finally hides it after
                // success, failure or cancellation.
                ActivityExtension.showWaitIndicator(this@EditProfileUrlActivity)
                // Only the server is updated; this screen does not change the session's vanity.
                withIO { OneAPI.getService().updateUserInfo(vanity = vanity) }
                ToastUtil.showShort(R.string.save_success)
                finish()
            } catch (e: NetworkError) {
                // On a NetworkError the screen stays open with the typed value, so the user can
                // save again.
                NetworkErrorHandler.showToast(e)
            } finally {
                ActivityExtension.hideWaitIndicator(this@EditProfileUrlActivity)
            }
        }
        // Returns true even while the request is still running, since the item has been handled.
        return true
    }

    companion object {
        @JvmStatic
        fun createIntent() = Intent(Edmodo.getInstance(), EditProfileUrlActivity::class.java)
    }
}
