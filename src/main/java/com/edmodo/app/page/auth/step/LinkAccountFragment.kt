/*
 * Shows a sign-in form for linking an account, with the host context as the receiver of every
 * action. The "email" argument set by newInstance decides whether the username field is prefilled
 * and locked or left editable. The login button forwards the username and password to the host
 * only when both are non-blank. The terms and privacy sentence holds two tappable phrases that ask
 * the host to load the matching page. The host is captured in onAttach before onViewCreated wires
 * the views, and if it does not implement the listener every tap does nothing.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.setOnClickListener

class LinkAccountFragment : BaseFragment() {

    /**
     * Inherits onLoadWebView from GoPrivacyPolicyListener; the two policy links below call it.
     */
    interface AccountMergeFragmentListener : GoPrivacyPolicyListener {
        fun onLinkAccount(username: String, password: String)

        fun onForgotPasswordButtonClick()
    }

    private var callback: AccountMergeFragmentListener? = null

    override fun getLayoutId(): Int = R.layout.link_account_fragment

    /**
     * Sets the logo as the toolbar icon each time the title is requested, and returns an empty
     * title.
     */
    override fun getTitle(): CharSequence {
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        return ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The safe cast leaves callback null when the host lacks the interface, so the
        // forgot-password, login and link taps are silently ignored.
        callback = context as? AccountMergeFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // newInstance(null) stores a null email, which takes the editable branch below; a real
        // email fills and disables the field and is formatted into the description.
        arguments?.getString("email")?.let { email ->
            view.findViewById<EditText>(R.id.edittextUsernameOrEmail).apply {
                isEnabled = false

                view.findViewById<EditText>(R.id.edittextUsernameOrEmail).setText(email)

                view.findViewById<TextView>(R.id.tvLinkAccountDescription).text =
                    getString(R.string.link_account_description, email)
            }
        } ?: run {
            view.findViewById<EditText>(R.id.edittextUsernameOrEmail).isEnabled = true
        }

        view.findViewById<TextView>(R.id.textviewForgotPassword).setOnClickListener(1000L) {
            callback?.onForgotPasswordButtonClick()
        }

        view.findViewById<ProgressTextButton>(R.id.buttonLogin).setOnClickListener(1000L) {
            val username = view.findViewById<EditText>(R.id.edittextUsernameOrEmail).text?.toString()
            val password = view.findViewById<EditText>(R.id.edittextPassword).text?.toString()
            // Blank covers whitespace, so a password of "   " shows the toast, while accepted
            // values are passed on untrimmed.
            if (username.isNullOrBlank() || password.isNullOrBlank()) {
                ToastUtil.showShort(R.string.fill_in_all_fields)
            } else {
                callback?.onLinkAccount(username, password)
            }
        }

        // The same localized strings go into the sentence and into each LinkifiedText, so each
        // link phrase matches text that appears in the sentence.
        val termOfServiceString = getString(R.string.terms_of_service)
        val privacyPolicyString = getString(R.string.privacy_policy)

        view.findViewById<TextView>(R.id.textviewUserPolicy).text = LinkUtil.linkifyString(
            getString(
                R.string.signing_up_terms_of_service_and_privacy_policy,
                termOfServiceString,
                privacyPolicyString
            ),
            LinkifiedText(
                termOfServiceString, LinkUtil.COLOR_LINK, true, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_TERMS_OF_SERVICE)
                    }
                }),
            LinkifiedText(
                privacyPolicyString, LinkUtil.COLOR_LINK, true, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_PRIVACY_POLICY)
                    }
                }
            )
        )

        // Without LinkMovementMethod, a TextView does not pass taps on to link spans in its text.
        view.findViewById<TextView>(R.id.textviewUserPolicy)
            .movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        @JvmStatic
        fun newInstance(email: String?) = LinkAccountFragment().apply {
            this.arguments = Bundle().apply {
                putString("email", email)
            }
        }
    }
}
