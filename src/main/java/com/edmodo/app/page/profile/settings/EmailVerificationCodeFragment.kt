/*
 * Reuses the phone verification layout: the title is set to the email text and the change-phone
 * link is hidden. Two throttled actions drive the page, a resend link that asks the server to send
 * the code again and a next button that submits the code. A verified user is saved to the session
 * before the result is set.
 */
package com.edmodo.app.page.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.google.android.material.textfield.TextInputLayout

/**
 * The code page of a change of the primary email: the server has sent a code to the new address,
 * and the code entered here makes it the user's address. The changed user goes back to the caller
 * as the "user" extra with RESULT_OK.
 */
class EmailVerificationCodeFragment : BaseFragment() {

    /**
     * Read from the arguments on each use; a missing argument reads as empty.
     */
    private val email: String get() = arguments?.getString(EXTRA_EMAIL).orEmpty()

    override fun getLayoutId(): Int = R.layout.fragment_phone_verify

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.verification_email_has_been_sent, email)
        // The shared layout's change-phone link is hidden because this page has no phone to
        // change.
        view.findViewById<View>(R.id.tvChangePhone).visibility = View.GONE
        // AntiShakeClickListener with the 2000L interval drops taps that follow too soon, so quick
        // taps do not send several requests.
        val resend = LinkifiedText(getString(R.string.verify_phone_resend_code), AntiShakeClickListener(2000L) { resendCode() })
        view.findViewById<TextView>(R.id.tvResendCode).apply {
            // The resend phrase is placed inside the tips sentence and made into a link, and
            // LinkMovementMethod makes that link tappable.
            text = LinkUtil.linkifyString(getString(R.string.did_not_receive_phone_verify_number_tips, getString(R.string.verify_phone_resend_code)), resend)
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<ProgressTextButton>(R.id.btnNext).setOnClickListener(2000L) { verifyCode() }
    }

    private fun resendCode() {
        launchUI {
            try {
                // Success shows nothing; only a NetworkError is reported, as a toast.
                withIO { OneAPI.service.registerVerifyEmail(email) }
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
            }
        }
    }

    private fun verifyCode() {
        val code = requireView().findViewById<AppCompatEditText>(R.id.etVerifyCode).text?.toString()
        // A blank code returns before the keyboard is hidden or any request is sent.
        if (code.isNullOrBlank()) {
            return
        }
        DeviceUtil.hideVirtualKeyboard(activity)
        showWaitIndicator()
        launchUI {
            try {
                val user = withIO { OneAPI.service.verifyEmailCode(email, code) }
                // A null user is not saved, but the page still ends with RESULT_OK and a null
                // extra.
                user?.let { Session.saveCurrentUser(it) }
                // activity is null if the fragment was detached while the call ran, and then no
                // result is set.
                activity?.run {
                    setResult(Activity.RESULT_OK, Intent().putExtra("user", user))
                    finish()
                }
            } catch (e: NetworkError) {
                // The server's words for a wrong or an old code are shown on the field.
                val error = when (NetworkErrorUtil.getErrors(e)) {
                    "Invalid code" -> R.string.verify_phone_not_valid_code
                    "Expired code" -> R.string.verify_phone_code_expired
                    else -> null
                }
                // Only the two known messages go on the input field, where the user can retype the
                // code; any other error goes to a toast.
                if (error != null) {
                    requireView().findViewById<TextInputLayout>(R.id.tilVerifyCode).error = getString(error)
                } else {
                    NetworkErrorHandler.showToast(e)
                }
            } finally {
                // The finally hides the indicator on every outcome, including after finish.
                hideWaitIndicator()
            }
        }
    }

    companion object {
        private const val EXTRA_EMAIL = "email"

        @JvmStatic
        fun newInstance(email: String) = EmailVerificationCodeFragment().applyArguments {
            putString(EXTRA_EMAIL, email)
        }
    }
}
