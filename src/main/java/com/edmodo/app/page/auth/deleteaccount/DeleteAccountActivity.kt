/*
 * Hosts the account-deletion screen. The overrides give BaseActivity its layout binding and a
 * DeleteAccountFragment as content. onCreate adds a back button and sets the title.
 */
package com.edmodo.app.page.auth.deleteaccount

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.AccountDeleteActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity

class DeleteAccountActivity : BaseActivity<AccountDeleteActivityBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        title = getString(R.string.delete_account)
    }

    override fun createMainContentFragment(): Fragment = DeleteAccountFragment()

    override fun createBinding(): AccountDeleteActivityBinding =
        AccountDeleteActivityBinding.inflate(layoutInflater)

    companion object {
        // Builds the intent from Edmodo.getInstance(), so callers need no context of their own.
        fun createIntent(): Intent =
            Intent(Edmodo.getInstance(), DeleteAccountActivity::class.java)
    }
}
