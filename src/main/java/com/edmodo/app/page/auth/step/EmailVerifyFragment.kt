/*
 * Runs the email-verification step of registration, for either the user's own email or a parent
 * email, chosen by the "verified_parent_email" argument. A single currentState integer decides
 * which views are shown. setEmailViewByState switches between editing the address, waiting for
 * verification and showing a failure tip, and that state survives recreation through the saved
 * bundle. On resume the fragment asks OneAPI for the current user and either reports success to
 * the host's EmailVerifyListener or shows the waiting view; the Next button repeats that check.
 * Editing the address first checks whether it is taken, then updates the user and returns to
 * waiting.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.fragment
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.track.TrackNewRegistration
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.KeyboardStateObserver
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.ui.util.UiUtil
import com.edmodo.app.util.fadeIn
import com.edmodo.app.util.fadeOut
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.setTextColorResource
import com.edmodo.library.core.kotlin.withIO

class EmailVerifyFragment : BaseFragment(),
    OnKeyDownListener,
    KeyboardStateObserver.OnKeyboardShowListener,
    KeyboardStateObserver.OnKeyboardHideListener {
    companion object {
        /**
         * Bundle key shared by newInstance, onCreate and onSaveInstanceState, so a restored
         * fragment reads back the last state instead of the initial one.
         */
        private const val CURRENT_STATE = "current_state"

        /**
         * 初始状态：展示当前的邮箱地址
         */
        private const val STATE_INIT = 1

        /**
         * 修改状态：可以编辑邮箱地址
         */
        private const val STATE_MODIFYING = 2

        /**
         * 已修改，校验中：可以 NEXT, 引导邮箱校验
         */
        private const val STATE_VERIFYING = 3

        /**
         * 校验失败
         */
        private const val STATE_VERIFIED_FAILED = 5

        /**
         * Layout ids passed to ViewStateManager and to its show calls, which switch between the
         * loading indicator and the normal content.
         */
        private val LOADING = R.id.loadingIndicator
        private val NORMAL = R.id.normalView

        /**
         * Always starts in STATE_INIT; the boolean picks which address (own or parent) the whole
         * screen works on.
         */
        @JvmStatic
        fun newInstance(verifiedParentEmail: Boolean): EmailVerifyFragment {
            val fragment = EmailVerifyFragment()
            fragment.arguments =
                Bundle().apply {
                    putInt(CURRENT_STATE, STATE_INIT)
                    putBoolean("verified_parent_email", verifiedParentEmail)
                }
            return fragment
        }
    }

    /**
     * Drives onResume: only STATE_INIT runs the first getMe check, and any other value re-fetches
     * the status without a progress indicator.
     */
    private var currentState: Int = STATE_INIT
    /**
     * Stays null when the host does not implement the interface, in which case every success and
     * logout callback is silently skipped.
     */
    private var listener: EmailVerifyListener? = null
    internal var isVerifiedParentEmail = false
    /**
     * Re-read from Session on every access and never null, so text built after an update shows
     * whatever Session holds at that moment; an empty result sends onResume straight to the edit
     * view.
     */
    internal val email: String
        get() =
            if (isVerifiedParentEmail) {
                Session.getCurrentUserParentEmail().orEmpty()
            } else {
                Session.getCurrentUserEmail().orEmpty()
            }
    /**
     * A getter rather than a stored value, so each subtitle rebuild bolds the current address, not
     * the one from first creation.
     */
    private val emailSpan get() = LinkifiedText(email, R.color.black, bold = true, onClickListener = null)
    /**
     * Built once; tapping the "here" link inside the subtitle opens the edit state.
     */
    private val hereSpan: LinkifiedRule by lazy {
        LinkifiedText(
            getString(R.string.here),
            onClickListener = View.OnClickListener {
                setEmailViewByState(STATE_MODIFYING)
            },
        )
    }
    internal lateinit var viewStateManager: ViewStateManager
    private val keyboardStateObserver: KeyboardStateObserver by lazy {
        KeyboardStateObserver.getKeyboardStateObserver(activity)
    }
    /**
     * Bottom padding of 80 dp, converted to pixels, that keeps room for the Next button;
     * onKeyboardHide restores it after onKeyboardShow has removed it.
     */
    private val paddingBottom: Int by lazy {
        UiUtil.convertDpToPx(
            context,
            80,
        )
    }
    private var validator: UserRegValidator? = null

    /**
     * Takes the host activity as the listener only if it implements EmailVerifyListener; otherwise
     * the mismatch is logged instead of thrown, and the screen still works without callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EmailVerifyListener) {
            listener = context
        } else {
            ExceptionLogUtil.log(
                IllegalArgumentException(
                    "$context should implement the EmailVerifyListener",
                ),
            )
        }
    }

    /**
     * savedInstanceState wins over arguments, so after recreation the fragment resumes in its
     * saved state rather than STATE_INIT. The start-verification event is tracked only on first
     * creation, not on restore.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = savedInstanceState ?: arguments
        if (bundle != null) {
            currentState = bundle.getInt(CURRENT_STATE)
            isVerifiedParentEmail = bundle.getBoolean("verified_parent_email", false)
        }
        if (savedInstanceState == null) {
            launchUI {
                TrackNewRegistration.TeacherStartEmailVerification().send("email_verification")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_email_verify

    /**
     * Goes through requireView, so it only works while the fragment's view exists.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Must be created before onResume, which calls viewStateManager.show on the initial path.
        viewStateManager = ViewStateManager(this, LOADING, NORMAL)
        if (isVerifiedParentEmail) {
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.parent_permission_required)
            findViewById<TextView>(R.id.tvErrorTip).text = getString(R.string.parent_email_incorrect_tips)
            // The template gets the address and the word "here", and the two spans then style the
            // address and make "here" clickable.
            findViewById<TextView>(R.id.tvSubtitle).text =
                LinkUtil.linkifyString(
                    getString(
                        R.string.edit_parent_email_tips_template,
                        email,
                        getString(R.string.here),
                    ),
                    *arrayOf(emailSpan, hereSpan),
                )

            findViewById<ProgressTextButton>(R.id.btnNext).setText(R.string.parent_has_confirmed_account)
        } else {
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.check_your_email_to_verify)
            findViewById<TextView>(R.id.tvErrorTip).text = getString(R.string.not_verified_email_error_tips)
            findViewById<TextView>(R.id.tvSubtitle).text =
                LinkUtil.linkifyString(
                    getString(
                        R.string.do_not_verified_email_tips_template,
                        email,
                        getString(R.string.here),
                    ),
                    *arrayOf(emailSpan, hereSpan),
                )

            findViewById<ProgressTextButton>(R.id.btnNext).setText(R.string.next)
        }
        findViewById<TextView>(R.id.tvTitle).text =
            getString(
                if (isVerifiedParentEmail) {
                    R.string.parent_permission_required
                } else {
                    R.string.check_your_email_to_verify
                },
            )

        val resendEmail =
            getString(
                if (isVerifiedParentEmail) {
                    R.string.resend_parent_email
                } else {
                    R.string.resend_email
                },
            )

        val contactSupport = getString(R.string.contact_support_lowercase)

        // Builds the "did not receive" line with two tappable parts: one resends the verification
        // link to the current address, the other opens the help center in a web view.
        findViewById<TextView>(R.id.tvResendEmail).text =
            LinkUtil.linkifyString(
                getString(
                    R.string.did_not_receive_email_tips,
                    resendEmail,
                    contactSupport,
                ),
                *arrayOf(
                    LinkifiedText(
                        resendEmail,
                        onClickListener = AntiShakeClickListener(2000L) {
                            TrackNewRegistration.TeacherResendEmail()
                                .send("email_verification")
                            sendEmailVerificationLink()
                        },
                    ),
                    LinkifiedText(
                        contactSupport,
                        onClickListener = AntiShakeClickListener(2000L) {
                            ActivityUtil.startActivity(
                                fragment,
                                EdmodoWebViewActivity.createIntent(
                                    getString(R.string.edmodo_helper_center),
                                    AppSettings.current.getHelpCenterPath(),
                                    null,
                                ),
                            )
                        },
                    ),
                ),
            )

        // Without LinkMovementMethod the clickable spans in this text would never receive taps.
        findViewById<TextView>(R.id.tvResendEmail).movementMethod = LinkMovementMethod.getInstance()

        // When Session already reports the email as verified, success is reported at once without
        // a network call; otherwise the status is fetched again with the button's progress
        // indicator showing.
        findViewById<ProgressTextButton>(R.id.btnNext).setOnClickListener(2000L) {
            if (!Session.isCurrentUserEmailVerified()) {
                fetchEmailVerificationStatus(true)
            } else {
                listener?.onEmailVerifiedSuccessfully()
            }
        }
        // Cancelling an edit goes back to the waiting view and does not save the typed address.
        findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener(2000L) {
            TrackNewRegistration.TeacherCancelEditEmail().send("email_verification")
            setEmailViewByState(STATE_VERIFYING)
        }

        // The resend button and the keyboard's Done action both submit the typed address through
        // modifiedEmail.
        findViewById<ProgressTextButton>(R.id.btnResendEmail).setOnClickListener(2000L) {
            modifiedEmail(findViewById<AppCompatEditText>(R.id.etEmail)?.text)
        }
        findViewById<AppCompatEditText>(R.id.etEmail).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                modifiedEmail(findViewById<AppCompatEditText>(R.id.etEmail)?.text)
                // Returning true consumes Done so the editor takes no further action; any other
                // IME action falls through to the default handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<TextView>(R.id.tvAnotherAccount).setOnClickListener(2000L) {
            listener?.onLogoutClick()
        }

        // The validator is given only the email field, with every other field null; it receives
        // status code 69 when the address is taken, and its state is saved in onSaveInstanceState.
        validator =
            UserRegValidator(this, null,
                null,
                null,
                null,
                findViewById<AppCompatEditText>(R.id.etEmail)).apply {
                onRestoreInstanceState(null)
            }
    }

    /**
     * Saves the state and the parent flag under the same keys onCreate reads, so both survive
     * process death or rotation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(CURRENT_STATE, currentState)
        outState.putBoolean("verified_parent_email", isVerifiedParentEmail)
        validator?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity<*>)?.apply {
            setToolbarIcon(R.drawable.ic_edmodo_logo)
        }
        // Registered here and unregistered in onPause, so keyboard callbacks only arrive while the
        // fragment is resumed.
        keyboardStateObserver.registerOnKeyboardVisibilityChangedListener(this, this)
        if (currentState == STATE_INIT) {
            // The loading view covers the first check; every branch below ends in showNormalView,
            // either directly or in the finally block.
            viewStateManager.show(LOADING)
            // With no address on record there is nothing to verify, so the user goes straight to
            // editing.
            if (email.isEmpty()) {
                setEmailViewByState(STATE_MODIFYING)
                showNormalView()
            } else {
                launchUI {
                    try {
                        val user = withIO { OneAPI.getService().getMe() }
                        // Which flag counts depends on the mode: isParentEmailVerified for a
                        // parent email, isEmailVerified otherwise. A null user or an unverified
                        // one leads to the waiting view.
                        if (isVerifiedParentEmail && user != null && user.isParentEmailVerified) {
                            listener?.onEmailVerifiedSuccessfully()
                        } else if (!isVerifiedParentEmail && user != null && user.isEmailVerified) {
                            // The completion event is sent only for teachers and only in the
                            // own-email path.
                            if (Session.isTeacher()) {
                                TrackNewRegistration.TeacherCompleteVerification().send("email_verification")
                            }
                            listener?.onEmailVerifiedSuccessfully()
                        } else {
                            setEmailViewByState(STATE_VERIFYING)
                        }
                    } catch (e: NetworkError) {
                        // Only NetworkError is caught here; it shows the waiting view so the user
                        // can retry with Next.
                        setEmailViewByState(STATE_VERIFYING)
                    } finally {
                        showNormalView()
                    }
                }
            }
        } else {
            fetchEmailVerificationStatus(false)
        }
    }

    override fun onPause() {
        keyboardStateObserver.unregisterOnKeyboardVisibilityChangedListener()
        super.onPause()
    }

    override fun getTitle(): CharSequence = ""

    /**
     * Hides the Next button while the keyboard is up and drops the scroll padding reserved for it.
     * The check on VISIBLE keeps repeated keyboard events from animating twice.
     */
    override fun onKeyboardShow() {
        findViewById<ProgressTextButton>(R.id.btnNext)?.let {
            if (it.visibility == View.VISIBLE) {
                findViewById<NestedScrollView>(R.id.nsvContainer).setPadding(0, 0, 0, 0)
                it.fadeOut(animDuration = 150)
            }
        }
    }

    override fun onKeyboardHide() {
        findViewById<ProgressTextButton>(R.id.btnNext)?.let {
            // Acts only when the button is GONE, so it restores the padding and fades the button
            // back in only after onKeyboardShow has hidden it.
            if (it.visibility == View.GONE) {
                findViewById<NestedScrollView>(R.id.nsvContainer).setPadding(0, 0, 0, paddingBottom)
                it.fadeIn(animDuration = 150)
            }
        }
    }

    /**
     * Checks the address on the server before changing it. A null editable is sent as an empty
     * string. A network failure counts as "not taken", so the update still runs and
     * doModifiedEmail catches a duplicate from its own error.
     */
    private fun modifiedEmail(newEmail: Editable?) {
        launchUI {
            val userExist =
                try {
                    val result =
                        withIO {
                            OneAPI.getService().verifyEmail(
                                newEmail ?.toString() ?: "",
                                isVerifiedParentEmail,
                            )
                        }
                    // Counts the address as taken only when the returned error text contains
                    // "exists"; a missing error or check result gives false.
                    result.error?.check()?.contains("exists") == true
                } catch (e: NetworkError) {
                    false
                }
            if (userExist) {
                // 69: the email is already in use
                validator?.setFieldValidStatus(69)
            } else {
                doModifiedEmail(newEmail)
            }
        }
    }

    /**
     * The update writes either parentEmail or email, never both, according to the mode. On success
     * it stops the resend button's progress, confirms with a toast naming the new address and
     * returns to the waiting view. On failure it stops the progress and then either flags the
     * field or shows a generic toast.
     */
    internal fun doModifiedEmail(newEmail: Editable?) {
        DeviceUtil.hideVirtualKeyboard(activity, findViewById<AppCompatEditText>(R.id.etEmail))
        launchUI {
            try {
                withIO {
                    if (isVerifiedParentEmail) {
                        OneAPI.getService().updateUserInfo(
                            parentEmail = newEmail?.toString(),
                        )
                    } else {
                        OneAPI.getService().updateUserInfo(
                            email = newEmail?.toString(),
                        )
                    }
                }
                findViewById<ProgressTextButton>(R.id.btnResendEmail)?.showProgressIndicator(false)
                TrackNewRegistration.TeacherResendEmail().send("email_verification")
                ToastUtil.showShort(getString(R.string.verification_email_has_been_sent, newEmail?.toString()))
                setEmailViewByState(STATE_VERIFYING)
            } catch (e: NetworkError) {
                findViewById<ProgressTextButton>(R.id.btnResendEmail)?.showProgressIndicator(false)
                // The same "exists" test as in modifiedEmail, applied here to the error that comes
                // back from the update itself.
                if (NetworkErrorUtil.getErrors(e)?.contains("exists") == true) {
                    // 69: the email is already in use
                    validator?.setFieldValidStatus(69)
                } else {
                    NetworkErrorHandler.showToast(e)
                }
            }
        }
    }

    /**
     * Switches to the waiting view first, then sends the link. The address is captured before
     * launching, so the toast names the address the link was sent to even if Session changes
     * meanwhile.
     */
    private fun sendEmailVerificationLink() {
        setEmailViewByState(STATE_VERIFYING)
        val targetEmail = email
        launchUI {
            try {
                withIO { OneAPI.getService().sendVerificationEmail(targetEmail) }
                ToastUtil.showShort(getString(R.string.verification_email_has_been_sent, targetEmail))
            } catch (e: NetworkError) {
                ToastUtil.showShort(R.string.failed_to_send_email)
            } finally {
                // Runs whether the send succeeds or fails, so the normal content is shown after
                // either toast.
                viewStateManager.show(NORMAL)
            }
        }
    }

    /**
     * isShowProgress is true from the Next button and false from onResume. The button is enabled
     * again after the call unless the user is editing. A null user counts as unverified and leads
     * to the failure tip.
     */
    private fun fetchEmailVerificationStatus(isShowProgress: Boolean) {
        launchUI {
            try {
                findViewById<ProgressTextButton>(R.id.btnNext).run {
                    showProgressIndicator(isShowProgress)
                    val user = withIO { OneAPI.getService().getMe() }
                    setEnabled(currentState != STATE_MODIFYING)
                    if (isVerifiedParentEmail && user?.isParentEmailVerified == true) {
                        listener?.onEmailVerifiedSuccessfully()
                    } else if (!isVerifiedParentEmail && user?.isEmailVerified == true) {
                        if (Session.isTeacher()) {
                            TrackNewRegistration.TeacherCompleteVerification().send("email_verification")
                        }
                        listener?.onEmailVerifiedSuccessfully()
                    } else {
                        setEmailViewByState(STATE_VERIFIED_FAILED)
                    }
                }
            } catch (e: NetworkError) {
                findViewById<ProgressTextButton>(R.id.btnNext).run {
                    setEnabled(currentState != STATE_MODIFYING)
                    setEmailViewByState(STATE_VERIFIED_FAILED)
                }
            } finally {
                // Clears the indicator on every path, including success and network failure.
                findViewById<ProgressTextButton>(R.id.btnNext).showProgressIndicator(false)
            }
        }
    }

    /**
     * Stores the state before touching any view, so a later onSaveInstanceState or onResume sees
     * it, and always hides the keyboard. STATE_INIT only hides the error tip.
     */
    internal fun setEmailViewByState(state: Int) {
        currentState = state
        DeviceUtil.hideVirtualKeyboard(activity)
        // The failure state only reveals the error tip and returns early, leaving the subtitle,
        // the edit area and the button exactly as the previous state left them.
        if (state == STATE_VERIFIED_FAILED) {
            findViewById<TextView>(R.id.tvErrorTip).visibility = View.VISIBLE
            return
        } else {
            findViewById<TextView>(R.id.tvErrorTip).visibility = View.GONE
        }
        // Editing shows the subtitle as plain gray text without the clickable spans, pre-fills the
        // field with the current address and disables Next until the edit is done or cancelled.
        if (state == STATE_MODIFYING) {
            findViewById<TextView>(R.id.tvSubtitle).run {
                text =
                    if (isVerifiedParentEmail) {
                        getString(
                            R.string.edit_parent_email_tips_template,
                            email,
                            getString(R.string.here),
                        )
                    } else {
                        getString(
                            R.string.do_not_verified_email_tips_template,
                            email,
                            getString(R.string.here),
                        )
                    }
                setTextColorResource(R.color.gray11)
            }
            findViewById<AppCompatEditText>(R.id.etEmail).setText(email)
            findViewById<ConstraintLayout>(R.id.clEditEmail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvResendEmail).visibility = View.GONE
            findViewById<ProgressTextButton>(R.id.btnNext).isEnabled = false
        } else if (state == STATE_VERIFYING) {
            findViewById<ProgressTextButton>(R.id.btnNext).isEnabled = true
            findViewById<TextView>(R.id.tvSubtitle).run {
                text =
                    if (isVerifiedParentEmail) {
                        LinkUtil.linkifyString(
                            getString(
                                R.string.edit_parent_email_tips_template,
                                email,
                                getString(R.string.here),
                            ),
                            *arrayOf(emailSpan, hereSpan),
                        )
                    } else {
                        LinkUtil.linkifyString(
                            getString(
                                R.string.do_not_verified_email_tips_template,
                                email,
                                getString(R.string.here),
                            ),
                            *arrayOf(emailSpan, hereSpan),
                        )
                    }
                setTextColorResource(R.color.black)
                movementMethod = LinkMovementMethod.getInstance()
            }
            // INVISIBLE rather than GONE, so the edit area keeps its space in the layout while
            // hidden.
            findViewById<ConstraintLayout>(R.id.clEditEmail).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvResendEmail).visibility = View.VISIBLE
        }
    }

    /**
     * Back while editing leaves the edit view and consumes the key. Any other key clears the
     * field's error and returns false, so the host handles it as usual.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentState == STATE_MODIFYING) {
            setEmailViewByState(STATE_VERIFYING)
            return true
        }
        findViewById<AppCompatEditText>(R.id.etEmail)?.setError(null)
        return false
    }

    /**
     * Implemented by the host activity, which decides what happens after verification succeeds or
     * when the user switches to another account.
     */
    interface EmailVerifyListener {
        fun onEmailVerifiedSuccessfully()

        fun onLogoutClick()
    }
}
