/*
 * Confirmation screen after email verification. It reuses the phone-verification success layout
 * with an email title and forwards the Next tap to the host activity. The listener is taken from
 * the context in onAttach only if the context implements EmailVerifySuccessfullyListener;
 * otherwise a tap does nothing.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.setOnClickListener

/**
 * Onboarding step shown once the email is verified; Next goes on to the following step.
 */
class EmailVerifySuccessfullyFragment : BaseFragment() {

    interface EmailVerifySuccessfullyListener {
        fun onEmailVerifiedCompleted()
    }

    private var listener: EmailVerifySuccessfullyListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? EmailVerifySuccessfullyListener
    }

    override fun getLayoutId(): Int = R.layout.fragment_phone_verify_successfully

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is replaced because the layout is shared with the phone confirmation.
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.verified_email_successfully_title)
        view.findViewById<ProgressTextButton>(R.id.btnNext).setOnClickListener(2000L) {
            listener?.onEmailVerifiedCompleted()
        }
    }

    companion object {
        /**
         * Takes no arguments, since the screen shows nothing user-specific.
         */
        @JvmStatic
        fun newInstance(): EmailVerifySuccessfullyFragment = EmailVerifySuccessfullyFragment()
    }
}
