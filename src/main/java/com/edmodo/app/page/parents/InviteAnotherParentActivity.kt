/*
 * Shows a screen where the user types an email address to invite another parent for the student
 * passed in the launch intent. The intent comes from createIntent, and onCreate reads the student
 * back under the same key and focuses the email field. The send button checks the address before
 * sendInvitation starts a UI coroutine that makes the request on the IO dispatcher. On success it
 * shows a toast and closes the screen; on a NetworkError it picks a message from the status code,
 * and in either case the wait indicator is hidden.
 */
package com.edmodo.app.page.parents

import android.content.Intent
import android.os.Bundle
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityInviteAnotherParentBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showBackButton
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * Activity which displays 'Invite another parent' screen
 */
class InviteAnotherParentActivity : BaseActivity<ActivityInviteAnotherParentBinding>() {

    override fun createBinding(): ActivityInviteAnotherParentBinding {
        return ActivityInviteAnotherParentBinding.inflate(layoutInflater)
    }

    /**
     * Initialized view, and setups event listener
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
        val student = intent?.getParcelableExtra<User>(EXTRA_STUDENT)
        // With no student extra the id falls back to 0L, and sendInvitation is still called with
        // that value.
        val studentId = student?.id ?: 0L

        ViewUtil.setFocusAndShowKeyboard(this, binding.editTextEmail)

        binding.buttonSend.setOnClickListener {
            val email = binding.editTextEmail.text?.toString()
            // Null text, or text that StringUtil.isEmail rejects, shows an error toast and keeps
            // the screen open, so no request is made.
            if (email != null && StringUtil.isEmail(email)) {
                sendInvitation(studentId, email)
            } else {
                ToastUtil.showLong(R.string.not_an_email)
            }
        }
    }

    /**
     * Try to send parent invitation
     *
     * @param studentId   Id of student to invite another parent
     * @param email       Parent's email address to send invitation
     */
    private fun sendInvitation(studentId: Long, email: String) {
        launchUI {
            try {
                // show progress bar
                showWaitIndicator(false)
                // make RESTful request to invite a parent
                withIO {
                    // The lines after this block run only if the call returns without throwing, so
                    // the success toast and finish never follow a failed request.
                    OneAPI.getService().inviteParentByEmail(studentId, email)
                }
                ToastUtil.showShort(R.string.parent_invitation_sent)
                finish()
            } catch (e: NetworkError) {
                LogUtil.e { "error submitting parent invitation." }
                // 403 and 422 each get their own message, and any other status, for example 500,
                // gets the generic error toast. The activity is not finished here, so the user can
                // correct the address and send again.
                when (e.statusCode) {
                    403 ->
                        ToastUtil.showLong(R.string.parent_email_on_error_try_too_many_toast_message)
                    422 ->
                        ToastUtil.showLong(R.string.parent_email_on_error_maximum_or_exists_toast_message)
                    else ->
                        ToastUtil.showLong(R.string.parent_email_on_error_toast_message)
                }
            } finally {
                // This runs on success, on NetworkError and on any other exception, so the
                // indicator never stays visible. On success it runs after finish() has been
                // requested.
                hideWaitIndicator()
            }
        }
    }

    companion object {

        private const val EXTRA_STUDENT = "student"

        @JvmStatic
        fun createIntent(student: User): Intent {
            // The student goes in under EXTRA_STUDENT, which is the key onCreate reads back with
            // getParcelableExtra.
            return Intent(Edmodo.getInstance(), InviteAnotherParentActivity::class.java).apply {
                putExtra(EXTRA_STUDENT, student)
            }
        }
    }
}
