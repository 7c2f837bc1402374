/*
 * Shows a registration form for email, password, repeated password and optional school code, with
 * optional SSO buttons, and passes every outcome to the host activity through
 * TeacherInputListener. newInstance stores the SSO flag and country as arguments, onCreate reads
 * them back, and onViewCreated wires the views and builds the UserRegValidator. The Next button
 * and the IME Done action on the repeat-password field both run checkInputEmailLimit, which either
 * shows a login dialog or calls registerUser and then callback.signUp. The host reports the result
 * through onSignUpRequestSuccess or onSignUpRequestFailure. The callback, validator and country
 * fields are shared across these steps, and the validator only exists after onViewCreated.
 */
package com.edmodo.app.page.auth.step

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.SimpleDialogFragment
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.app.page.auth.login.OAuthUserData
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.track.TrackNewRegistration
import com.edmodo.app.track.TrackONB
import com.edmodo.app.util.Check
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.FirebaseRemoteConfigHelper
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.StringUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.app.widget.ViewTooltip
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.setOnClickListener

/**
 * AuthenticationCompletable lets the host report sign-up results back here, and
 * OnFieldChangedWatcher lets the validator call onAllFieldChanged.
 */
class TeacherInputFragment : NewEditTextFragment(), AuthenticationCompletable, UserRegValidator.OnFieldChangedWatcher {

    /**
     * The host activity must implement this; onLoadWebView, used by the policy links, comes from
     * GoPrivacyPolicyListener.
     */
    interface TeacherInputListener : GoPrivacyPolicyListener{
        fun onLoginWithGoogleButtonClick(userData: OAuthUserData)
        fun onLoginWithOffice365ButtonClick(userData: OAuthUserData)
        fun signUp(userData: OAuthUserData)
        fun onLoginButtonClick(defaultEmail: String?)
    }

