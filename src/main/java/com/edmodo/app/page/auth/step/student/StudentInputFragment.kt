/*
 * Drives the student sign-up form, which has two layouts chosen by the age flag from the
 * arguments: under-age students enter a username and a parent contact, and older students enter
 * their own email and may use Google or Microsoft sign-in. Arguments are read in onCreate.
 * onViewCreated then shows a loading view while it decides whether parent phone entry is offered,
 * and only afterwards builds the form in initView. A UserRegValidator tracks the fields and
 * reports changes back, which keeps the Next button enabled state current. Submitting builds an
 * OAuthUserData and hands it to the hosting activity's Callback, which later reports success or
 * failure back through the AuthenticationCompletable methods.
 */
package com.edmodo.app.page.auth.step.student

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.auth.CountryCodePickerActivity
import com.edmodo.app.page.auth.countrycode.CountryCodeHelper
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.app.page.auth.login.OAuthUserData
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.page.auth.step.AuthenticationCompletable
import com.edmodo.app.page.auth.step.GoPrivacyPolicyListener
import com.edmodo.app.page.auth.step.NewEditTextFragment
import com.edmodo.app.page.auth.step.UserRegValidator
import com.edmodo.app.track.TrackNewRegistration
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.google.android.material.tabs.TabLayout

class StudentInputFragment : NewEditTextFragment(), AuthenticationCompletable, UserRegValidator.OnFieldChangedWatcher,
    TabLayout.OnTabSelectedListener {

    /**
     * Implemented by the hosting activity. Every user action that leaves this form goes through
     * these methods.
     */
    interface Callback : GoPrivacyPolicyListener {
        fun signUp(userData: OAuthUserData)
        fun onLoginButtonClick()

        fun onLoginWithGoogleButtonClick(userData: OAuthUserData)
        fun onLoginWithOffice365ButtonClick(userData: OAuthUserData)
    }

    /**
     * Set from the attached context. It stays null when the activity does not implement Callback,
     * and then every callback call in this class does nothing.
     */
    private var callback: Callback? = null
    private var groupCode: String? = null
    private var schoolCode: String? = null
    /**
     * True for the older-student layout. When the argument is absent it defaults to false, which
     * gives the under-age layout with parent contact fields.
     */
    private var ageOver = false
    private var isSSOEnabled = true
    private var validator: UserRegValidator? = null
    /**
     * Decided once in onViewCreated and always false for older students. It controls whether the
     * email/phone tab switch is shown.
     */
    private var isSupportParentPhone = false
    /**
     * Country passed in the arguments. It is sent unchanged with every sign-up request, while
     * selectedCountry is used only for the parent phone dial code.
     */
    private var country: Country? = null

    private val countryCodeHelper = CountryCodeHelper()
    /**
     * Starts as the device's country. onCreate replaces it with the argument country when one is
     * given, and the country picker or restored state can change it again later.
     */
    private var selectedCountry: Country = countryCodeHelper.getDeviceCountry()

    // Scrolls a field into view when it gains focus.
    private val textFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            // Only gaining focus triggers a scroll. Losing focus is ignored.
            scrollToTop(v)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so an activity that doesn't implement Callback leaves callback null instead
        // of throwing.
        callback = context as? Callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to an empty Bundle so every read below uses its default when the fragment was
        // created without arguments.
        val bundle = arguments ?: Bundle()

        isSSOEnabled = bundle.getBoolean(KEY_SSO_ENABLED, true)
        groupCode = bundle.getString(KEY_GROUP_CODE)
        schoolCode = bundle.getString(KEY_SCHOOL_CODE)
        ageOver = bundle.getBoolean(KEY_AGE_OVER)
        // Reads a parcelable Country under the same key that onSaveInstanceState uses for a plain
        // abbreviation string. The two are kept in different bundles, so they do not collide.
        country = bundle.getParcelable(KEY_COUNTRY_CODE)
        country?.let {
            selectedCountry = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form stays hidden until the parent phone flag is known, because initView and
        // initParentInfoTab need it to decide whether the tab switch is visible.
        showLoadingView()
        launchUI {
            // Only the under-age layout needs the flag. Older students skip the network call
            // entirely.
            isSupportParentPhone = if(!ageOver) {
                try {
                    withIO {
                        // The backend fetch runs on the IO dispatcher, and the local flag is read
                        // right after it in the same block. A NetworkError from either step is
                        // caught below and falls back to false, which hides the phone option.
                        OneAPI.getService().getAbTestByKey("onb-parent-phone-verification")
                        ABTestUtils.isOnbParentPhoneVerificationEnable()
                    }
                } catch (e: NetworkError){
                    LogUtil.e(e) {"Could not fetch the ab flag onb-parent-phone-verification from the backend"}
                    false
                }
            } else false
            showNormalView()
            // Runs on the UI coroutine after the flag is set, so all listeners and field
            // visibility are wired up only once loading is done.
            initView(view, savedInstanceState)
        }
    }

    private fun initView(view: View, savedInstanceState: Bundle?) {
        val llSsoLayout = view.findViewById<View>(R.id.llSsoContainer)
        val tvMicrosoftButton = view.findViewById<TextView>(R.id.buttonWithMicrosoft)
        val tvGoogleButton = view.findViewById<TextView>(R.id.buttonWithGoogle)

        tvMicrosoftButton?.visibility = View.VISIBLE
        tvMicrosoftButton?.text = getString(R.string.signup_with_microsoft)
        tvMicrosoftButton?.let {
            // Both SSO buttons send only the context the fragment was created with: age flag,
            // country and codes. No typed field values are included.
            it.setOnClickListener {
                callback?.run { onLoginWithOffice365ButtonClick(
                    OAuthUserData(
                        2,
                        isAgeOver = ageOver,
                        country = country,
                        schoolCode = schoolCode,
                        groupCode = groupCode)
                    )
                }
            }
        }

        tvGoogleButton?.text = getString(R.string.signup_with_google)
        tvGoogleButton?.let {
            it.setOnClickListener {
                callback?.run { onLoginWithGoogleButtonClick(
                    OAuthUserData(
                        2,
                        isAgeOver = ageOver,
                        country = country,
                        schoolCode = schoolCode,
                        groupCode = groupCode)
                    )
                }
            }
        }
        // Register fields validator.
        validator = UserRegValidator(
            this,
            if (!ageOver) requireView().findViewById<EditText>(R.id.etUsername) else null,
            requireView().findViewById(R.id.etPassword),
            requireView().findViewById(R.id.etRepeatPassword),
            etEmail = if (!ageOver) null else requireView().findViewById<EditText>(R.id.etEmail),
            userType = 2
        ).apply {
            // Routes every field change to onAllFieldChanged, which recomputes whether Next is
            // enabled.
            onFieldChangedWatcher = this@StudentInputFragment
        }
        // Restores the validator's own state. This runs before the layout branch below, so
        // restored values are present before visibility changes.
        validator?.onRestoreInstanceState(savedInstanceState)

        if (!ageOver) {
            requireView().findViewById<TextView>(R.id.tvSubtitle).setText(R.string.kid_student_signup_tips)
            // SSO sign-in is never offered in the under-age layout.
            llSsoLayout.visibility = View.GONE

            val etEmail = requireView().findViewById<EditText>(R.id.etEmail)
            etEmail.visibility = View.GONE
            val etUsername = requireView().findViewById<EditText>(R.id.etUsername)
            etUsername.visibility = View.VISIBLE

            val llParentInfo = requireView().findViewById<LinearLayout>(R.id.llParentInfo)
            llParentInfo.visibility = View.VISIBLE

            val tlOnbSwitch = requireView().findViewById<TabLayout>(R.id.tlOnbSwitch)
            // Adds the two tabs unselected. The listener is attached after the tabs exist, and
            // initParentInfoTab then makes the first selection.
            setUpTabViews(tlOnbSwitch)
            requireView().findViewById<TabLayout>(R.id.tlOnbSwitch).addOnTabSelectedListener(this)
            etUsername.onFocusChangeListener = textFocusChangeListener
            requireView().findViewById<EditText>(R.id.etParentEmail).onFocusChangeListener = textFocusChangeListener
            requireView().findViewById<EditText>(R.id.etParentPhoneNumber).onFocusChangeListener = textFocusChangeListener
            // Pressing Done on whichever parent field is visible submits the form, the same as
            // tapping Next.
            requireView().findViewById<EditText>(R.id.etParentEmail).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerUser()
                    true
                } else false
            }
            requireView().findViewById<EditText>(R.id.etParentPhoneNumber).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerUser()
                    true
                } else false
            }
            // Opens the country picker. The result comes back in onActivityResult under
            // Code.PROFILE_SELECT_COUNTRY_CODE.
            requireView().findViewById<TextView>(R.id.tvParentCountryCode).setOnClickListener(1_000) {
                ActivityUtil.startActivityForResult(this@StudentInputFragment,
                    Intent(activity, CountryCodePickerActivity::class.java), Code.PROFILE_SELECT_COUNTRY_CODE)
            }
            // Must run after the tabs and listener are set up, because it selects a tab by index.
            initParentInfoTab(savedInstanceState)
        } else {
            requireView().findViewById<TextView>(R.id.tvSubtitle).setText(R.string.teen_student_signup_tips)
            // The SSO block appears only when the arguments enable it.
            llSsoLayout.visibility = if(isSSOEnabled) View.VISIBLE else View.GONE

            val etEmail = requireView().findViewById<EditText>(R.id.etEmail)
            etEmail.onFocusChangeListener = textFocusChangeListener
            etEmail.visibility = View.VISIBLE

            val etUsername = requireView().findViewById<EditText>(R.id.etUsername)
            etUsername.visibility = View.GONE

            val llParentInfo = requireView().findViewById<LinearLayout>(R.id.llParentInfo)
            llParentInfo.visibility = View.GONE

            // In the older-student layout the last field is the repeat password, so Done there
            // submits.
            requireView().findViewById<EditText>(R.id.etRepeatPassword).setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerUser()
                    true
                } else false
            }
        }

        requireView().findViewById<EditText>(R.id.etPassword).onFocusChangeListener = textFocusChangeListener
        requireView().findViewById<EditText>(R.id.etRepeatPassword).onFocusChangeListener = textFocusChangeListener

        requireView().findViewById<ProgressTextButton>(R.id.btnNext).apply {
            setOnClickListener(2_000) {
                registerUser()
            }
            // Sets the initial button state from restored or empty fields. Later changes arrive
            // through onAllFieldChanged and selectTabView.
            isEnabled = validator?.areFieldsFilled() ?: false
        }

        val termsOfService = getString(R.string.terms_of_service)
        val privacyPolicy = getString(R.string.privacy_policy)
        // Both link labels are formatted into one sentence, and linkifyString makes each label
        // clickable inside it. The LinkMovementMethod set afterwards is what lets those spans
        // receive taps.
        val policyString = getString(R.string.signing_up_terms_of_service_and_privacy_policy, termsOfService, privacyPolicy)

        requireView().findViewById<TextView>(R.id.tvUserPolicy).text = LinkUtil.linkifyString(
            policyString,
            LinkifiedText(termsOfService, LinkUtil.COLOR_LINK, true, AntiShakeClickListener(2_000) {
                callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_TERMS_OF_SERVICE)
            }),
            LinkifiedText(privacyPolicy, LinkUtil.COLOR_LINK, true, AntiShakeClickListener(2_000) {
                callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_PRIVACY_POLICY)
            })
        )
        requireView().findViewById<TextView>(R.id.tvUserPolicy).movementMethod = LinkMovementMethod.getInstance()

        val login = getString(R.string.log_in)
        // Same technique for the login prompt: only the "log in" label inside the sentence opens
        // the login flow.
        val loginTipsOr = getString(R.string.already_have_an_account, login)
        requireView().findViewById<TextView>(R.id.tvLoginTips).text = LinkUtil.linkifyString(
            loginTipsOr,
            LinkifiedText(login, LinkUtil.COLOR_LINK, true, AntiShakeClickListener(2_000) {
                callback?.onLoginButtonClick()
            })
        )
        requireView().findViewById<TextView>(R.id.tvLoginTips).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The tab layout exists only once the view is built. Before that, or in a missing layout,
        // the saved tab name is null.
        val tl = view?.findViewById<TabLayout>(R.id.tlOnbSwitch)
        val selectTab = if(tl != null) getSelectedTab(tl) else null
        val selectTabName = if(selectTab != null) getTabName(selectTab) else null

        outState.putString(KEY_SELECTED_TAB, selectTabName)
        // Stores just the abbreviation string. initParentInfoTab looks it up again with
        // CountryCodeHelper on restore.
        outState.putString(KEY_COUNTRY_CODE, selectedCountry.abbreviation)
        // The validator saves its field state into the same bundle, then the superclass adds its
        // own.
        validator?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // selectTabView calls select() only on a tab that is not already selected. That keeps this
        // listener from re-entering itself.
        selectTabView(tab?.let { getTabName(it) })
        // The custom TextView's selected state drives its color selector, so text color follows
        // the selection.
        tab?.customView?.isSelected = true
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.isSelected = false
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    private fun setUpTabViews(tabLayout: TabLayout) {
        val colorStateList = ResourcesCompat.getColorStateList(
            resources, R.color.onb_switch_text_color_selector, null
        )

        // Each tab is a TextView whose tag, stored under the tlOnbSwitchItem key, holds a fixed
        // name. getTabName reads that tag, so tab logic never depends on the displayed text.
        val emailTab = tabLayout.newTab().apply {
            customView = TextView(context).apply {
                id = R.id.tlOnbSwitchItem
                gravity = Gravity.CENTER
                setTextColor(colorStateList)
                setText(R.string.email)
            }
            setTabName(this, PARENT_TAB_EMAIL)
        }
        // Added with selected set to false, so no tab is active until selectTabView picks one.
        tabLayout.addTab(emailTab, false)

        val phoneTab = tabLayout.newTab().apply {
            customView = TextView(context).apply {
                id = R.id.tlOnbSwitchItem
                gravity = Gravity.CENTER
                setTextColor(colorStateList)
                setText(R.string.phone)
            }
            setTabName(this, PARENT_TAB_PHONE)
        }
        tabLayout.addTab(phoneTab, false)
    }

    /**
     * Hides the switch when phone entry isn't offered. In that case the email tab is still
     * selected underneath, so the parent email field is the one used.
     */
    private fun initParentInfoTab(savedInstanceState: Bundle?) {
        requireView().findViewById<TabLayout>(R.id.tlOnbSwitch)?.isVisible = isSupportParentPhone
        // Restores the saved tab and country only when both phone support and saved state exist. A
        // saved null tab name leaves the selection as it is.
        if (isSupportParentPhone && savedInstanceState != null) {
            val selectedTab = savedInstanceState.getString(KEY_SELECTED_TAB)
            val countryCodeString = savedInstanceState.getString(KEY_COUNTRY_CODE)
            val countryCode = countryCodeHelper.getCountryByAbbreviation(countryCodeString.orEmpty())
            if (selectedTab != null) {
                selectTabView(selectedTab)
            }
            if (countryCode != null) {
                selectPhoneCountry(countryCode)
            }
        } else {
            // This covers fresh starts and also restores where phone support is off. Both begin on
            // the email tab with the current selectedCountry.
            selectTabView(PARENT_TAB_EMAIL)
            selectPhoneCountry(selectedCountry)
        }
    }

    /**
     * Switches the visible parent field and tells the validator which one to check. The email tab
     * is index 0 and the phone tab index 1, matching the order in setUpTabViews. Any other name
     * changes nothing except the button state.
     */
    private fun selectTabView(tabName: String?){
        when (tabName) {
            PARENT_TAB_EMAIL -> {
                requireView().findViewById<TabLayout>(R.id.tlOnbSwitch).getTabAt(0)?.apply { if(!isSelected) select() }
                // Focus is checked before hiding, so when the field being hidden had focus, focus
                // moves to the field now shown.
                val phoneTextHasFocus = requireView().findViewById<EditText>(R.id.etParentPhoneNumber).hasFocus()
                requireView().findViewById<EditText>(R.id.etParentEmail).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<LinearLayout>(R.id.llParentPhoneNumber).apply {
                    visibility = View.GONE
                }
                validator?.run {
                    emailEditText = requireView().findViewById<EditText>(R.id.etParentEmail)
                    phoneEditText = null
                }
                if(phoneTextHasFocus) {
                    requireView().findViewById<EditText>(R.id.etParentEmail).requestFocus()
                }
            }

            PARENT_TAB_PHONE -> {
                // The phone branch runs only if a second tab exists.
                requireView().findViewById<TabLayout>(R.id.tlOnbSwitch).getTabAt(1)?.let { phoneTab ->
                    if(!phoneTab.isSelected) phoneTab.select()
                    val emailTextHasFocus = requireView().findViewById<EditText>(R.id.etParentEmail).hasFocus()
                    requireView().findViewById<EditText>(R.id.etParentEmail).apply{
                        visibility = View.GONE
                    }
                    requireView().findViewById<LinearLayout>(R.id.llParentPhoneNumber).apply {
                        visibility = View.VISIBLE
                    }
                    validator?.run {
                        emailEditText = null
                        phoneEditText = requireView().findViewById<EditText>(R.id.etParentPhoneNumber)
                    }
                    if(emailTextHasFocus) {
                        requireView().findViewById<EditText>(R.id.etParentPhoneNumber).requestFocus()
                    }
                }
            }
        }
        requireView().findViewById<ProgressTextButton?>(R.id.btnNext)?.apply {
            // Swapping validated fields can change whether the form counts as filled, so the
            // button state is refreshed.
            isEnabled = validator?.areFieldsFilled() ?: false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.PROFILE_SELECT_COUNTRY_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen Country under the same key name. A cancel, or
                    // a missing extra, leaves the current country unchanged.
                    data?.getParcelableExtra<Country?>(KEY_COUNTRY_CODE)?.let {
                        selectPhoneCountry(it)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun selectPhoneCountry(countryCode: Country) {
        // Updates both the country used to prefix the phone number in registerUser and the dial
        // code label the user sees.
        selectedCountry = countryCode
        requireView().findViewById<TextView>(R.id.tvParentCountryCode).text = countryCode.dialCodeWithPlus
    }

    /**
     * Brings a focused field toward the top of the scroll view. The target offset is the field's
     * window y minus the scroll view's window y. For example, a field at y=900 inside a scroll
     * view at y=200 gives 700, and with scrollY 100 the view scrolls to 700. It only scrolls when
     * scrollY is below the target.
     */
    private fun scrollToTop(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // Read before the array is reused, because the next call overwrites it with the scroll
        // view's position.
        val viewY = location[1]
        val svContent = requireView().findViewById<ScrollView>(R.id.svContent)
        // If svContent is missing, the array still holds the field's own y. The difference is then
        // 0 and the check below does not scroll.
        svContent?.getLocationInWindow(location)
        val scrollViewY = location[1]
        val scrollY = svContent?.scrollY ?: 0

        if (scrollY < (viewY - scrollViewY)) {
            svContent?.smoothScrollTo(0, viewY - scrollViewY)
        }
    }

    /**
     * register user.
     */
    private fun registerUser() {
        // Submission stops silently unless every watched field is valid. The validator is expected
        // to show its own field errors.
        if (validator?.areFieldsValid() != true) {
            return
        }

        DeviceUtil.hideVirtualKeyboard(activity, requireView().findViewById<EditText>(R.id.etEmail))

        var parentEmail: String? = null
        var phone: String? = null

        if (!ageOver) {
            // Only the selected tab's field is sent. The other parent value stays null.
            val selectTab = requireView().findViewById<TabLayout>(R.id.tlOnbSwitch)?.let { getSelectedTab(it) }
            when(selectTab?.let {getTabName(it)}) {
                PARENT_TAB_EMAIL -> { parentEmail = requireView().findViewById<EditText>(R.id.etParentEmail)?.text?.toString()}
                // The parent phone is the selected country's dial code directly followed by the
                // typed digits.
                PARENT_TAB_PHONE -> { phone = selectedCountry.dialCode +
                        requireView().findViewById<EditText>(R.id.etParentPhoneNumber)?.text?.toString()
                }
            }
        }

        // Email and username are both read whatever their visibility, so the hidden field's text
        // is sent too. The argument country, not selectedCountry, goes out as the country.
        callback?.signUp(
            OAuthUserData(
                2,
                email = requireView().findViewById<EditText?>(R.id.etEmail)?.text?.toString(),
                username = requireView().findViewById<EditText?>(R.id.etUsername)?.text?.toString(),
                parentEmail = parentEmail,
                parentPhone = phone,
                password = requireView().findViewById<EditText?>(R.id.etPassword)?.text?.toString(),
                country = country,
                schoolCode = schoolCode,
                groupCode = groupCode,
                isAgeOver = ageOver

            )
        )
    }

    override fun onSignUpRequestSuccess(user: User) {
        // Sends true when a school code was given and null otherwise.
        TrackNewRegistration.TeacherSignUp().send(if (schoolCode.isNullOrEmpty()) null else true)
    }

    override fun onSignUpRequestFailure(errorCode: Int, error: NetworkError?) {
        // Declared without a value. Every branch of the when assigns it exactly once, which the
        // compiler checks before the toast.
        @StringRes val errorMessageRes: Int
        when (errorCode) {
            // Each known error code marks the related field through the validator and picks a
            // matching toast.
            EdmodoLogin.CODE_INVALID_SCHOOL_ERROR, EdmodoLogin.CODE_INVALID_GROUP_ERROR -> {
                validator?.setFieldValidStatus(36)
                errorMessageRes = R.string.invalid_class_or_school_code_toast
            }
            EdmodoLogin.CODE_USERNAME_TAKEN_ERROR -> {
                validator?.setFieldValidStatus(65)
                errorMessageRes = R.string.username_is_taken
            }
            EdmodoLogin.CODE_INVALID_USERNAME_ERROR -> {
                validator?.setFieldValidStatus(33)
                errorMessageRes = R.string.invalid_username_format
            }
            EdmodoLogin.CODE_EMAIL_TAKEN_ERROR -> {
                validator?.setFieldValidStatus(37)
                errorMessageRes = R.string.email_is_already_taken
            }
            EdmodoLogin.CODE_INVALID_EMAIL_ERROR -> {
                validator?.setFieldValidStatus(37)
                errorMessageRes = R.string.invalid_email_toast
            }
            // An account-taken error points at the username in the under-age layout and at the
            // email otherwise.
            EdmodoLogin.CODE_ACCOUNT_TAKEN_ERROR ->
                if(!ageOver) {
                    validator?.setFieldValidStatus(65)
                    errorMessageRes = R.string.username_is_taken
                } else {
                    validator?.setFieldValidStatus(69)
                    errorMessageRes = R.string.email_is_already_taken
                }
            // Only a toast is shown here. No field status is changed.
            EdmodoLogin.CODE_INVALID_PARENT_PHONE_ERROR -> {
                errorMessageRes = R.string.invalid_parent_phone_number
            }
            else -> errorMessageRes = R.string.error_general
        }
        ToastUtil.showShort(errorMessageRes)
    }

    /**
     * Called by the validator on any field change. It keeps Next enabled only while every required
     * field has text.
     */
    override fun onAllFieldChanged() {
        requireView().findViewById<ProgressTextButton?>(R.id.btnNext)?.apply {
            isEnabled = validator?.areFieldsFilled() ?: false
        }
    }

    /**
     * Sets the toolbar logo and the up arrow as a side effect. It returns an empty title so only
     * the logo shows.
     */
    override fun getTitle(): String {
        (activity as? BaseActivity<*>)?.setToolbarIcon(R.drawable.ic_edmodo_logo)
        (activity as? BaseActivity<*>)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        return ""
    }

    override fun getFocusChangedEditTexts(): List<EditText> {
        // Returns the fields visible in the current layout. In the under-age layout both parent
        // fields are listed, whichever tab is shown. It calls requireView, so it only works after
        // the view exists.
        return if (!ageOver) {
            listOf(
                requireView().findViewById(R.id.etUsername),
                requireView().findViewById(R.id.etPassword),
                requireView().findViewById(R.id.etRepeatPassword),
                requireView().findViewById(R.id.etParentEmail),
                requireView().findViewById(R.id.etParentPhoneNumber))
        } else {
            listOf(requireView().findViewById(R.id.etEmail),
                requireView().findViewById(R.id.etPassword),
                requireView().findViewById(R.id.etRepeatPassword))
        }
    }

    override fun getLayoutId() = R.layout.signup_student_input_fragment


    companion object {
        private const val KEY_SSO_ENABLED = "sso_enabled"
        private const val KEY_GROUP_CODE = "group_code"
        private const val KEY_SCHOOL_CODE = "school_code"
        private const val KEY_AGE_OVER = "age_over"
        /**
         * Keys for instance state. KEY_COUNTRY_CODE also serves as the argument key and the picker
         * result extra.
         */
        private const val KEY_SELECTED_TAB = "selected_tab"
        private const val KEY_COUNTRY_CODE = "country_code"
        /**
         * Tag values stored on each tab's custom view and in saved state.
         */
        private const val PARENT_TAB_EMAIL = "email"
        private const val PARENT_TAB_PHONE = "phone"

        private fun getSelectedTab(tabLayout: TabLayout): TabLayout.Tab? {
            // Returns null when no tab is selected, since selectedTabPosition is then -1.
            return tabLayout.getTabAt(tabLayout.selectedTabPosition)
        }

        private fun getTabName(tab: TabLayout.Tab): String? {
            // Null when the tab has no custom view or no tag.
            return tab.customView?.getTag(R.id.tlOnbSwitchItem)?.toString()
        }

        private fun setTabName(tab: TabLayout.Tab, tagValue: String) {
            tab.customView?.setTag(R.id.tlOnbSwitchItem, tagValue)
        }

        @JvmStatic
        fun newInstance(isSSOEnabled: Boolean, classCode: String?, schoolCode: String?, ageOver: Boolean?,country: Country?): StudentInputFragment {
            return StudentInputFragment().applyArguments {
                putBoolean(KEY_SSO_ENABLED, isSSOEnabled)
                putString(KEY_GROUP_CODE, classCode)
                putString(KEY_SCHOOL_CODE, schoolCode)
                // A null age leaves the key out, so onCreate falls back to false and builds the
                // under-age layout.
                ageOver?.let { putBoolean(KEY_AGE_OVER, it) }
                putParcelable(KEY_COUNTRY_CODE, country)
            }
        }
    }
}
