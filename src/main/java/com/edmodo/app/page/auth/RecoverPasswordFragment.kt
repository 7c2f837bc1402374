/*
 * Runs a password-recovery screen that checks the typed email as the user edits it and, on submit,
 * asks the server for the account's recovery status. Each edit goes through onValidEmailChange to
 * setEmailValid, which sets the field's error text and colour. The submit button calls
 * resetPasswordRequest, which shows the button's spinner and builds the ordered environment set on
 * the IO dispatcher. It then hands that set to doAccountRecoveryFlow, which selects an
 * environment, fetches the status off the main thread and either closes the page or stops the
 * spinner with a toast. Views are looked up by id on each use instead of being stored in fields.
 */
package com.edmodo.app.page.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.step.NewEditTextFragment
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.getColor
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * The page for resetting a password.
 *
 * As for now, reset password ask for user's email rather than user's
 * phone.
 */
class RecoverPasswordFragment: NewEditTextFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = RecoverPasswordFragment()
    }

    /**
     * Sets the toolbar icon as a side effect of being asked for a title, and returns an empty
     * string as the title.
     */
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.apply {
            setToolbarIcon(R.drawable.ic_edmodo_logo)
        }
        return ""
    }

    override fun getLayoutId() = R.layout.fragment_recover_password


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val textEmail = requireView().findViewById<EditText>(R.id.editTextEmail)
        // Revalidation happens after every edit; the before and on-change callbacks do nothing.
        textEmail?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                onValidEmailChange(editable?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        val buttonSubmit = requireView().findViewById<ProgressTextButton>(R.id.buttonSubmit)
        buttonSubmit?.setOnClickListener {
            resetPasswordRequest()
        }
    }

    /**
     * Empty or null text gives setEmailValid(false, true, null), which clears the error text and
     * turns the field red; non-empty text shows the not-an-email error only when
     * StringUtil.isEmail rejects it.
     */
    private fun onValidEmailChange(emailEntered: String?) {
        if (emailEntered.isNullOrEmpty()) {
            setEmailValid(false, true, null)
        } else {
            val isValid = StringUtil.isEmail(emailEntered)
            setEmailValid(isValid, !isValid, getString(R.string.not_an_email))
        }
    }

    /**
     * The two flags act independently: showErrorMessage decides whether the error is set or
     * cleared, and isValid picks blue over red for the text.
     */
    private fun setEmailValid(
        isValid: Boolean,
        showErrorMessage: Boolean,
        errorMessage: String?
    ) {
        if (showErrorMessage) {
            requireView().findViewById<EditText>(R.id.editTextEmail)?.error = errorMessage
        } else {
            requireView().findViewById<EditText>(R.id.editTextEmail)?.error = null
        }

        if (isValid) {
            requireView().findViewById<EditText>(R.id.editTextEmail)?.setTextColor(
                requireView().findViewById<EditText>(R.id.editTextEmail).getColor(
                    R.color.core_blue
                )
            )
        } else {
            requireView().findViewById<EditText>(R.id.editTextEmail)?.setTextColor(
                requireView().findViewById<EditText>(R.id.editTextEmail).getColor(
                    R.color.core_red
                )
            )
        }
    }

    /**
     * Text that fails the email check shows a toast containing that text, and no request is sent.
     */
    private fun resetPasswordRequest() {
        val inputEmail = requireView().findViewById<EditText>(R.id.editTextEmail)?.text.toString()
        if (StringUtil.isEmail(inputEmail)) {
            requireView().findViewById<ProgressTextButton>(R.id.buttonSubmit)?.showProgressIndicator(
                true
            )
            launchUI {
                try {
                    // The environment set is built on the IO dispatcher; a NetworkError from this
                    // block stops the spinner and reports the account as not found.
                    val listEnv = withIO { envArray() }
                    doAccountRecoveryFlow(listEnv, inputEmail, false)
                } catch (e: NetworkError) {
                    requireView().findViewById<ProgressTextButton>(R.id.buttonSubmit)
                        ?.showProgressIndicator(false)
                    ToastUtil.showShort(R.string.account_not_found)
                }
            }
        } else {
            ToastUtil.showShort(R.string.email_error_prompt, inputEmail)
        }
    }

    /**
     * The environments to look the address up in, the selected one first.
     */
    private fun envArray(): LinkedHashSet<String> =
        linkedSetOf(AppSettings.getSelectedEnv()).apply { addAll(AppSettings.current.routingEnvArray) }

    /**
     * Only the first element of the set is used. For example, a selected env "a" with routing envs
     * ["a", "b"] gives {"a", "b"}, because the set drops the duplicate and keeps insertion order,
     * so "a" is chosen. An empty set stops the spinner and shows a general error when isFromError
     * is true, or account-not-found otherwise.
     */
    fun doAccountRecoveryFlow(
        response: LinkedHashSet<String>,
        email: String, isFromError: Boolean
    ) {
        if (response.isNotEmpty()) {
            // set current env
            val envHost = response.iterator().next()

            // The chosen env is saved before the status request is launched.
            AppSettings.setSelectedEnv(envHost)
            launchUI {
                try {
                    val accountRecovery: AccountRecovery? =
                        withIO { OneAPI.service.getAccountRecoveryStatus(email) }

                    requireView().findViewById<ProgressTextButton>(R.id.buttonSubmit)
                        ?.showProgressIndicator(false)

                    // This status shows account-not-found, but execution still falls through to
                    // the identity check below.
                    if (accountRecovery?.status == "identification_invalidated") {
                        ToastUtil.showShort(R.string.account_not_found)
                        requireView().findViewById<ProgressTextButton>(R.id.buttonNext)
                            ?.showProgressIndicator(false)
                    }

                    // Only a matched parent identity ends the flow with a success toast and closes
                    // the page; any other result leaves the page open with the spinner already
                    // stopped.
                    if (accountRecovery != null) {
                        if (accountRecovery.isMatchedParentIdentity()) {
                            ToastUtil.showShort(
                                R.string.reset_email_has_been_sent,
                                email
                            )
                            FragmentExtension.finish(this@RecoverPasswordFragment)
                            return@launchUI
                        }
                    }
                } catch (e: NetworkError) {
                    // Failures of the recovery call are logged, the spinner is stopped and a
                    // general error is shown.
                    e.printStackTrace()
                    requireView().findViewById<ProgressTextButton>(R.id.buttonSubmit)
                        ?.showProgressIndicator(false)
                    ToastUtil.showShort(R.string.error_general)
                }
            }
        } else {
            requireView().findViewById<ProgressTextButton>(R.id.buttonSubmit)
                ?.showProgressIndicator(false)
            if (isFromError) {
                ToastUtil.showShort(R.string.error_general)
            } else {
                ToastUtil.showShort(R.string.account_not_found)
            }
        }
    }

    /**
     * The email field is the only view handed to the base class's focus-change handling.
     */
    override fun getFocusChangedEditTexts(): List<EditText> {
        return listOf(requireView().findViewById<EditText>(R.id.editTextEmail))
    }

}
