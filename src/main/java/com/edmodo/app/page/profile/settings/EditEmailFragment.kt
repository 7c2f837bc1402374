/*
 * Lets the user view, edit and verify the current user's primary or secondary email. It picks
 * which one by comparing the fragment's title with two localized string resources. setEmail loads
 * the address and its verified flag from Session, and setPageMode switches the same views between
 * a read-only display state and an editable state. Saving a primary address registers it and opens
 * a code-entry activity, whose result comes back through onActivityResult; a secondary address is
 * validated and saved directly. After a save or a resent link, a Handler-posted runnable polls the
 * server every three seconds until the chosen address reports verified.
 */
package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.UserPermissionUtil
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.fragment_edit_email.*

class EditEmailFragment : BaseFragment() {

    companion object {
        /**
         * The two modes are only compared for equality in setPageMode and the runnable; they are
         * never combined as bit flags.
         */
        private const val MODE_DISPLAY = 0x00000001
        private const val MODE_EDIT = 0x00000010

        /**
         * A null title leaves the fragment with no arguments, so title stays null and none of the
         * primary or secondary branches elsewhere match.
         */
        fun newInstance(title: String?): EditEmailFragment {
            return EditEmailFragment().also {
                title?.let { t ->
                    it.arguments = Bundle().apply {
                        putString("title", t)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_email
    }

    // Compared with the primary and secondary string resources to decide which email this page
    // handles.
    private var title: String? = null
    // Written only by setPageMode; the polling runnable refreshes the page only while this is
    // MODE_DISPLAY, so it never overwrites text being edited.
    private var mode = MODE_DISPLAY

    // Cached by setEmail from Session; setPageMode reads it together with email to decide which
    // indicators and whether the resend button show.
    private var isVerified = false
    private var email: String? = null
    // Every post and removal of the runnable goes through this one handler, so a single
    // removeCallbacks cancels the queued poll.
    private val handler = Handler()

    // One polling step: if the fetched user is null, the page's address is unverified, or the
    // request fails, it reposts itself three seconds later. Once the address is verified it stops,
    // refreshing from Session only in display mode; in edit mode it stops without touching the
    // views.
    private var runnable: Runnable = object  : Runnable {
        override fun run() {
            LogUtil.e { "fetching email verification status" }
            launchUI {
                try {
                    val user = withIO { OneAPI.getService().getMe() }
                    if (title == getString(R.string.settings_primary_email)) {
                        if (user == null || !user.isEmailVerified) {
                            fetchEmailVerificationStatus()
                        } else if (mode == MODE_DISPLAY) {
                            setEmail()
                            setPageMode(mode)
                        }
                    } else if (title == getString(R.string.settings_secondary_email)) {
                        if (user == null || !user.isSecondaryEmailVerified) {
                            fetchEmailVerificationStatus()
                        } else if (mode == MODE_DISPLAY) {
                            setEmail()
                            setPageMode(mode)
                        }
                    }
                } catch (e: NetworkError) {
                    fetchEmailVerificationStatus()
                }
            }
        }
    }

    // A cancelled result just returns the page to display mode with Session values. On RESULT_OK,
    // a missing user extra shows a general error and returns early, leaving the mode unchanged.
    // The returned user is only null-checked, never read.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 206: result of the verification code page
        if (requestCode == Code.PROFILE_VERIFY_DIGIT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                data?.getParcelableExtra<User>("user") ?: run {
                    ToastUtil.showShort(R.string.error_general)
                    return
                }
                ToastUtil.showShort(com.edmodo.androidlibrary.R.string.save_success)
            }
            setEmail()
            setPageMode(MODE_DISPLAY)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the arguments when both exist.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title")
        } else if (arguments != null) {
            title = arguments?.getString("title")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvEmailTitle.text = title
        // Display mode must follow setEmail because its visibility rules read isVerified and
        // email.
        setEmail()
        setPageMode(MODE_DISPLAY)

        btnSendEmail.setOnClickListener { sendEmailVerificationLink() }
        btnEdit.setOnClickListener { setPageMode(MODE_EDIT) }
        btnSave.setOnClickListener { sendUpdateRequest() }
        // Messages shown in tvEmailValueCheck also gate saving, since sendUpdateRequest refuses
        // while that view is visible. A blank value is an error only for the primary address; a
        // blank secondary hides the message so the field can be cleared.
        etEmailValue.addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                if (s.isNullOrBlank()) {
                    if (title == getString(R.string.settings_primary_email)) {
                        tvEmailValueCheck.text = getString(R.string.email_empty_check)
                        tvEmailValueCheck.visibility = View.VISIBLE
                    } else if (title == getString(R.string.settings_secondary_email)) {
                        tvEmailValueCheck.visibility = View.GONE
                    }
                } else if (!StringUtil.isEmail(s.toString())) {
                    tvEmailValueCheck.text = getString(R.string.not_an_email)
                    tvEmailValueCheck.visibility = View.VISIBLE
                } else {
                    tvEmailValueCheck.visibility = View.GONE
                }
            }
        })
    }

