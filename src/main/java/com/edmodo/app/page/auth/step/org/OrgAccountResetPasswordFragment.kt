/*
 * Lets the user pick a new password, then changes it and asks for the next onboarding step. Both
 * requests run off the main thread, and the step is fetched only once the password change has
 * succeeded. The two password fields go through a UserRegValidator, whose state is saved and
 * restored with the fragment. Submit is enabled once both fields are filled and goes on only if
 * they are valid. Success hands the next step to the host. A NetworkError shows a toast and then
 * calls the failure callback.
 */
package com.edmodo.app.page.auth.step.org

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.step.UserRegStepHelper
import com.edmodo.app.page.auth.step.UserRegValidator
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * Onboarding step of a signed-in user whose organisation asks for a new password: the user sets
 * it, and the host is told the onboarding step that follows.
 */
class OrgAccountResetPasswordFragment : BaseFragment(), UserRegValidator.OnFieldChangedWatcher {

    interface Callback {
        /**
         * nextStep is the string returned by UserRegStepHelper.getNextOnboardingStep for
         * "reset_password".
         */
        fun onOrgResetPwdSuccessfully(nextStep: String)

        /** The password could not be set; the host signs the user out. */
        fun onOrgResetPwdFailed()
    }

    /**
     * Null when the host does not implement Callback; results then reach no one.
     */
    private var callback: Callback? = null
    private var validator: UserRegValidator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_auth_input_step

    override fun getTitle(): CharSequence = getString(R.string.change_password)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val etPassword = view.findViewById<EditText>(R.id.etFirstField)
        val btnNext = view.findViewById<ProgressTextButton>(R.id.btnNext)
        etPassword.hint = getString(R.string.new_password_hint)
        view.findViewById<EditText>(R.id.etSecondField).hint = getString(R.string.confirm_password_hint)
        listOf(etPassword, view.findViewById<EditText>(R.id.etSecondField)).forEach {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        validator = UserRegValidator(this, etPassword = etPassword, etConfirmPw = view.findViewById(R.id.etSecondField))
        // Restores what the validator saved in onSaveInstanceState; on first creation the bundle
        // is null.
        validator?.onRestoreInstanceState(savedInstanceState)
        btnNext.setText(R.string.submit)
        // Sets the button's starting state to match the fields, which may already hold restored
        // text.
        onAllFieldChanged()
        btnNext.setOnClickListener(2000L) {
            if (validator?.areFieldsValid() != true) return@setOnClickListener
            btnNext.showProgressIndicator(true)
            launchUI {
                try {
                    // nextStep is the block's last value; it is requested only after
                    // changePassword returned without throwing.
                    val nextStep = withIO {
                        OneAPI.service.changePassword(newPassword = etPassword.text.toString())
                        UserRegStepHelper.getNextOnboardingStep("reset_password")
                    }
                    callback?.onOrgResetPwdSuccessfully(nextStep)
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                    // Called after the toast, so the user sees the error before the host acts on
                    // the failure.
                    callback?.onOrgResetPwdFailed()
                } finally {
                    // Runs on success and failure alike, so the button never stays stuck in
                    // progress.
                    btnNext.showProgressIndicator(false)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The validator writes into the same bundle before super saves the rest.
        validator?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onAllFieldChanged() {
        view?.findViewById<ProgressTextButton>(R.id.btnNext)?.isEnabled = validator?.areFieldsFilled() == true
    }

    companion object {
        @JvmStatic
        fun newInstance(): OrgAccountResetPasswordFragment = OrgAccountResetPasswordFragment()
    }
}
