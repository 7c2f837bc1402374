/*
 * Sends the account deletion request from the screen's single button and, once the server accepts
 * it, signs the user out through the hosting InternalLoginActivity. The button shows a progress
 * indicator while the request runs. A NetworkError becomes a toast and leaves the user signed in.
 * The indicator is hidden again in every case.
 */
package com.edmodo.app.page.auth.deleteaccount

import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.activity.InternalLoginActivity
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * Warns that deleting the account cannot be undone and deletes it on request; the user is then
 * signed out.
 */
class DeleteAccountFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_delete_account

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressTextButton>(R.id.btnDeleteAccount).apply {
            setText(R.string.delete_account)
            setOnClickListener(2000L) {
                showProgressIndicator(true)
                launchUI {
                    try {
                        // The UI coroutine suspends here until the request finishes, so logout
                        // below runs only if the request returns without throwing.
                        withIO { OneAPI.service.deleteAccount() }
                        (activity as? InternalLoginActivity)?.logout()
                    } catch (e: NetworkError) {
                        NetworkErrorHandler.showToast(e)
                    } finally {
                        // Kept in finally so the indicator is cleared after success, after a
                        // NetworkError and when any other exception propagates.
                        showProgressIndicator(false)
                    }
                }
            }
        }
    }
}