    private fun setPageMode(mode: Int) {
        this.mode = mode
        when (mode) {
            MODE_DISPLAY -> {
                // Resend is offered only for an unverified, non-blank address, and the description
                // copies the button's visibility. Example: a set email with isVerified false shows
                // the button, the description and the unverified marks, and hides the verified
                // marks.
                btnSendEmail.visibility = if (isVerified || email.isNullOrBlank()) View.GONE else View.VISIBLE
                tvResendEmailDesc.visibility = btnSendEmail.visibility
                btnEdit.visibility = View.VISIBLE
                btnSave.visibility = View.GONE
                ivVerified.visibility = if (isVerified) View.VISIBLE else View.GONE
                tvVerifiedValue.visibility = if (isVerified) View.VISIBLE else View.GONE
                // The unverified marks are derived from the verified ones, so at most one pair
                // shows, and neither pair shows for a blank unverified address.
                ivUnverified.visibility = if (ivVerified.visibility == View.VISIBLE || email.isNullOrBlank()) {
                    View.GONE
                } else View.VISIBLE
                tvUnverifiedValue.visibility = if (tvVerifiedValue.visibility == View.VISIBLE || email.isNullOrBlank()) {
                    View.GONE
                } else View.VISIBLE
                // Clearing focusability as well keeps the field from taking input in display mode.
                etEmailValue.isEnabled = false
                etEmailValue.isFocusable = false
                etEmailValue.isFocusableInTouchMode = false
            }
            MODE_EDIT -> {
                // Entering edit mode cancels any queued poll so it cannot repaint the field
                // mid-edit; polling restarts only after a later save or resend.
                handler.removeCallbacks(runnable)
                tvResendEmailDesc.visibility = View.GONE
                btnSendEmail.visibility = View.GONE
                btnEdit.visibility = View.GONE
                btnSave.visibility = View.VISIBLE
                ivVerified.visibility = View.GONE
                tvVerifiedValue.visibility = View.GONE
                ivUnverified.visibility = View.GONE
                tvUnverifiedValue.visibility = View.GONE
                etEmailValue.isEnabled = true
                etEmailValue.isFocusable = true
                etEmailValue.isFocusableInTouchMode = true
            }
        }
    }

    private fun setEmail() {
        if (title == getString(R.string.settings_primary_email)) {
            // For the primary address only, editing is disabled for a synced account or one
            // without the change permission, and a synced account also shows the contact-IT
            // message.
            isVerified = Session.isCurrentUserEmailVerified()
            email = Session.getCurrentUserEmail()
            btnEdit.isEnabled = !forbidEditEmail()
            if (Session.isCurrentUserSyncEnabled()) {
                tvEmailValueCheck.text = getString(R.string.need_to_contact_it_department)
                tvEmailValueCheck.visibility = View.VISIBLE
            } else {
                tvEmailValueCheck.visibility = View.GONE
            }
        } else if (title == getString(R.string.settings_secondary_email)) {
            // The secondary branch leaves btnEdit and the check view untouched.
            isVerified = Session.isCurrentUserSecondaryEmailVerified()
            email = Session.getCurrentUserSecondaryEmail()
        }
        // Once the text watcher is attached, this setText runs it, which resets tvEmailValueCheck
        // according to the loaded address.
        etEmailValue.setText(email)
    }

    // True when sync is on or the permission lookup returns false; either one disables the primary
    // Edit button.
    private fun forbidEditEmail(): Boolean {
        return Session.isCurrentUserSyncEnabled() ||
                !UserPermissionUtil.getCurrentUserCanChangePrimaryEmail(false)
    }

    private fun sendUpdateRequest() {
        // Any visible check message, whether empty, format or taken, blocks the save.
        if (tvEmailValueCheck.visibility == View.VISIBLE) {
            return
        }
        if (title == getString(R.string.settings_primary_email)) {
            sendEmailVerificationCode()
        } else if (title == getString(R.string.settings_secondary_email)) {
            updateSecondaryEmail()
        } else {
            // With an unrecognised title there is nothing to save, so the edit is simply
            // abandoned.
            setPageMode(MODE_DISPLAY)
        }
    }

