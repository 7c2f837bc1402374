/*
 * Collects a parent's sign-up details in one form and passes them, or a request for single sign-on
 * or login, to the host through Callback. onAttach takes the host as the callback, and onCreate
 * reads the SSO flag and country from the arguments. onViewCreated then builds the links, buttons,
 * validator and email/phone tabs in that order, because the isPhoneSelected setter needs the
 * validator to exist. Switching tabs clears both inputs and moves validation between the email and
 * phone fields, while the country picker's result flows back through onActivityResult into
 * phoneCountry. registerUser hands an OAuthUserData to signUp, and failures come back through
 * onSignUpRequestFailure as toasts.
 */
package com.edmodo.app.page.auth.step

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.authentication.RegistrationErrors
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.page.auth.countrycode.CountryCodeHelper
import com.edmodo.app.page.auth.CountryCodePickerActivity
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.app.page.auth.login.OAuthUserData
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.util.JsonUtil
import com.google.android.material.tabs.TabLayout

/**
 * Acts as its own tab listener and as the validator's field watcher, so tab switches and edits are
 * handled here rather than in separate objects.
 */
class ParentInputFragment : NewEditTextFragment(), AuthenticationCompletable,
    TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, UserRegValidator.OnFieldChangedWatcher {
    /**
     * Lazy, so it is first built when onViewCreated assigns phoneCountry.
     */
    private val countryCodeHelper by lazy { CountryCodeHelper() }
    /**
     * Stays null when the host activity does not implement Callback; every use is safe-called, so
     * the buttons and links then do nothing.
     */
    private var callback: Callback? = null
    /**
     * Country passed in the arguments; it is sent with every sign-up and SSO request, apart from
     * phoneCountry, which only supplies the dial code.
     */
    private var country: Country? = null
    // Falls back to the device's country, then to the US, when no country is given.
    private var phoneCountry: Country? = null
        set(value) {
            // For example, a null value on a device reporting a country abbreviation that
            // CountryCodeHelper knows takes that country; if the lookup also yields null, the "us"
            // lookup is used.
            field = value
                ?: countryCodeHelper.getCountryByAbbreviation(DeviceUtil.getCountry())
                ?: countryCodeHelper.getCountryByAbbreviation("us")
            // Before the view exists the lookup returns null, so only the field is stored and the
            // label is filled later in onViewCreated.
            getTvCountryCode()?.text = field?.dialCodeWithPlus
        }
    /**
     * Defaults to true and is replaced by the argument in onCreate; it controls both the SSO
     * container and getTopViewId.
     */
    private var isSSOEnabled: Boolean = true
    private var validator: UserRegValidator? = null
    /**
     * False means the email tab, true the phone tab.
     */
    private var isPhoneSelected: Boolean = false
        private set(value) {
            field = value

            // Both inputs are emptied on every assignment, so text typed under one tab is never
            // sent after switching to the other.
            getEtEmail()?.setText("")
            getEtPhoneNumber()?.setText("")
            getEtEmail()?.apply { isVisible = value.not() }
            getLlPhoneNumber()?.isVisible = value

            // Only the visible input is given to the validator, so areFieldsFilled and
            // areFieldsValid judge the active one; while validator is still null these assignments
            // have no effect, which is why onViewCreated creates it first.
            if (value) {
                validator?.emailEditText = null
                validator?.phoneEditText = getEtPhoneNumber()
            } else {
                validator?.emailEditText = getEtEmail()
                validator?.phoneEditText = null
            }
        }

    interface Callback : GoPrivacyPolicyListener {
        fun signUp(userData: OAuthUserData)

        fun onLoginButtonClick()

        fun onLoginWithGoogleButtonClick(userData: OAuthUserData)

        fun onLoginWithOffice365ButtonClick(userData: OAuthUserData)
    }

    companion object {
        private const val KEY_SSO_ENABLED = "sso_enabled"
        private const val KEY_SELECTED = "selected"
        private const val KEY_COUNTRY_CODE = "country_code"
        private const val KEY_PHONE_NEW_COUNTRY_CODE = "phone_country_code"

        @JvmStatic
        fun newInstance(isSSOEnabled: Boolean, country: Country?): ParentInputFragment {
            val fragment = ParentInputFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_SSO_ENABLED, isSSOEnabled)
            bundle.putParcelable(KEY_COUNTRY_CODE, country)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host without Callback leaves callback null instead of throwing.
        callback = context as? Callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments ?: Bundle()).let { bundle ->
            isSSOEnabled = bundle.getBoolean(KEY_SSO_ENABLED, true)
            country = bundle.getParcelable(KEY_COUNTRY_CODE)
        }
    }

    /**
     * Each lookup returns null before the view is created or after it is destroyed, so every
     * caller uses safe calls.
     */
    private fun getEtEmail() = view?.findViewById<EditText>(R.id.etEmail)

    private fun getEtPhoneNumber() = view?.findViewById<EditText>(R.id.etPhoneNumber)

    private fun getLlSSOContainer() = view?.findViewById<LinearLayout>(R.id.llSsoContainer)

    private fun getTvUserPolicy() = view?.findViewById<TextView>(R.id.textviewUserPolicy)

    private fun getTvParentCodeTip() = view?.findViewById<TextView>(R.id.tvParentCodeTip)

    private fun getTvLoginTip() = view?.findViewById<TextView>(R.id.tvLoginTip)

    private fun getBtnRegister() = view?.findViewById<ProgressTextButton>(R.id.buttonRegister)

    private fun getBtnLoginWithGoogle() = view?.findViewById<TextView>(R.id.buttonWithGoogle)

    private fun getBtnLoginWithOffice365() = view?.findViewById<TextView>(R.id.buttonWithMicrosoft)

    private fun getEtRepeatPassword() = view?.findViewById<EditText>(R.id.etRepeatPassword)

    private fun getEtPassword() = view?.findViewById<EditText>(R.id.etPassword)

    private fun getTlOnbSwitch() = view?.findViewById<TabLayout>(R.id.tlOnbSwitch)

    private fun getTvCountryCode() = view?.findViewById<TextView>(R.id.tvCountryCode)

    private fun getLlPhoneNumber() = view?.findViewById<LinearLayout>(R.id.llPhoneNumber)

    override fun getTopViewId(): Int {
        // The SSO container id is returned only when that container is shown, otherwise 0.
        return if (isSSOEnabled) {
            R.id.llSsoContainer
        } else {
            0
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.signup_parent_input_fragment
    }

    override fun getFocusChangedEditTexts(): List<EditText?> {
        return listOf(
            getEtEmail(), getEtPhoneNumber(),
            getEtPassword(), getEtRepeatPassword()
        )
    }

    override fun getTitle(): String {
        return ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hiding the container removes both SSO buttons from the layout together.
        getLlSSOContainer()?.visibility = if (isSSOEnabled) View.VISIBLE else View.GONE
        getBtnLoginWithGoogle()?.apply {
            text = getString(R.string.signup_with_google)
            setOnClickListener(2000L) {
                // SSO requests carry only the parent type and the argument country, none of the
                // typed fields.
                callback?.onLoginWithGoogleButtonClick(OAuthUserData(User.TYPE_PARENT, country = country))
            }
        }

        getBtnLoginWithOffice365()?.apply {
            visibility = View.VISIBLE
            text = getString(R.string.signup_with_microsoft)
            setOnClickListener(2000L) {
                callback?.onLoginWithOffice365ButtonClick(OAuthUserData(User.TYPE_PARENT, country = country))
            }
        }

        val parentCode = getString(R.string.parent_code)
        getTvParentCodeTip()?.apply {
            // The parent code phrase inside the tip becomes a tappable span that asks the host to
            // open the parent code page.
            text = LinkUtil.linkifyString(
                getString(R.string.parent_code_tip, parentCode),
                LinkifiedText(
                    parentCode,
                    R.color.blue_gray4,
                    false,
                    true,
                    AntiShakeClickListener(2000L) {
                        callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_PARENT_CODE_CENTER)
                    }
                )
            )
            // Without LinkMovementMethod the clickable spans would draw but not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        val termsOfService = getString(R.string.terms_of_service)
        val privacyPolicy = getString(R.string.privacy_policy)
        getTvUserPolicy()?.apply {
            // Both placeholders in the sentence are linked separately, each opening its own page
            // through onLoadWebView.
            text = LinkUtil.linkifyString(
                getString(R.string.signing_up_terms_of_service_and_privacy_policy, termsOfService, privacyPolicy),
                    LinkifiedText(
                        termsOfService,
                        LinkUtil.COLOR_LINK,
                        true,
                        AntiShakeClickListener(2000L) {
                            callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_TERMS_OF_SERVICE)
                        }
                    ),
                    LinkifiedText(
                        privacyPolicy,
                        LinkUtil.COLOR_LINK,
                        true,
                        AntiShakeClickListener(2000L) {
                            callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_PRIVACY_POLICY)
                        }
                    )
            )

            movementMethod = LinkMovementMethod.getInstance()
        }

        val login = getString(R.string.login)
        getTvLoginTip()?.apply {
            text = LinkUtil.linkifyString(
                getString(R.string.already_have_an_account, login),
                LinkifiedText(
                    login,
                    LinkUtil.COLOR_LINK,
                    true,
                    AntiShakeClickListener(2000L) {
                        callback?.onLoginButtonClick()
                    }
                )
            )
            movementMethod = LinkMovementMethod.getInstance()
        }

        getBtnRegister()?.setOnClickListener(2000L) {
            registerUser()
        }

        // Pressing Done on the last field submits exactly like the register button; returning true
        // consumes that action, and any other action is left to the default handling.
        getEtRepeatPassword()?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                registerUser()
                return@setOnEditorActionListener true
            }
            false
        }

        // Only the password fields are passed here; the email or phone field is attached
        // afterwards by the isPhoneSelected setter.
        validator = UserRegValidator(
            this,
            null,
            getEtPassword(),
            getEtRepeatPassword(), null,
            null, null, null,
            null, null,
            null, null,
            null, 3
        )
        // The validator restores its own saved state, matching onSaveInstanceState.
        validator?.onRestoreInstanceState(savedInstanceState)
        validator?.onFieldChangedWatcher = this

        // With no saved state the email tab is chosen.
        val selected = savedInstanceState?.getBoolean(KEY_SELECTED, false) ?: false
        isPhoneSelected = selected
        // A saved picker choice wins over the argument country; if both are null the phoneCountry
        // setter supplies the fallback.
        val selectedPhone = savedInstanceState?.getParcelable<Country>(KEY_PHONE_NEW_COUNTRY_CODE) ?: country
        phoneCountry = selectedPhone
        // The listener is added only after both tabs exist, so the initial tab selection does not
        // reach onTabSelected and clear the fields a second time.
        getTlOnbSwitch()?.apply {
            setUpTabViews(this)
            addOnTabSelectedListener(this@ParentInputFragment)
        }

        // Sets the initial state; onAllFieldChanged keeps it current as fields are edited.
        getBtnRegister()?.isEnabled = validator?.areFieldsFilled() == true
        getTvCountryCode()?.apply {
            text = phoneCountry?.dialCodeWithPlus
            setOnClickListener(2000L) {
                // The result arrives in onActivityResult with request code Code.PROFILE_SELECT_COUNTRY_CODE.
                this@ParentInputFragment.startActivityForResult(
                    Intent(it.context, CountryCodePickerActivity::class.java),
                    Code.PROFILE_SELECT_COUNTRY_CODE
                )
            }
        }
    }

    /**
     * Adds the email tab at position 0 and the phone tab at position 1, selecting the one that
     * matches isPhoneSelected; onTabSelected relies on these positions. The shared color state
     * list follows the isSelected flag toggled in onTabSelected and onTabUnselected.
     */
    private fun setUpTabViews(tabLayout: TabLayout?) {
        val tabTextColors = ResourcesCompat.getColorStateList(
            resources,
            R.color.onb_switch_text_color_selector, null
        )
        tabLayout?.run {
            addTab(newTab().apply {
                customView = TextView(this@ParentInputFragment.context).apply {
                    text = this@ParentInputFragment.getString(R.string.email)
                    gravity = Gravity.CENTER
                    setTextColor(tabTextColors)
                }
            }, isPhoneSelected.not())
        }
        tabLayout?.run {
            addTab(newTab().apply {
                customView = TextView(this@ParentInputFragment.context).apply {
                    text = this@ParentInputFragment.getString(R.string.phone)
                    gravity = Gravity.CENTER
                    setTextColor(tabTextColors)
                }
            }, isPhoneSelected)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the phone country and tab choice under the keys that onViewCreated reads back.
        outState.putParcelable(KEY_PHONE_NEW_COUNTRY_CODE, phoneCountry)
        outState.putBoolean(KEY_SELECTED, isPhoneSelected)
        validator?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onAllFieldChanged() {
        // Called by the validator whenever a watched field changes, keeping the button enabled
        // only while every required field is filled.
        getBtnRegister()?.isEnabled = validator?.areFieldsFilled() == true
    }

    private fun registerUser() {
        // Stops silently when the validator rejects the input or does not exist.
        if (validator?.areFieldsValid() != true) return
        DeviceUtil.hideVirtualKeyboard(activity)
        // The local name shadows the country field, which is why the sign-up data below uses
        // this.country.
        val country = phoneCountry
        // The phone value is the dial code immediately followed by the typed number; for example a
        // dialCode of "44" and the input "7700900123" give "447700900123". Under the email tab,
        // with a null country or a blank number, it is an empty string.
        val dialCode = if (isPhoneSelected && country != null &&
            getEtPhoneNumber()?.text.isNullOrBlank().not()
        ) {
            country.dialCode + getEtPhoneNumber()?.text
        } else {
            ""
        }
        // Email comes from the email field even under the phone tab, where the tab setter has left
        // it empty.
        callback?.signUp(OAuthUserData(
            3,
            email = getEtEmail()?.text?.toString(),
            password = getEtPassword()?.text?.toString(),
            country = this.country,
            phone = dialCode
        ))
    }

    /**
     * Success needs no handling here.
     */
    override fun onSignUpRequestSuccess(user: User) {
    }

    override fun onSignUpRequestFailure(errorCode: Int, error: NetworkError?) {
        // An account-taken error is reported against whichever identifier the current tab
        // collects.
        if (errorCode == EdmodoLogin.CODE_ACCOUNT_TAKEN_ERROR) {
            if (isPhoneSelected) {
                displayError(
                    R.string.phone_error_prompt,
                    getString(R.string.phone_number_has_been_taken)
                )
            } else {
                displayError(
                    R.string.email_error_prompt,
                    getString(R.string.email_is_already_taken)
                )
            }
        } else if (error != null) {
            // Other errors are shown only when an error object is present; a null error with any
            // other code shows nothing.
            registrationFailure(error)
        }
    }

    private fun registrationFailure(error: NetworkError) {
        if (error is ServerNetworkError) {
            // The error body is parsed into field errors; a body that does not parse yields null
            // and the generic network error toast.
            val errors =
                JsonUtil.fromJson(
                    error.body,
                    RegistrationErrors::class.java
                )
            if (errors != null) {
                // Only the first non-empty error is shown, checked in order phone, email, first
                // name, last name, password.
                if (errors.phoneNumberError.isNotEmpty()) {
                    displayError(R.string.phone_error_prompt, errors.phoneNumberError)
                } else if (errors.emailError.isNotEmpty()) {
                    displayError(R.string.email_error_prompt, errors.emailError)
                } else if (errors.firstNameError.isNotEmpty()) {
                    displayError(R.string.first_name_error_prompt, errors.firstNameError)
                } else if (errors.lastNameError.isNotEmpty()) {
                    displayError(R.string.last_name_error_prompt, errors.lastNameError)
                } else if (errors.passwordError.isNotEmpty()) {
                    displayError(R.string.password_error_prompt, errors.passwordError)
                } else {
                    ToastUtil.showShort(R.string.network_error)
                }
            } else {
                ToastUtil.showShort(R.string.network_error)
            }
        } else {
            ToastUtil.showShort(R.string.network_error)
        }
    }

    private fun displayError(relatedToId: Int, error: String) {
        // The server message is inserted as the format argument of the field's prompt string.
        ToastUtil.showShort(getString(relatedToId, error))
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Position 0 is the email tab; any other position, or a null tab, selects phone mode
        // through the setter, which clears both inputs.
        isPhoneSelected = (tab == null || tab.position != 0)
        (tab?.customView as? TextView)?.isSelected = true
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.isSelected = false
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code must match the one used when starting CountryCodePickerActivity. The
        // picked country is read from the "country_code" extra, and a null value leaves the
        // current phone country unchanged.
        if (requestCode == Code.PROFILE_SELECT_COUNTRY_CODE &&
            resultCode == Activity.RESULT_OK &&
            data != null && data.hasExtra("country_code")
        ) {
            // If selected the country code.
            val countryCodeItem = data
                .getParcelableExtra<Country>("country_code")
                ?: return
            // Assigning through the setter also refreshes the dial-code label.
            phoneCountry = countryCodeItem
        }
        // This is reached for every request except one whose country extra is present but null,
        // which returns above without calling super.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
