/*
 * Runs phone-number verification for either the user's main phone or the parent phone, chosen by a
 * boolean fragment argument. On view creation it loads the number from OneAPI into Session through
 * fetchPhoneNumber, then checkPhoneNumberState reads Session back: a verified number is reported
 * to the host listener, an unverified one is shown and, for the main phone only, a code is
 * requested. Sending a main-phone code returns a payload that is cached per number in a Bundle,
 * which is kept across recreation, and verifyCode needs that payload. After a successful verify
 * the number is fetched again so the verified flag comes from the server. Keyboard callbacks hide
 * the Next button while the soft keyboard is up.
 */
package com.edmodo.app.page.auth.step

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.page.auth.ChangePhoneNumberActivity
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
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.google.android.material.textfield.TextInputLayout

/**
 * Verify phone page, [isVerifiedParentPhone] bundle param control the verifying logic is for "parent phone" or "main phone".
 * True means for "parent phone".
 */
class PhoneVerifyFragment : BaseFragment(), KeyboardStateObserver.OnKeyboardShowListener,
    KeyboardStateObserver.OnKeyboardHideListener,
    UserRegValidator.OnFieldStatusChangedCallback,
    UserRegValidator.OnFieldChangedWatcher {

    /**
     * Implemented by the host context; checkPhoneNumberState calls it once Session reports the
     * number in the current mode as verified, passing the mode back.
     */
    interface PhoneVerifyListener {
        fun onPhoneVerifiedSuccessfully(isVerifiedParentPhone: Boolean)
    }

    /**
     * Assigned in onAttach only when the host implements PhoneVerifyListener; otherwise it stays
     * null and the success call through ?. does nothing.
     */
    private var listener: PhoneVerifyListener? = null
    /**
     * Filled in onCreate from the "verified_parent_phone" argument; every branch between
     * parent-phone and main-phone handling reads this flag.
     */
    private var isVerifiedParentPhone: Boolean = false

    /**
     * Built in onViewCreated; until then the ?. calls are skipped and `areFieldsFilled() == true`
     * checks evaluate to false, leaving Next disabled.
     */
    private var validator: UserRegValidator? = null
    /**
     * Maps a phone number string to the payload returned when a code was sent to it; created in
     * onCreate, before any method that reads or saves it.
     */
    private lateinit var verifyCodePayloadCache: Bundle

    private val hereSpan: LinkifiedRule
    by lazy {
        // Lazy because getString needs an attached context; 2000L is the window passed to
        // AntiShakeClickListener to drop repeated taps.
        LinkifiedText(getString(R.string.here), AntiShakeClickListener(2000L) { changePhoneNumber() })
    }

    private val resendSpan: LinkifiedRule
    by lazy {
        LinkifiedText(getString(R.string.verify_phone_resend_code),
            AntiShakeClickListener(2000L) {
                // The number is read from Session at click time, so a resend after a phone change
                // goes to the new number; a null or empty number sends nothing.
                val number = getCurrentPhoneNumber()
                if (!number.isNullOrEmpty()) {
                    requestSendVerifyCode(number)
                }
            })
    }

    /**
     * Obtained from the activity on first use, which is the registration in onResume.
     */
    private val keyboardStateObserver: KeyboardStateObserver by lazy {
        KeyboardStateObserver.getKeyboardStateObserver(activity)
    }

    /**
     * 80dp in pixels, put back as the scroll view's bottom padding when the keyboard hides and
     * Next reappears.
     */
    private val paddingBottom: Int by lazy {
        UiUtil.convertDpToPx(context, 80)
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_phone_verify

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener is only logged, not rejected, so the
        // fragment still works without success callbacks.
        if (context is PhoneVerifyListener) {
            listener = context
        } else {
            ExceptionLogUtil.log(IllegalArgumentException("$context should implement the PhoneVerifyListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring the cache lets a main-phone verify succeed after recreation; with an empty
        // cache verifyCode would find no payload and return without a request.
        verifyCodePayloadCache = savedInstanceState?.getBundle(VERIFY_CODE_PAYLOAD_CACHE) ?: Bundle()
        // Missing arguments become an empty Bundle, so the flag defaults to false and the main
        // phone is verified.
        isVerifiedParentPhone = arguments.orEmpty().getBoolean("verified_parent_phone")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading view stays up until refreshPhoneNumber or an error path calls
        // showNormalView.
        showLoadingView()
        // Only the "here" text inside the message is made clickable, and the LinkMovementMethod
        // set next is what lets that span receive taps.
        requireView().findViewById<TextView>(R.id.tvChangePhone).text = LinkUtil.linkifyString(getString(R.string.verify_phone_change_phone, getString(R.string.here)), hereSpan)
        requireView().findViewById<TextView>(R.id.tvChangePhone).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tvResendCode).text = LinkUtil.linkifyString(getString(R.string.did_not_receive_phone_verify_number_tips, getString(R.string.verify_phone_resend_code)), resendSpan)
        requireView().findViewById<TextView>(R.id.tvResendCode).movementMethod = LinkMovementMethod.getInstance()
        if (isVerifiedParentPhone) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.parent_permission_required)
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.verify_your_phone_number)
        }
        // The keyboard Done action runs the same verifyCode as the Next button and returns true to
        // consume the event; other actions are passed on.
        requireView().findViewById<AppCompatEditText>(R.id.etVerifyCode).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyCode()
                true
            } else {
                false
            }
        }
        // The Next button uses the same 2000ms debounce as the link spans.
        requireView().findViewById<ProgressTextButton>(R.id.btnNext).setOnClickListener(2000L) { verifyCode() }


        // The verify-code EditText is the only field given to the validator, so areFieldsFilled
        // depends on that input alone.
        validator = UserRegValidator(this, null, null, null, null, null, null, null, null, null, null, null,
            requireView().findViewById(R.id.etVerifyCode), 3)
        validator?.onRestoreInstanceState(savedInstanceState)
        validator?.onFieldChangedWatcher = this
        validator?.statusChangedCallback = this

        // Sets the initial enabled state, since onAllFieldChanged only runs once the field
        // changes.
        requireView().findViewById<ProgressTextButton>(R.id.btnNext).isEnabled = validator?.areFieldsFilled() == true

        // Starts the load chain without a wait indicator, because the loading view is already
        // visible.
        fetchPhoneNumber()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the same key onCreate reads, so payloads from codes already sent outlive
        // process or configuration recreation.
        outState.putBundle(VERIFY_CODE_PAYLOAD_CACHE, verifyCodePayloadCache)
        validator?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun getTitle(): CharSequence = ""

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        // Registered in onResume and removed in onPause, so keyboard callbacks only arrive while
        // the fragment is resumed.
        keyboardStateObserver.registerOnKeyboardVisibilityChangedListener(this, this)
    }

    override fun onPause() {
        keyboardStateObserver.unregisterOnKeyboardVisibilityChangedListener()
        super.onPause()
    }

    override fun onVerifyCodeChanged(content: CharSequence?) {
        // Typed code is shown bold and the empty hint state normal.
        if (content.isNullOrEmpty()) {
            requireView().findViewById<AppCompatEditText>(R.id.etVerifyCode).setTypeface(null, Typeface.NORMAL)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.etVerifyCode).setTypeface(null, Typeface.BOLD)
        }
    }

    /**
     * Each field change re-evaluates Next and clears any server error shown by the last failed
     * verifyCode.
     */
    override fun onAllFieldChanged() {
        requireView().findViewById<ProgressTextButton>(R.id.btnNext).isEnabled = validator?.areFieldsFilled() == true
        requireView().findViewById<TextInputLayout>(R.id.tilVerifyCode).error = null
    }

    override fun onFieldStatusChanged(editText: EditText?, isValid: Boolean, changeLayoutVisible: Boolean, changeLayoutMessageRes: Int) {
        if (editText == null) {
            return
        }
        // A message is shown only when the validator asks for it and gives a nonzero string
        // resource; otherwise the previous error is cleared.
        editText.error = if (changeLayoutVisible && (changeLayoutMessageRes != 0)) {
            Edmodo.getStringById(changeLayoutMessageRes)
        } else {
            null
        }
        editText.setTextColor(Edmodo.getColorById(if (isValid) R.color.black else R.color.core_red))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code.PROFILE_CHANGE_PHONE_NUMBER is the request code passed in changePhoneNumber; both places must use the same
        // value.
        if (requestCode == Code.PROFILE_CHANGE_PHONE_NUMBER) {
            // Only a successful return from the change-phone screen reloads; Session is re-read
            // without a network fetch, and an empty number then just leaves the screen as is.
            if (resultCode == Activity.RESULT_OK) {
                checkPhoneNumberState(errorOnNull = false, fetchOnNull = false)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Callers pass (true, false) after a fetch and (false, false) after a phone change; an empty
     * number either shows a general error toast or, when fetchOnNull is set, triggers another
     * fetch.
     */
    private fun checkPhoneNumberState(errorOnNull: Boolean = true, fetchOnNull: Boolean = false) {
        launchUI {
            // Session is read on the IO dispatcher and the result handled back on the UI
            // coroutine.
            val number = withIO { getCurrentPhoneNumber() }
            if (number.isNullOrEmpty()) {
                if (errorOnNull) {
                    ToastUtil.showShort(R.string.error_general)
                    showNormalView()
                    return@launchUI
                }
                if (fetchOnNull) {
                    fetchPhoneNumber()
                }
                return@launchUI
            }
            val isVerified = withIO {
                if (isVerifiedParentPhone) {
                    Session.isCurrentUserParentPhoneVerified()
                } else {
                    Session.getCurrentUserPrimaryPhoneNumberVerified()
                }
            }
            if (isVerified) {
                listener?.onPhoneVerifiedSuccessfully(isVerifiedParentPhone)
                return@launchUI
            } else {
                // An unverified number clears any stale code so the user starts a fresh entry for
                // the shown number.
                requireView().findViewById<AppCompatEditText>(R.id.etVerifyCode).setText("")
                refreshPhoneNumber(number)
                // Only the main phone auto-sends a code, and only once per number: if the cache
                // already holds a payload for, say, a restored number, no new message is
                // requested; a newly changed number has no entry, so a code is sent.
                if (!isVerifiedParentPhone) {
                    val payload: String? = verifyCodePayloadCache.getString(number)
                    if (payload.isNullOrEmpty()) {
                        requestSendVerifyCode(number)
                    }
                }
            }
        }
    }

    private fun getCurrentPhoneNumber(): String? {
        // The mode decides which Session number every caller works with.
        return if (isVerifiedParentPhone) Session.getCurrentUserParentPhoneNumber() else Session.getCurrentUserPrimaryPhoneNumber()
    }

    private fun refreshPhoneNumber(number: String) {
        val text = requireView().findViewById<TextView>(R.id.tvSubtitle)
        val messageRes = if (isVerifiedParentPhone) {
            R.string.verify_parent_phone_tips_template
        } else {
            R.string.verify_phone_tips_template
        }
        // The number inside the tip template is styled through LinkifiedText, and showNormalView
        // then replaces the loading view.
        text.text = LinkUtil.linkifyString(getString(messageRes, number), LinkifiedText(number, R.color.black, true, null))
        showNormalView()
    }

    /**
     * True only when called after a successful verify, where the wait indicator is shown here and
     * hidden in finally.
     */
    private fun fetchPhoneNumber(showLoading: Boolean = false) {
        if (showLoading) {
            showWaitIndicator()
        }
        launchUI {
            try {
                if (isVerifiedParentPhone) {
                    val phone = withIO { OneAPI.service.getParentPhoneByUserId() }
                    Session.setCurrentUserParentPhone(phone)
                } else {
                    val phones = withIO { OneAPI.service.getUserMobileNumbers() }
                    // The main phone is the first non-null entry flagged primary; with none, null
                    // is stored and the following check shows a general error.
                    val mainPhone = phones.orEmpty().firstOrNull { it?.isPrimary == true }
                    Session.setCurrentUserPrimaryMobileNumbers(mainPhone)
                }
                // Reads the number just stored in Session and decides between reporting success
                // and showing the code entry.
                checkPhoneNumberState(errorOnNull = true, fetchOnNull = false)
            } catch (e: NetworkError) {
                NetworkErrorHandler.showToast(e)
                showNormalView()
            } finally {
                if (showLoading) {
                    hideWaitIndicator()
                }
            }
        }
    }

    private fun requestSendVerifyCode(numberStr: String) {
        launchUI {
            try {
                // Shown inside try so the finally block hides it on every path.
                showWaitIndicator()
                if (isVerifiedParentPhone) {
                    withIO { OneAPI.service.sendParentPhoneVerifyCode() }
                } else {
                    val response = withIO { OneAPI.service.sendVerificationPhone(numberStr) }
                    // Cache the payload for this number, it is needed to verify the code
                    verifyCodePayloadCache.putString(numberStr, response?.codeVerification?.payload)
                }
                ToastUtil.showShort(getString(R.string.verify_phone_tips_template, numberStr))
            } catch (e: NetworkError) {
                val errorBody = (e as? ServerNetworkError)?.body
                // Matched by substring against the server's error body text, so any change in that
                // wording falls through to the generic failure toast.
                if (errorBody != null && errorBody.contains("made too many attempts. Please try again in 24 hours.")) {
                    ToastUtil.showShort(R.string.verify_phone_send_code_too_many)
                } else {
                    ToastUtil.showShort(R.string.verify_phone_send_code_fail)
                }
            } finally {
                hideWaitIndicator()
            }
        }
    }

    private fun verifyCode() {
        // Nothing happens until the validator reports the code field filled.
        if (validator?.areFieldsFilled() != true) {
            return
        }

        DeviceUtil.hideVirtualKeyboard(activity)
        requireView().findViewById<ProgressTextButton>(R.id.btnNext).showProgressIndicator(true)
        showWaitIndicator()
        launchUI {
            // The number is read before try, so it is the key used to look up the payload in the
            // cache.
            val phone = withIO { getCurrentPhoneNumber() }
            try {
                val code = requireView().findViewById<AppCompatEditText>(R.id.etVerifyCode).text.toString()
                if (isVerifiedParentPhone) {
                    withIO { OneAPI.service.verifyParentPhone(code = code) }
                } else {
                    val codePayload: String? = verifyCodePayloadCache.getString(phone)
                    // With no cached payload the progress states are reset and no request is made.
                    if (codePayload.isNullOrEmpty()) {
                        requireView().findViewById<ProgressTextButton>(R.id.btnNext).showProgressIndicator(false)
                        hideWaitIndicator()
                        return@launchUI
                    }
                    withIO { OneAPI.service.verifyPhoneCode(code.toLong(), codePayload) }
                }
                requireView().findViewById<ProgressTextButton>(R.id.btnNext).showProgressIndicator(false)
                // Re-fetching updates Session from the server, so checkPhoneNumberState sees the
                // verified flag and calls the listener.
                fetchPhoneNumber(showLoading = true)
            } catch (e: NetworkError) {
                hideWaitIndicator()
                requireView().findViewById<ProgressTextButton>(R.id.btnNext).showProgressIndicator(false)
                // The server's error string is mapped to a message under the code field, which
                // onAllFieldChanged clears on the next edit; unknown errors go to a toast.
                when (NetworkErrorUtil.getErrors(e)) {
                    "Invalid code" -> {
                        requireView().findViewById<TextInputLayout>(R.id.tilVerifyCode).error = getString(R.string.verify_phone_not_valid_code)
                    }
                    "Expired code" -> {
                        requireView().findViewById<TextInputLayout>(R.id.tilVerifyCode).error = getString(R.string.verify_phone_code_expired)
                    }
                    "Code attempt limit" -> {
                        requireView().findViewById<TextInputLayout>(R.id.tilVerifyCode).error = getString(R.string.verify_phone_code_times_limited)
                    }
                    "Daily rate limit" -> {
                        requireView().findViewById<TextInputLayout>(R.id.tilVerifyCode).error = getString(R.string.verify_phone_code_limited)
                    }
                    else -> {
                        NetworkErrorHandler.showToast(e)
                    }
                }
            }
        }
    }

    private fun changePhoneNumber() {
        val intent = ChangePhoneNumberActivity.createIntent(isVerifiedParentPhone)
        // The same request code is checked in onActivityResult to trigger the reload.
        ActivityUtil.startActivityForResult(this, intent, Code.PROFILE_CHANGE_PHONE_NUMBER)
    }

    override fun onKeyboardShow() {
        // Hides Next and drops the bottom padding while the keyboard is up; onKeyboardHide
        // reverses both only if the button was hidden, so repeated callbacks have no extra effect.
        if (requireView().findViewById<ProgressTextButton>(R.id.btnNext)?.visibility == View.VISIBLE) {
            requireView().findViewById<NestedScrollView>(R.id.nsvContainer).setPadding(0, 0, 0, 0)
            requireView().findViewById<ProgressTextButton>(R.id.btnNext)?.isVisible = false
        }
    }

    override fun onKeyboardHide() {
        if (requireView().findViewById<ProgressTextButton>(R.id.btnNext)?.isVisible == false) {
            requireView().findViewById<NestedScrollView>(R.id.nsvContainer).setPadding(0, 0, 0, paddingBottom)
            requireView().findViewById<ProgressTextButton>(R.id.btnNext)?.isVisible = true
        }
    }
    companion object {
        /**
         * Key of the payload cache inside the saved instance state.
         */
        private const val VERIFY_CODE_PAYLOAD_CACHE = "verify_code_payload_cache"

        @JvmStatic
        fun newInstance(verifyParentPhone: Boolean) = PhoneVerifyFragment().applyArguments {
            putBoolean("verified_parent_phone", verifyParentPhone)
        }
    }
}
