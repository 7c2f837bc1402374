/*
 * Collects a phone number and asks the service to text account-recovery instructions for the
 * recovery record handed over in the fragment arguments. onCreate restores that record from the
 * bundle built by newInstance. onViewCreated routes both the keyboard Done action and the reset
 * button into sendRequest. sendRequest checks the field, shows progress and runs the service call
 * on an IO context inside a UI coroutine. A positive result is passed to the host through the
 * listener captured in onAttach; a negative result or a NetworkError restores the button and marks
 * the field with a general error.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class AccountRecoveryByTextFragment : NewEditTextFragment() {
    /**
     * Filled in onCreate from the "account_recovery" argument. It stays null when no arguments
     * exist, and the request then sends a null id.
     */
    private var accountRecovery: AccountRecovery? = null

    /**
     * Set only when the host context implements the listener. Otherwise a ClassCastException is
     * logged rather than thrown, and a successful send notifies nobody.
     */
    private var mCallback: AccountRecoveryConfirmFragment.AccountRecoveryConfirmListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is AccountRecoveryConfirmFragment.AccountRecoveryConfirmListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(ClassCastException("${context} must implement the AccountRecoveryConfirmListener"))
        }
    }

    override fun getLayoutId() = R.layout.account_recovery_by_text_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning true for IME_ACTION_DONE consumes the action. Every other action returns
        // false, so default editor handling continues.
        requireView().findViewById<EditText>(R.id.editTextPhoneNumber)?.setOnEditorActionListener { _, actionId, _ ->
            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    sendRequest(accountRecovery)
                    true
                }
                else -> false
            }
        }

        requireView().findViewById<ProgressTextButton>(R.id.buttonReset)?.setOnClickListener {
            sendRequest(accountRecovery)
        }
    }

    override fun getTitle() = getString(R.string.account_recovery)

    override fun getFocusChangedEditTexts(): List<EditText> {
        return listOf(requireView().findViewById<EditText>(R.id.editTextPhoneNumber))
    }

    private fun sendRequest(accountRecovery: AccountRecovery?) {
        // An empty or missing field stops here with an inline error and no request.
        // Whitespace-only text counts as non-empty and is sent.
        if (requireView().findViewById<EditText>(R.id.editTextPhoneNumber)?.text.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextPhoneNumber)?.error =
                    getString(R.string.fill_in_all_fields)
            return
        }

        // The keyboard is hidden and the button shows progress before the call; only the progress
        // is reverted, and only when the request fails.
        DeviceUtil.hideVirtualKeyboard(activity, requireView().findViewById<EditText>(R.id.editTextPhoneNumber))
        requireView().findViewById<ProgressTextButton>(R.id.buttonReset)?.showProgressIndicator(true)
        val phoneNumber = requireView().findViewById<EditText>(R.id.editTextPhoneNumber)?.text.toString()

        launchUI {
            try {
                // withIO keeps the service call off the main thread, and the code after it runs
                // back in the UI coroutine that updates the views.
                val result = withIO {
                    OneAPI.getService().resetAccountRecovery(
                            accountRecovery?.id, "text_me_instructions", phoneNumber
                    )
                }

                // A null result is treated the same as isTextSent being false. On success the
                // progress indicator is left on because the host takes over the flow.
                if (result != null && result.isTextSent) {
                    mCallback?.onAccountRecoveryConfirmed()
                } else {
                    requireView().findViewById<ProgressTextButton>(R.id.buttonReset)?.showProgressIndicator(false)
                    requireView().findViewById<EditText>(R.id.editTextPhoneNumber)?.error =
                            getString(R.string.error_general)
                }
            } catch (networkError: NetworkError) {
                requireView().findViewById<ProgressTextButton>(R.id.buttonReset)?.showProgressIndicator(false)
                requireView().findViewById<EditText>(R.id.editTextPhoneNumber)?.error =
                        getString(R.string.error_general)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(accountRecovery: AccountRecovery?): AccountRecoveryByTextFragment {
            // The key must match the one read in onCreate, or accountRecovery stays null.
            return AccountRecoveryByTextFragment().applyArguments {
                putParcelable("account_recovery", accountRecovery)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            accountRecovery = arguments.getParcelable("account_recovery")
        }
    }
}
