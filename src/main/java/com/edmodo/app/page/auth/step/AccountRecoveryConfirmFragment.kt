/*
 * Final screen of the recovery flow. It clears the toolbar icon whenever its title is requested,
 * and its back button starts AuthActivity and finishes this screen. It also declares the listener
 * through which the other recovery fragments tell their host that a request succeeded.
 */
package com.edmodo.app.page.auth.step

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.finish
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.util.ActivityUtil

class AccountRecoveryConfirmFragment : BaseFragment() {
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(0)
        return getString(R.string.account_recovery)
    }

    override fun getLayoutId() = R.layout.account_recovery_confirm_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.backToHome).setOnClickListener {
            ActivityUtil.startActivity(activity, AuthActivity.createIntent())
            finish()
        }
    }

    interface AccountRecoveryConfirmListener {
        fun onAccountRecoveryConfirmed()
    }
}