    /**
     * Stays null if the host is not a TeacherInputListener; every use goes through ?., so taps are
     * then silently dropped.
     */
    private var callback: TeacherInputListener? = null
    /**
     * Defaults to true; it drives both the SSO container's visibility and getTopViewId.
     */
    private var isSSOEnabled: Boolean = true
    /**
     * Assigned only in onViewCreated, so onSaveInstanceState checks isInitialized, while
     * onSignUpRequestFailure and onAllFieldChanged assume the view has been created.
     */
    private lateinit var validator: UserRegValidator
    /**
     * Read from the "country_code" argument and copied into every OAuthUserData this fragment
     * builds.
     */
    private var country: Country? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is logged rather than thrown, so the fragment still runs with a null
            // callback.
            callback = context as TeacherInputListener
        } catch (e: Exception) {
            ExceptionLogUtil.log(ClassCastException("$context must implement the " + TeacherInputListener::class.java.simpleName))
        }

    }

    override fun getLayoutId(): Int = R.layout.signup_teacher_input_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falling back to an empty Bundle gives SSO on and a null country when the fragment is
        // created without arguments.
        val bundle = arguments ?: Bundle()
        isSSOEnabled = bundle.getBoolean("sso_enabled", true)
        country = bundle.getParcelable("country_code")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TrackONB.DisplayEmailRegistrationScreen().send()

        // Both buttons are looked up as nullable, so the ?. calls below do nothing if the layout
        // lacks them.
        val officeButton: TextView? = view.findViewById<TextView>(R.id.buttonWithMicrosoft)
        val googleButton: TextView? = view.findViewById<TextView>(R.id.buttonWithGoogle)
        val ssoContainer: View = view.findViewById<View>(R.id.llSsoContainer)
        ssoContainer.visibility = if (isSSOEnabled) View.VISIBLE else View.GONE

        officeButton?.visibility = View.VISIBLE
        officeButton?.text = getString(R.string.signup_with_microsoft)
        officeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.onLoginWithOffice365ButtonClick(OAuthUserData(userType = 1, country = country))
            }

        })
        googleButton?.text = getString(R.string.signup_with_google)
        googleButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.onLoginWithGoogleButtonClick(OAuthUserData(userType = 1, country = country))
            }

        })

        //user policy
        val TOS = getString(R.string.terms_of_service)
        val PP = getString(R.string.privacy_policy)
        // Passed as the interval to all three AntiShakeClickListeners and equal to the 2_000 given
        // to the click listeners below.
        val timeGap = 2000L
        // TOS and PP are inserted into this sentence, and linkifyString then attaches clicks to
        // those same substrings, so both must appear in the formatted text exactly as given.
        val policyStringWithLinks = getString(R.string.signing_up_terms_of_service_and_privacy_policy, TOS, PP)
        // web view index: 0 = terms of service, 1 = privacy policy
        requireView().findViewById<TextView>(R.id.textviewUserPolicy)
                .text = LinkUtil.linkifyString(policyStringWithLinks, *arrayOf<LinkifiedRule>(
                LinkifiedText(
                        TOS,
                        LinkUtil.COLOR_LINK,
                        true,
                        AntiShakeClickListener(timeGap) {
                            callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_TERMS_OF_SERVICE)
                        }),
                LinkifiedText(
                        PP,
                        LinkUtil.COLOR_LINK,
                        true,
                        AntiShakeClickListener(timeGap) {
                            callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_PRIVACY_POLICY)
                        })
        ))
        // Without LinkMovementMethod the clickable spans would not receive taps.
        requireView().findViewById<TextView>(R.id.textviewUserPolicy).movementMethod =
                LinkMovementMethod.getInstance()

        //button login
        val textLogin = getString(R.string.log_in)
        requireView().findViewById<TextView>(R.id.buttonLogin)
                .text = LinkUtil.linkifyString(getString(R.string.already_have_an_account, textLogin), *arrayOf<LinkifiedRule>(
                LinkifiedText(
                        textLogin,
                        LinkUtil.COLOR_LINK,
                        true,
                        AntiShakeClickListener(timeGap) {
                            // Passes null because nothing is prefilled here, unlike the dialog
                            // path, which passes the typed email.
                            callback?.onLoginButtonClick(null)
                        })
        ))
        requireView().findViewById<TextView>(R.id.buttonLogin).movementMethod = LinkMovementMethod.getInstance()

        requireView().findViewById<EditText>(R.id.etRepeatPassword).setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only Done is consumed; any other action returns false, so the default handling
                // still runs.
                return if(actionId == EditorInfo.IME_ACTION_DONE){
                    checkInputEmailLimit()
                    true
                } else false
            }
        })

        //Next button
        requireView().findViewById<ProgressTextButton>(R.id.buttonNext).setOnClickListener(2_000) {
            checkInputEmailLimit()
        }

        // The keyboard is hidden before the tooltip is shown; with autoHide and clickToHide off,
        // touching outside is the configured way to close it.
        requireView().findViewById<ImageView>(R.id.ivSchoolCodeTips).setOnClickListener(2_000) {
            DeviceUtil.hideVirtualKeyboard(activity)
            TrackNewRegistration.SchoolCodeToolTip().send()
            ViewTooltip.on(requireView().findViewById<ImageView>(R.id.ivSchoolCodeTips))
                    .maxWidth(0.6f)
                    .clickToHide(false)
                    .canceledOnTouchOutside(true)
                    .adjustPositionAutomatically(true)
                    .autoHide(false, 0)
                    .color(resources.getColor(R.color.black))
                    .textSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    .animation(ViewTooltip.FadeTooltipAnimation(250))
                    .text(R.string.teacher_school_code_tips)
                    .show()
        }
        // Built after the view exists because it takes the four EditTexts; userType matches the
        // value sent in every OAuthUserData.
        validator = UserRegValidator(
                this,
                etPassword = requireView().findViewById(R.id.edittextPassword),
                etConfirmPw = requireView().findViewById(R.id.etRepeatPassword),
                etTeacherSchoolCode = requireView().findViewById(R.id.etSchoolCode),
                etEmail = requireView().findViewById(R.id.edittextEmail),
                userType = 1
                )
        validator.onFieldChangedWatcher = this
        // Called after the watcher is set; the next line sets Next's initial state directly, so it
        // does not rely on a field-change callback.
        validator.onRestoreInstanceState(savedInstanceState)
        requireView().findViewById<ProgressTextButton>(R.id.buttonNext).isEnabled = validator.areFieldsFilled()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onSaveInstanceState can run when onViewCreated never did, and touching an uninitialized
        // lateinit would throw.
        if (::validator.isInitialized) {
            validator.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Shows a toast on failure: "" shows fill_in_email, "abc" fails isEmail and shows
     * not_an_email, and only a string that passes both checks returns true.
     */
    private fun isValidEmail(emailEntered: String?): Boolean {
        if (Check.isNullOrEmpty(emailEntered)) {
            ToastUtil.showShort(R.string.fill_in_email)
            return false
        }

        if (!StringUtil.isEmail(emailEntered)) {
            ToastUtil.showShort(R.string.not_an_email)
            return false
        }
        return true
    }

    /**
     * Checks the format first, then the remote-config email check; true leads to the login dialog
     * instead of registration.
     */
    private fun checkInputEmailLimit() {
        if(isValidEmail(requireView().findViewById<EditText>(R.id.edittextEmail).text.toString())) {
            if (FirebaseRemoteConfigHelper.checkSignUpEmailLimit(requireView().findViewById<EditText>(R.id.edittextEmail).text.toString()))
                gotoLoginDialog()
            else
                registerUser()
        }
    }

    private fun gotoLoginDialog() {
        // The type 11 given here is matched in the listener, so only this dialog acts; only the
        // positive button passes the typed email to onLoginButtonClick and dismisses, and cancel
        // does nothing in this code.
        SimpleDialogFragment.newInstance(11)
                .setTitle(R.string.tips)
                .setMessage(R.string.egypt_do_not_need_sign_up_again)
                .setPositiveButton(R.string.login)
                .setNegativeButton(R.string.cancel)
                .setOnDialogDoneListener { dialog, type, which ->
                    if (type == 11) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback?.onLoginButtonClick(requireView().findViewById<EditText>(R.id.edittextEmail).text.toString())
                            dialog?.dismiss()
                        }
                    }
                }.showOnResume(activity)
    }

    private fun registerUser() {
        // Needs full validity, not just filled fields; when invalid, it returns without calling
        // signUp.
        if (validator.areFieldsValid()) {
            DeviceUtil.hideVirtualKeyboard(activity, requireView().findViewById<EditText>(R.id.edittextPassword))
            // Each value is read fresh from its field, so an untouched school code arrives as an
            // empty string, not null.
            callback?.signUp(OAuthUserData(
                    userType = 1,
                    email = requireView().findViewById<EditText>(R.id.edittextEmail)?.text?.toString(),
                    password = requireView().findViewById<EditText>(R.id.edittextPassword)?.text?.toString(),
                    country = country,
                    schoolCode = requireView().findViewById<EditText>(R.id.etSchoolCode)?.text?.toString()
            ))
        }
    }

    override fun onSignUpRequestSuccess(user: User) {
        // Sends true when a school code was entered and null otherwise; the invalid-school failure
        // path sends false.
        TrackNewRegistration.TeacherSignUp().send(
            if (!requireView().findViewById<EditText>(R.id.etSchoolCode).text.isNullOrEmpty()) true else null
        )
    }

    override fun onSignUpRequestFailure(errorCode: Int, error: NetworkError?) {
        // Both taken-email codes map to one toast, the school and group codes both flag the
        // school-code field, and any other code gives error_general.
        val msgRes = when (errorCode) {
            EdmodoLogin.CODE_EMAIL_TAKEN_ERROR, EdmodoLogin.CODE_ACCOUNT_TAKEN_ERROR -> {
                // mark the email field as invalid
                validator.setFieldValidStatus(69)
                R.string.email_is_already_taken
            }
            EdmodoLogin.CODE_INVALID_SCHOOL_ERROR, EdmodoLogin.CODE_INVALID_GROUP_ERROR -> {
                TrackNewRegistration.TeacherSignUp().send(false)
                // mark the school code field as invalid
                validator.setFieldValidStatus(36)
                R.string.invalid_school_code_toast
            }
            else -> R.string.error_general
        }
        ToastUtil.showShort(msgRes)
    }

    override fun onAllFieldChanged() {
        // Runs on every field change from the validator, so Next is enabled only while
        // areFieldsFilled holds.
        requireView().findViewById<ProgressTextButton>(R.id.buttonNext)?.isEnabled = validator.areFieldsFilled()
    }

    /**
     * Also sets the toolbar icon and the up arrow as a side effect, and returns an empty title.
     */
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        (activity as? BaseActivity<*>)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        return ""
    }

    /**
     * Returns 0 when SSO is off, because the container is GONE.
     */
    override fun getTopViewId(): Int = if (isSSOEnabled) R.id.llSsoContainer else 0

    /**
     * Returns the four inputs in form order: email, password, repeat password, school code.
     */
    override fun getFocusChangedEditTexts(): List<EditText> = listOf(
            requireView().findViewById(R.id.edittextEmail),
            requireView().findViewById(R.id.edittextPassword),
            requireView().findViewById(R.id.etRepeatPassword),
            requireView().findViewById(R.id.etSchoolCode)
    )

    companion object {
        @JvmStatic
        fun newInstance(isSSOEnabled: Boolean, country: Country?): TeacherInputFragment {
            val fragment = TeacherInputFragment()
            val bundle = Bundle().apply {
                putBoolean("sso_enabled", isSSOEnabled)
                putParcelable("country_code", country)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

}
