/*
 * Sets the account's email and password in one submit. onViewCreated turns both input fields into
 * password fields and hands them to a UserRegValidator, with this fragment as its watcher. The
 * Submit button is enabled only while the validator reports the fields filled, and a click goes on
 * only if they are also valid. The click then calls getMe, updateUserInfo with the email from the
 * arguments and changePassword, in that order and off the main thread, and passes the result to
 * the host. Arguments must come from newInstance, since requireArguments throws when none are set.
 */
package com.edmodo.app.page.auth.step.org

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.model.datastructure.onboarding.OrgOnboarding
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.step.UserRegValidator
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO

/**
 * Second step of activating an organisation's account, signed in by the step before with the
 * activation token: the user sets its password. The account's email becomes the one chosen
 * before and the password is set.
 */
class NewPasswordForOrgAccountFragment : BaseFragment(), UserRegValidator.OnFieldChangedWatcher {

    /**
     * Implemented by the host activity; it receives the activation token with the newly chosen
     * email, plus the password as typed, for the steps that follow.
     */
    interface Callback {
        fun onPasswordForOrgChanged(onboarding: OrgOnboarding, newPassword: String)
    }

    /**
     * Null when the host does not implement Callback; a successful submit then only stops the
     * progress indicator.
     */
    private var callback: Callback? = null
    private var validator: UserRegValidator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? Callback
    }

    override fun getLayoutId(): Int = R.layout.fragment_auth_input_step

    override fun getTitle(): CharSequence = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Without the parcelable the fragment still works, and the token handed on to the host is
        // then null.
        val onboarding = args.getParcelable<OrgOnboarding>(KEY_ONBOARDING) ?: OrgOnboarding(null, null)
        val etPassword = view.findViewById<EditText>(R.id.etFirstField)
        val btnNext = view.findViewById<ProgressTextButton>(R.id.btnNext)
        etPassword.hint = getString(R.string.new_password_hint)
        view.findViewById<EditText>(R.id.etSecondField).hint = getString(R.string.confirm_password_hint)
        listOf(etPassword, view.findViewById<EditText>(R.id.etSecondField)).forEach {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        validator = UserRegValidator(this, etPassword = etPassword, etConfirmPw = view.findViewById(R.id.etSecondField))
        btnNext.setText(R.string.submit)
        // Run once by hand so the button starts disabled while both fields are still empty.
        onAllFieldChanged()
        btnNext.setOnClickListener(2000L) {
            // Filled fields only enable the button; the validator's full check runs here, and a
            // failing check makes the click do nothing.
            if (validator?.areFieldsValid() != true) return@setOnClickListener
            // Read at click time, so the password sent and the one handed to the host are the same
            // string.
            val password = etPassword.text.toString()
            btnNext.showProgressIndicator(true)
            launchUI {
                try {
                    // The calls run one after another; a NetworkError from any of them skips the
                    // calls after it, so an earlier call may have gone through when a later one
                    // fails.
                    withIO {
                        OneAPI.service.getMe()
                        OneAPI.service.updateUserInfo(email = args.getString(KEY_NEW_EMAIL))
                        OneAPI.service.changePassword(newPassword = password)
                    }
                    // A new OrgOnboarding is built from the old token and the email argument, so
                    // the host sees the chosen email rather than the one carried in the onboarding
                    // argument.
                    callback?.onPasswordForOrgChanged(OrgOnboarding(onboarding.token, args.getString(KEY_NEW_EMAIL)), password)
                } catch (e: NetworkError) {
                    // Only NetworkError is caught here; the user sees a toast and stays on this
                    // step to retry.
                    NetworkErrorHandler.showToast(e)
                } finally {
                    // In finally, so the progress indicator stops after success and failure alike.
                    btnNext.showProgressIndicator(false)
                }
            }
        }
    }

    override fun onAllFieldChanged() {
        // Stays disabled while the validator is not yet built, and does nothing once the view is
        // gone.
        view?.findViewById<ProgressTextButton>(R.id.btnNext)?.isEnabled = validator?.areFieldsFilled() == true
    }

    companion object {
        private const val KEY_ONBOARDING = "org_onboarding"
        private const val KEY_NEW_EMAIL = "new_email"

        @JvmStatic
        fun newInstance(orgOnboarding: OrgOnboarding, newEmail: String): NewPasswordForOrgAccountFragment =
            NewPasswordForOrgAccountFragment().applyArguments {
                putParcelable(KEY_ONBOARDING, orgOnboarding)
                putString(KEY_NEW_EMAIL, newEmail)
            }
    }
}
