/*
 * Hosts the settings fragment as the activity's single content and serves as the listener of its
 * own UploadAvatarManager. The manager changes the avatar and then calls back onAvatarUpdated,
 * which asks the fragment to reload.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.page.profile.helper.UploadAvatarManager

/**
 * The current user's account settings (SettingsFragment); the avatar row changes the avatar here.
 */
class SettingsActivity : BaseSingleFragmentActivity(), UploadAvatarManager.UploadAvatarHelperListener {

    /**
     * Created on first use and bound to this activity; every avatar change of the screen goes
     * through this one manager.
     */
    override val uploadAvatarManager: UploadAvatarManager<SettingsActivity> by lazy {
        UploadAvatarManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.settings)
    }

    override fun createMainContentFragment(): Fragment = SettingsFragment.newInstance()

    /**
     * Starts the avatar change through the shared manager, which calls onAvatarUpdated when it is
     * done.
     */
    fun showUploadAvatarDialog() {
        uploadAvatarManager.changeAvatar(true)
    }

    /** The settings show the avatar, so they are read again. */
    override fun onAvatarUpdated() {
        (mainContentFragment as? BaseFragment)?.refreshData()
    }

    companion object {
        @JvmStatic
        fun createIntent(): Intent = Intent(Edmodo.getInstance(), SettingsActivity::class.java)
    }
}
