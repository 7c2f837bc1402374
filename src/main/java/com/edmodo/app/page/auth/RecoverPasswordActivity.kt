/*
 * Shows the password recovery screen: an activity with a back button whose content is a
 * RecoverPasswordFragment, with its layout inflated through ActivityAuthBinding. createIntent
 * builds the launch intent with no extras.
 */
package com.edmodo.app.page.auth

import android.content.Intent
import android.os.Bundle
import com.edmodo.androidlibrary.databinding.ActivityAuthBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.network.http.Guest

@Guest
class RecoverPasswordActivity : BaseActivity<ActivityAuthBinding>() {

    override fun createBinding(): ActivityAuthBinding = ActivityAuthBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun createMainContentFragment(): RecoverPasswordFragment {
        return RecoverPasswordFragment.newInstance()
    }

    companion object {
        fun createIntent() = Intent(Edmodo.getInstance(),
                RecoverPasswordActivity::class.java)
    }

}