    private fun sendEmailVerificationCode() {
        val str: String? = etEmailValue.text?.toString()
        // A blank or unchanged primary address sends nothing and just leaves edit mode.
        if (str.isNullOrBlank() || str == Session.getCurrentUserEmail()) {
            setPageMode(MODE_DISPLAY)
            return
        }
        showWaitIndicator()
        launchUI {
            try {
                withIO {
                    // The code activity opens only after this request succeeds; its result returns
                    // to onActivityResult under the same request code.
                    OneAPI.getService().registerVerifyEmail(str)
                }
                runOnActivity { activity ->
                    startActivityForResult(EmailVerificationCodeActivity.createIntent(str), Code.PROFILE_VERIFY_DIGIT_CODE)
                }
            } catch (e: NetworkError) {
                // Server errors are matched by substring. Text containing "invalid" or "taken"
                // becomes an inline message, which blocks saving until the text changes; anything
                // else becomes a toast. Example: an error reading "email taken" shows the
                // already-taken text.
                val errorMessage = NetworkErrorUtil.getErrors(e) ?: ""
                if (errorMessage.contains("invalid")) {
                    tvEmailValueCheck.text = getString(R.string.not_an_email)
                    tvEmailValueCheck.visibility = View.VISIBLE
                } else if (errorMessage.contains("taken")) {
                    tvEmailValueCheck.text = getString(R.string.email_is_already_taken)
                    tvEmailValueCheck.visibility = View.VISIBLE
                } else {
                    NetworkErrorHandler.showToast(e)
                }
            } finally {
                hideWaitIndicator()
            }
        }
    }

    private fun updateSecondaryEmail() {
        // orEmpty makes str non-null, so a cleared field reaches the server as an empty string.
        val str: String? = etEmailValue.text?.toString().orEmpty()
        if (str == Session.getCurrentUserSecondaryEmail()) {
            setPageMode(MODE_DISPLAY)
            return
        }
        launchUI {
            try {
                showWaitIndicator()
                // Validation runs only for a non-blank value; a blank one skips straight to
                // updateUserInfo with an empty secondary email.
                if (!str.isNullOrBlank()) {
                    val validateObj = try {
                        withIO { OneAPI.getService().verifyEmail(str) }
                    } catch (e: NetworkError) {
                        NetworkErrorHandler.showToast(e)
                        null
                    } ?: return@launchUI
                    if (!validateObj.valid) {
                        tvEmailValueCheck.text = getString(R.string.not_an_email)
                        tvEmailValueCheck.visibility = View.VISIBLE
                        return@launchUI
                    }
                    // Even a result marked valid can report the address as taken through
                    // error.check().
                    if (validateObj.error?.check()?.contains("taken") == true) {
                        tvEmailValueCheck.text = getString(R.string.email_is_already_taken)
                        tvEmailValueCheck.visibility = View.VISIBLE
                        return@launchUI
                    }
                    tvEmailValueCheck.visibility = View.GONE
                }
                try {
                    withIO {
                        OneAPI.getService().updateUserInfo(secondaryEmail = str)
                    }
                    ToastUtil.showShort(com.edmodo.androidlibrary.R.string.save_success)
                    // After saving, the page reloads from Session, returns to display mode and
                    // restarts polling for verification.
                    setEmail()
                    setPageMode(MODE_DISPLAY)
                    fetchEmailStatus()
                } catch (e: NetworkError) {
                    LogUtil.e {
                        "could not update the user email"
                    }
                    val error = NetworkErrorUtil.getErrors(e)
                    // One server message about organization approval gets its own toast; every
                    // other failure falls back to the generic handler.
                    if (error != null && error
                            .contains("User under an Organization can change primary email" +
                                    " when Org Admin approved")) {
                        ToastUtil.showShort(R.string.email_need_to_admin_approved)
                    } else {
                        NetworkErrorHandler.showToast(e)
                    }
                }
            } finally {
                hideWaitIndicator()
            }
        }
    }

    private fun sendEmailVerificationLink() {
        // The link goes to whatever the field currently shows, which in display mode is the
        // address loaded by setEmail.
        val email = etEmailValue.text?.toString()
        launchUI {
            try {
                showWaitIndicator()
                withIO {
                    OneAPI.getService().sendVerificationEmail(email)
                }
                // Polling restarts only on success; a failure shows a toast and leaves any queued
                // poll as it is.
                fetchEmailStatus()
                ToastUtil.showShort(getString(R.string.verification_email_has_been_sent, email))
            } catch (e: NetworkError) {
                ToastUtil.showShort(R.string.failed_to_send_email)
            } finally {
                hideWaitIndicator()
            }
        }
    }

    private fun fetchEmailStatus() {
        // Removing first keeps at most one poll queued, and the new poll still waits the full
        // three seconds.
        handler.removeCallbacks(runnable)
        fetchEmailVerificationStatus()
    }

    // poll the verification status again after three seconds
    private fun fetchEmailVerificationStatus() {
        // Nothing is removed here, so calling this while a poll is queued adds a second one;
        // fetchEmailStatus avoids that.
        handler.postDelayed(runnable, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the queued poll so the runnable is not posted to run after destruction.
        handler.removeCallbacks(runnable)
    }
}
