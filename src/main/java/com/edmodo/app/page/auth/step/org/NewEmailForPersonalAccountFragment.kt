/*
 * Activates an account an organisation created. It exchanges the token argument for a sign-in
 * once, checks the chosen email with the server and hands the token and the email to the host.
 * signedIn is saved and restored so a recreated screen does not spend the token again. With no
 * token the host is told at once that the account is already activated. Cancel keeps the account
 * when the flow started from sign-in and abandons the flow otherwise.
 */
package com.edmodo.app.page.auth.step.org

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.onboarding.OrgOnboarding
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * First step of activating an account an organisation made for the user (opened from the
 * activation link, whose payload is the activation token): the token signs the account in, and the
 * user chooses the email the account will sign in with, which must not belong to another account.
 * Without a token there is nothing left to activate.
 */
class NewEmailForPersonalAccountFragment : BaseFragment() {

    interface Callback {
        fun onNewEmailForExistingVerified(orgOnboarding: OrgOnboarding, newEmail: String)

        fun onCurAccountAlreadyActivated(fromLogin: Boolean)

        /** The user, signed in already, keeps the account as it is. */
        fun onActivatedOrgAccountDirectly()

        /** The user leaves the activation. */
        fun onOrgFlowInterrupted()
    }

    private var callback: Callback? = null

    /** Whether the activation token, which serves once, has signed the account in. */
    private var signedIn = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_SIGNED_IN, signedIn)
    }

    override fun getLayoutId(): Int = R.layout.fragment_auth_input_step

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the field's current value on first creation; this must run before the
        // click handler reads the flag.
        signedIn = savedInstanceState?.getBoolean(KEY_SIGNED_IN, signedIn) ?: signedIn
        val args = requireArguments()
        val token = args.getString(KEY_PAYLOAD)
        val fromLogin = args.getBoolean(KEY_FROM_LOGIN)
        // The callback fires from onViewCreated, and the rest of the view is left unbound.
        if (token.isNullOrEmpty()) {
            callback?.onCurAccountAlreadyActivated(fromLogin)
            return
        }
        val etEmail = view.findViewById<EditText>(R.id.etFirstField)
        val btnNext = view.findViewById<ProgressTextButton>(R.id.btnNext)
        etEmail.hint = getString(R.string.email)
        // The shared two-field layout is used with its second field hidden.
        view.findViewById<EditText>(R.id.etSecondField).visibility = View.GONE
        btnNext.setText(R.string.next)
        etEmail.doAfterTextChanged { btnNext.isEnabled = Patterns.EMAIL_ADDRESS.matcher(it.toString().trim()).matches() }
        // Disabled until the watcher above sees a valid address.
        btnNext.isEnabled = false
        btnNext.setOnClickListener(2000L) {
            val newEmail = etEmail.text.toString().trim()
            btnNext.showProgressIndicator(true)
            launchUI {
                try {
                    val check = withIO {
                        // The flag is set only after getOAuthToken returns, so a failed exchange
                        // is retried on the next tap; once it is set, only the email check
                        // repeats.
                        if (!signedIn) {
                            OneAPI.service.getOAuthToken(token)
                            signedIn = true
                        }
                        OneAPI.service.verifyEmail(newEmail)
                    }
                    // Only an error whose check text contains "taken" marks the field; any other
                    // result, including no error, proceeds to the host.
                    if (check.error?.check()?.contains("taken") == true) {
                        etEmail.error = getString(R.string.email_is_already_taken)
                    } else {
                        // The same token goes into OrgOnboarding together with the chosen email.
                        callback?.onNewEmailForExistingVerified(OrgOnboarding(token, newEmail), newEmail)
                    }
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                } finally {
                    btnNext.showProgressIndicator(false)
                }
            }
        }
        view.findViewById<TextView>(R.id.tvSecondaryAction).apply {
            visibility = View.VISIBLE
            setText(R.string.cancel)
            setOnClickListener {
                if (fromLogin) callback?.onActivatedOrgAccountDirectly() else callback?.onOrgFlowInterrupted()
            }
        }
    }

    companion object {
        private const val KEY_PAYLOAD = "payload"
        private const val KEY_FROM_LOGIN = "from_login"
        private const val KEY_SIGNED_IN = "signed_in"

        @JvmStatic
        fun newInstance(payload: String?, fromLogin: Boolean): NewEmailForPersonalAccountFragment =
            NewEmailForPersonalAccountFragment().applyArguments {
                putString(KEY_PAYLOAD, payload)
                putBoolean(KEY_FROM_LOGIN, fromLogin)
            }
    }
}
