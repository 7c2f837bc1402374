/*
 * Hosts the phone number editing screen: the base single-fragment activity shows the fragment from
 * createMainContentFragment as its content, while onCreate adds a back button and the phone number
 * title.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton

class EditPhoneNumberActivity : BaseSingleFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
        setTitle(getString(R.string.phone_number))
    }

    override fun createMainContentFragment(): Fragment = EditPhoneNumberFragment.newInstance()

    companion object {
        // The intent is built from the application instance, so callers need no activity of their
        // own to create it.
        @JvmStatic
        fun createIntent() = Intent(Edmodo.getInstance(), EditPhoneNumberActivity::class.java)
    }
}
