/*
 * Drives the account-recovery step of sign-in: the user enters an email or username, and on Next
 * or the keyboard's Done action the fragment looks up which routing environments know that
 * identity, selects the first one, asks the server for the recovery status and reports the outcome
 * to the host activity through AccountRecoveryConfirmedListener. Three flags (input validity,
 * whether Next is shown, whether the country sign-in tip is shown) are pushed into the views by
 * setFieldValidStatus and setViewsRelatedToEgyptianUsers, and they survive recreation through
 * onCreate and onSaveInstanceState. Network calls run in launchUI coroutines with withIO, and the
 * result branches turn off the Next button's progress indicator.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.isMainAbTestEnabledWithoutCache
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.util.AppRoutingHelper
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.base.TextWatcherAdapter
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.account_recovery_fragment.*

class AccountRecoveryFragment : NewEditTextFragment() {

    // Set in onAttach only when the host implements the listener; otherwise it stays null and
    // every callback call is skipped by the safe calls.
    internal var mCallback: AccountRecoveryConfirmedListener? = null
    // Tracks whether the field holds non-blank text; it is restored in onCreate so onViewCreated
    // can re-enable Next before the user types again.
    private var isUsernameOrEmailValid: Boolean = false

    // Whether Next is visible; starts true and becomes false only when the remote flag is false
    // for a qualifying user.
    private var isEgyptUserOnbEnabled: Boolean = true
    private var isShowingEgyptSignInTip: Boolean = false

    override fun getLayoutId(): Int =
        R.layout.account_recovery_fragment

    // Asking for the title also calls setToolbarIcon(0) on the host when it is a BaseActivity, so
    // this has a side effect on the toolbar.
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(0)
        return getString(R.string.account_recovery)
    }

    override fun getFocusChangedEditTexts(): List<EditText> =
        listOf(editTextEmailOrUsername)

    // A host without the listener is logged rather than crashing the app, which leaves mCallback
    // null.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AccountRecoveryConfirmedListener) {
            mCallback = context
        } else {
            ExceptionLogUtil.log(
                ClassCastException("$context must implement the AccountRecoveryConfirmedListener")
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The org domain inside the tip text becomes a clickable span whose click asks the host to
        // open the PAGE_EDMODO_ORG page.
        tvEgyptSignInTip?.text = LinkUtil.linkifyString(
            getString(R.string.egypt_signin_tips, EDMODO_ORG),
            LinkifiedText(EDMODO_ORG, LinkUtil.COLOR_LINK, false, false, AntiShakeClickListener(2000L) {
                mCallback?.onLoadWebView(PrivacyPolicyHelper.PAGE_EDMODO_ORG)
            })
        )
        // Without LinkMovementMethod, taps on the linkified span would not reach its click
        // listener.
        tvEgyptSignInTip?.movementMethod = LinkMovementMethod.getInstance()
        tvEgyptSignInTip?.isVisible = isShowingEgyptSignInTip

        // Only IME_ACTION_DONE is consumed; other actions return false so the default editor
        // handling still runs.
        editTextEmailOrUsername?.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendResetPasswordRequest()
                handled = true
            }
            return@setOnEditorActionListener handled
        }

        editTextEmailOrUsername?.addTextChangedListener(object : TextWatcherAdapter {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or blank text disables Next; every text change also hides the tip and shows
                // Next again through setFieldValidStatus.
                setFieldValidStatus(!s.isNullOrBlank())
            }
        })

        // Applies the flags restored in onCreate to the freshly created views.
        buttonNext?.isEnabled = isUsernameOrEmailValid
        buttonNext?.isVisible = isEgyptUserOnbEnabled
        buttonNext?.setOnClickListener { sendResetPasswordRequest() }
    }

    private fun sendResetPasswordRequest() {
        // Only empty text is rejected here, so text made only of spaces passes this check even
        // though the watcher treats it as invalid.
        if (editTextEmailOrUsername?.text.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.fill_in_all_fields)
            return
        }

        DeviceUtil.hideVirtualKeyboard(activity, editTextEmailOrUsername)
        buttonNext?.showProgressIndicator(true)

        // The text is read before the coroutine starts, so later edits do not change the request.
        val emailOrUsername = editTextEmailOrUsername.text.toString()

        launchUI {
            var isErrorCatched = false
            try {
                // The lambda sets isErrorCatched when the lookup reports an error; the returned
                // set is still used, with its entries in lookup order.
                val sortedEnvArray = AppRoutingHelper.getSortedEnvArrayViaIdentity(
                    emailOrUsername,
                    true,
                    { isErrorCatched = true })

                val firstEnv = sortedEnvArray.firstOrNull()

                // Country branch: when the lookup reported an error, its first result is the
                // default environment and the device is in Egypt, a remote flag decides what
                // happens. Example: flag false shows the tip, hides Next and returns without
                // asking for the recovery status; flag true shows the tip, keeps Next and
                // continues the flow.
                if (isErrorCatched && isDotComDomain(firstEnv) && isEgyptUser()) {
                    val isEgyptUserOnbEnabled = withIO {
                        OneAPI.getService().isMainAbTestEnabledWithoutCache(
                            "mobile-egypt-onb-next-enabled"
                        )
                    }

                    buttonNext?.showProgressIndicator(false)
                    setViewsRelatedToEgyptianUsers(true, isEgyptUserOnbEnabled)

                    if (isEgyptUserOnbEnabled) {
                        doAccountRecoveryFlow(sortedEnvArray, emailOrUsername, false)
                    }
                    return@launchUI
                } else {
                    // Any other case hides the tip and shows Next before continuing.
                    setViewsRelatedToEgyptianUsers(false, true)
                }

                doAccountRecoveryFlow(sortedEnvArray, emailOrUsername, false)
            } catch (e: NetworkError) {
                // A NetworkError from the lookup or from the flag call lands here; both branches
                // show account not found, and the country branch also refetches the flag and shows
                // the tip.
                if (isEgyptUser()) {
                    val isEgyptUserOnbEnabled = withIO {
                        OneAPI.getService().isMainAbTestEnabledWithoutCache(
                            "mobile-egypt-onb-next-enabled"
                        )
                    }
                    ToastUtil.showShort(R.string.account_not_found)
                    buttonNext?.showProgressIndicator(false)
                    setViewsRelatedToEgyptianUsers(true, isEgyptUserOnbEnabled)
                } else {
                    ToastUtil.showShort(R.string.account_not_found)
                    buttonNext?.showProgressIndicator(false)
                }
            }
        }
    }

    // Uses only the first entry of the set, storing it with AppSettings.setSelectedEnv before
    // asking for the recovery status.
    private fun doAccountRecoveryFlow(
        sortedEnvArray: LinkedHashSet<String>,
        emailOrUsername: String,
        isErrorCatched: Boolean
    ) {
        if (sortedEnvArray.isNotEmpty()) {
            val domain = sortedEnvArray.iterator().next()
            AppSettings.setSelectedEnv(domain)

            launchUI {
                try {
                    val accountRecovery = withIO {
                        OneAPI.getService().getAccountRecoveryStatus(emailOrUsername)
                    }

                    when {
                        // The checks run in order (teacher match, then student match, then the
                        // invalidated status), and a null response falls to the last branch and
                        // shows the generic error.
                        accountRecovery?.isMatchedTeacherIdentity() == true -> {
                            buttonNext?.showProgressIndicator(false)
                            mCallback?.onAccountRecoveryConfirmed()
                        }
                        accountRecovery?.isMatchedStudentIdentity() == true -> {
                            handleStudentAccountRecovery(accountRecovery)
                        }
                        accountRecovery?.status == "identification_invalidated" -> {
                            ToastUtil.showShort(R.string.account_not_found)
                            buttonNext?.showProgressIndicator(false)
                        }
                        else -> {
                            buttonNext?.showProgressIndicator(false)
                            ToastUtil.showShort(R.string.error_general)
                        }
                    }
                } catch (e: NetworkError) {
                    // On a network error here the progress indicator is turned off and the error
                    // toast is shown.
                    e.printStackTrace()
                    buttonNext?.showProgressIndicator(false)
                    NetworkErrorHandler.showToast(e)
                }
            }
        } else {
            buttonNext?.showProgressIndicator(false)
            // With the calls in this class, which pass false, an empty lookup result shows account
            // not found.
            if (isErrorCatched) {
                ToastUtil.showShort(R.string.error_general)
            } else {
                ToastUtil.showShort(R.string.account_not_found)
            }
        }
    }

    // A student account is recovered by email only when the server lists the email option among
    // its steps; otherwise a dialog tells the student to ask a teacher.
    internal fun handleStudentAccountRecovery(accountRecovery: AccountRecovery) {
        if (accountRecovery.steps.contains("email_me_instructions")) {
            launchUI {
                try {
                    val recovery = withIO {
                        OneAPI.getService().resetAccountRecovery(
                            accountRecovery.id,
                            "email_me_instructions"
                        )
                    }

                    buttonNext?.showProgressIndicator(false)

                    // Success needs the response to say the password was emailed; any other reply
                    // shows the error inline on the field instead of as a toast.
                    if (recovery?.isPasswordEmailedToStudent == true) {
                        mCallback?.onAccountRecoveryConfirmed()
                    } else {
                        editTextEmailOrUsername?.error = getString(R.string.account_not_found)
                    }
                } catch (e: NetworkError) {
                    buttonNext?.showProgressIndicator(false)
                    NetworkErrorHandler.showToast(e)
                    LogUtil.e { "Error in getting email instructions account recovery." }
                }
            }
        } else {    // Contact your teacher for help
            buttonNext?.showProgressIndicator(false)
            // isAdded keeps the dialog from being shown by a fragment that is no longer attached
            // to an activity.
            if (isAdded) {
                BaseAlertDialogFactory.showOkDialog(
                    activity,
                    R.string.no_email_on_account,
                    R.string.ask_teacher_to_reset_message
                )
            }
        }
    }

    // Also resets the country views, so typing after the tip appears hides it and shows Next
    // again.
    private fun setFieldValidStatus(bool: Boolean) {
        isUsernameOrEmailValid = bool
        buttonNext?.isEnabled = bool

        setViewsRelatedToEgyptianUsers(false, true)
    }

    private fun setViewsRelatedToEgyptianUsers(isVisible: Boolean, isNextButtonVisible: Boolean) {
        isShowingEgyptSignInTip = isVisible
        isEgyptUserOnbEnabled = isNextButtonVisible

        tvEgyptSignInTip?.isVisible = isVisible

        buttonNext?.isVisible = isNextButtonVisible
    }

    // Compares the candidate with the first configured routing environment; a null candidate, from
    // an empty lookup result, never equals a non-null first entry.
    private fun isDotComDomain(sortedEnvArray: String?): Boolean {
        return AppSettings.current.routingEnvArray[0] == sortedEnvArray
    }

    /**
     * Whether the device country is Egypt.
     */
    private fun isEgyptUser(): Boolean {
        // Case-insensitive, so a lowercase country code also matches.
        return "EG".equals(DeviceUtil.getCountry(), ignoreCase = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The defaults match the field initializers, so a bundle missing a key gives the same
        // state as a fresh start.
        savedInstanceState?.let {
            isUsernameOrEmailValid = it.getBoolean(KEY_VALID, false)
            isEgyptUserOnbEnabled = it.getBoolean(KEY_EGYPT_ONB_ENABLED, true)
            isShowingEgyptSignInTip = it.getBoolean(KEY_SHOWING_EGYPT_SIGN_IN_TIP, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_VALID, isUsernameOrEmailValid)
        outState.putBoolean(KEY_EGYPT_ONB_ENABLED, isEgyptUserOnbEnabled)
        outState.putBoolean(KEY_SHOWING_EGYPT_SIGN_IN_TIP, isShowingEgyptSignInTip)
        super.onSaveInstanceState(outState)
    }

    // Host contract; the onLoadWebView used by the tip link comes from GoPrivacyPolicyListener,
    // since this interface declares only the two methods below.
    interface AccountRecoveryConfirmedListener :
        GoPrivacyPolicyListener {
        fun onAccountRecoveryConfirmed()
        fun onAccountRecoverySelection(accountRecovery: AccountRecovery?)
    }

    companion object {
        private const val EDMODO_ORG = "edmodo.org"
        /**
         * Bundle keys for the three saved flags; renaming one makes onCreate fall back to its
         * default for state saved under the old name.
         */
        private const val KEY_VALID = "valid"
        private const val KEY_EGYPT_ONB_ENABLED = "egypt_onb_enabled"
        private const val KEY_SHOWING_EGYPT_SIGN_IN_TIP = "showing_egypt_sign_in_tip"
    }
}
