/*
 * Shows ChangePhoneNumberFragment with the activity's own toolbar hidden, passing a
 * verified-parent-phone flag from the launch Intent to the fragment.
 */
package com.edmodo.app.page.auth

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.databinding.SingleFragmentActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity

import kotlin.jvm.JvmStatic

class ChangePhoneNumberActivity : BaseSingleFragmentActivity() {

    companion object {
        @JvmStatic
        fun createIntent(isVerifiedParentPhone: Boolean): Intent {
            // Built against the application instance, so callers need no Context; the extra key
            // must match the one createMainContentFragment reads.
            return Intent(Edmodo.instance, ChangePhoneNumberActivity::class.java).apply {
                putExtra("verified_parent_phone", isVerifiedParentPhone)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (binding as SingleFragmentActivityBinding).appBarLayout.toolbar.visibility = View.GONE
    }

    /**
     * If the extra is missing, the flag defaults to false.
     */
    override fun createMainContentFragment(): Fragment {
        return ChangePhoneNumberFragment.newInstance(
            intent.getBooleanExtra("verified_parent_phone", false)
        )
    }

}
