/*
 * Shows EmailVerificationCodeFragment for an email address passed in the launch intent.
 * createIntent stores the address under EXTRA_EMAIL, createMainContentFragment reads it back and
 * hands it to the fragment, and the layout comes from the inflated binding.
 */
package com.edmodo.app.page.profile.settings

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.databinding.ActivityEmailVerificationCodeBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity

class EmailVerificationCodeActivity : BaseActivity<ActivityEmailVerificationCodeBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets an empty title, so no screen title text shows.
        setTitle("")
    }

    override fun createMainContentFragment(): Fragment {
        val email = intent?.getStringExtra(EXTRA_EMAIL)
        // A missing extra becomes an empty string, so the fragment never gets a null address.
        return EmailVerificationCodeFragment.newInstance(email ?: "")
    }

    override fun createBinding(): ActivityEmailVerificationCodeBinding {
        return ActivityEmailVerificationCodeBinding.inflate(layoutInflater)
    }

    companion object {
        private const val EXTRA_EMAIL = "email"

        fun createIntent(email: String): Intent {
            val intent = Intent(Edmodo.instance, EmailVerificationCodeActivity::class.java)
            intent.putExtra(EXTRA_EMAIL, email)
            return intent
        }
    }
}
