/*
 * Runs the sign-in screen, where a user enters an email or username, or a phone number with a
 * country code, plus a password, and can also pick Google or Microsoft sign-in. Each action is
 * forwarded to the host activity through LoginFragmentListener, so the fragment checks input but
 * never authenticates. The selected tab is stored as a tag on each tab's custom view, and
 * selectedCountry holds the chosen country for the phone tab. Remember-me writes the last username
 * and tab to SharedPref, and showDefaultUsername restores them after the tabs and listeners are
 * set up in onViewCreated.
 */
package com.edmodo.app.page.auth.step

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.CountryCodePickerActivity
import com.edmodo.app.page.auth.countrycode.CountryCodeHelper
import com.edmodo.app.page.auth.login.OAuthUserData
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.AntiShakeClickListener
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.setOnClickListener
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginFragment : NewEditTextFragment(),
    TabLayout.OnTabSelectedListener {

    /**
     * Set only in onAttach. It stays null when the host does not implement the listener, and then
     * every callback?. call in this class does nothing.
     */
    private var callback: LoginFragmentListener? = null
    /**
     * Starts as the device country at construction. Afterwards only selectPhoneCountry changes it,
     * and tryToLogin and onSaveInstanceState read it.
     */
    private var selectedCountry: Country
    val countryCodeHelper = CountryCodeHelper()

    init {
        selectedCountry = countryCodeHelper.getDeviceCountry()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val parentActivity = context
        // A host that does not implement the listener gets a logged exception, not a crash, so the
        // screen still opens with inert buttons.
        if (parentActivity is LoginFragmentListener) {
            callback = parentActivity
        } else {
            ExceptionLogUtil.log(ClassCastException("$context must implement the LoginFragmentListener"))
        }
    }

    override fun getTitle(): String {
        // Has a side effect: it sets the logo as the toolbar icon. Both branches return an empty
        // string, so no text title is shown.
        return (activity as? BaseActivity<*>)?.let {
            it.setToolbarIcon(R.drawable.ic_edmodo_logo)
            return@let ""
        } ?: ""
    }

    override fun getLayoutId(): Int = R.layout.login_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The tip shows only in the classroom app when the device country equals "EG", ignoring
        // case. Its link text opens a web page through the host callback.
        if (Edmodo.isClassroomApp() && "EG".equals(DeviceUtil.getCountry(), ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.tvEgyptSignInTip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvEgyptSignInTip).text = LinkUtil.linkifyString(
                getString(R.string.egypt_signin_tips, "learning-site.example"),
                *arrayOf<LinkifiedRule>(
                    LinkifiedText(
                        "learning-site.example",
                        LinkUtil.COLOR_LINK,
                        false,
                        false,
                        AntiShakeClickListener(2000L) {
                            callback?.onLoadWebView(PrivacyPolicyHelper.PAGE_EDMODO_ORG)
                        }
                    )
                )
            )
            requireView().findViewById<TextView>(R.id.tvEgyptSignInTip).movementMethod = LinkMovementMethod.getInstance()
        } else {
            requireView().findViewById<TextView>(R.id.tvEgyptSignInTip).visibility = View.GONE
        }

        // On Amazon Kindle devices the whole SSO block is hidden. Otherwise both buttons pass
        // OAuthUserData with an unknown user type, leaving the role to the later flow.
        if (!DeviceUtil.isAmazonKindle()) {
            requireView().findViewById<LinearLayout>(R.id.llSsoContainer).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.buttonWithGoogle).setOnClickListener(1000L) {
                callback?.onLoginWithGoogleButtonClick(OAuthUserData(User.TYPE_UNKNOWN))
            }
            requireView().findViewById<TextView>(R.id.buttonWithMicrosoft).setOnClickListener(1000L) {
                callback?.onLoginWithOffice365ButtonClick(OAuthUserData(User.TYPE_UNKNOWN))
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llSsoContainer).visibility = View.GONE
        }

        // The tab switch is shown for every app flavor.
        Edmodo.isClassroomApp()
        requireView().findViewById<TabLayout>(R.id.tlOnbSwitch)
            .visibility = View.VISIBLE
        // The tabs must exist before selectTabView, which looks them up by index 0 and 1. The
        // listener is added only after the first selection, so that selection does not go through
        // onTabSelected.
        setUpTabViews(requireView().findViewById<TabLayout>(R.id.tlOnbSwitch))
        selectTabView(USERNAME_TAB_EMAIL)
        requireView().findViewById<TabLayout>(R.id.tlOnbSwitch)
            .addOnTabSelectedListener(this)

        // Shows the device default dial code. showDefaultUsername may replace it from saved state
        // or remembered prefs.
        selectPhoneCountry(selectedCountry)

        requireView().findViewById<TextView>(R.id.tvCountryCode).setOnClickListener(1000L) {
            ActivityUtil.startActivityForResult(
                this, Intent(activity, CountryCodePickerActivity::class.java), Code.PROFILE_SELECT_COUNTRY_CODE
            )
        }

        // Pressing Done on the keyboard in the password field submits the form, just like the
        // login button.
        requireView().findViewById<EditText>(R.id.edittextPassword).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tryToLogin()
                true
            } else {
                false
            }
        }
        // Registered before showDefaultUsername, so any later change to isChecked in this class
        // also writes IS_REMEMBER_ME to prefs.
        requireView().findViewById<CheckBox>(R.id.checkboxRememberMe)
            .setOnCheckedChangeListener { _, isChecked ->
                SharedPref.set(SharedPrefKey.IS_REMEMBER_ME, isChecked)
            }

        requireView().findViewById<TextView>(R.id.textviewForgotPassword).setOnClickListener(1000L) {
            callback?.onForgotPasswordButtonClick()
        }
        requireView().findViewById<Button>(R.id.buttonLogin).setOnClickListener(1000L) {
            tryToLogin()
        }
        // Must run last, because it selects tabs and fills fields that the code above has already
        // set up.
        showDefaultUsername(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reads the tab name from the custom view tag. When the view or tag is missing, a null
        // string is stored under "selected_tab".
        val selectedTab = view?.findViewById<TabLayout>(R.id.tlOnbSwitch)?.let { getSelectedTab(it) }
        selectedTab?.let { getTabName(it) }.let {
            outState.putString("selected_tab", it)
        }
        // Saves only the abbreviation. showDefaultUsername turns it back into a Country through
        // countryCodeHelper.
        outState.putString("country_code", selectedCountry.abbreviation)
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds exactly two tabs in order, email then phone, and adds neither as selected. Each tab's
     * TextView uses R.id.tlOnbSwitchItem both as its view id and as the tag key that holds its
     * name, which getTabName reads.
     */
    private fun setUpTabViews(tabLayout: TabLayout) {
        val textViewColorsList = ResourcesCompat.getColorStateList(
            resources,
            R.color.onb_switch_text_color_selector,
            null
        )

        var tab = tabLayout.newTab()
        var tabText = TextView(context).apply {
            id = R.id.tlOnbSwitchItem
            gravity = Gravity.CENTER
            setTextColor(textViewColorsList)
            setText(R.string.email)

        }
        tab.customView = tabText
        setTabName(tab, USERNAME_TAB_EMAIL)
        tabLayout.addTab(tab, false)

        tab = tabLayout.newTab()
        tabText = TextView(context).apply {
            id = R.id.tlOnbSwitchItem
            gravity = Gravity.CENTER
            setTextColor(textViewColorsList)
            setText(R.string.phone)
        }
        tab.customView = tabText
        setTabName(tab, USERNAME_TAB_PHONE)
        tabLayout.addTab(tab, false)
    }

    /**
     * Maps a tab name to tab index 0 or 1, selects that tab if needed and swaps which input is
     * visible. Null or unknown names change nothing. Calling select() here fires onTabSelected
     * once the listener is attached, which calls back into this method with the same name, but the
     * isSelected check stops a loop.
     */
    internal fun selectTabView(tabName: String?) {
        when (tabName) {
            USERNAME_TAB_EMAIL -> {
                val subTab = requireView().findViewById<TabLayout>(R.id.tlOnbSwitch).getTabAt(0)
                subTab?.run {
                    if (!isSelected) {
                        select()
                    }
                }
                requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llPhoneNumber).visibility = View.GONE
            }
            USERNAME_TAB_PHONE -> {
                val subTab = requireView().findViewById<TabLayout>(R.id.tlOnbSwitch).getTabAt(1)
                subTab?.run {
                    if (!isSelected) {
                        select()
                    }

                    requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llPhoneNumber).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The single place that changes selectedCountry, so the shown dial code always matches the
     * country later used for sign-in.
     */
    internal fun selectPhoneCountry(country: Country) {
        selectedCountry = country
        requireView().findViewById<TextView>(R.id.tvCountryCode).text = selectedCountry.dialCodeWithPlus
    }

    /**
     * Decides where the first values come from, in priority order: saved instance state, then
     * remembered prefs when no "default_email" argument was given, then the argument itself.
     */
    private fun showDefaultUsername(savedInstanceState: Bundle?) {
        when {
            savedInstanceState != null -> {
                val selectedTab = savedInstanceState.getString("selected_tab")
                val countryCode = savedInstanceState.getString("country_code")
                // An empty or unknown abbreviation gives null, and the current country is kept.
                var country = countryCodeHelper.getCountryByAbbreviation(countryCode.orEmpty())
                selectedTab?.let { selectTabView(it) }
                country?.let { selectPhoneCountry(it) }
            }
            arguments?.getString("default_email").isNullOrBlank() -> {
                // Preferences are read on the IO dispatcher, views are updated on the main thread.
                launchIO {
                    val isRememberMe: Boolean = SharedPref.get(SharedPrefKey.IS_REMEMBER_ME)
                    val username: String = SharedPref.get(SharedPrefKey.LAST_INPUT_USERNAME)
                    val usernameTab: String = SharedPref.get(SharedPrefKey.LAST_INPUT_USERNAME_TAB)
                    withContext(Dispatchers.Main) {
                        when {
                            // Fields are filled only when remember-me is on and a username exists.
                            // The checkbox is still set from the pref in every case.
                            isRememberMe && username.isNotBlank() -> {
                                when (usernameTab) {
                                    USERNAME_TAB_PHONE -> {
                                        selectTabView(USERNAME_TAB_PHONE)
                                        // The phone tab stores "abbreviation:number", as written
                                        // in tryToLogin. For example, "AB:123" splits into ["AB",
                                        // "123"], and limit 2 keeps any later colons inside the
                                        // number.
                                        val values = username.split(':', limit = 2)
                                        val countryCodeValue = values[0]
                                        val phoneNumber = values[1]

                                        var country = countryCodeHelper.getCountryByAbbreviation(countryCodeValue)
                                        // An abbreviation that cannot be resolved falls back to
                                        // the device country, so the dial code is never left
                                        // empty.
                                        if (country == null) {
                                            country = countryCodeHelper.getDeviceCountry()
                                        }
                                        selectPhoneCountry(country)
                                        requireView().findViewById<EditText>(R.id.etPhoneNumber).setText(phoneNumber)
                                    }
                                    USERNAME_TAB_EMAIL -> {
                                        selectTabView(USERNAME_TAB_EMAIL)
                                        requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail).setText(
                                            username
                                        )
                                    }
                                }
                            }
                        }
                        requireView().findViewById<CheckBox>(R.id.checkboxRememberMe).isChecked = isRememberMe
                    }
                }
            }
            else -> {
                // An explicit default email overrides remembered data. The checkbox is unchecked
                // and, if its state changes, the listener stores false.
                selectTabView(USERNAME_TAB_EMAIL)
                requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail).setText(arguments?.getString("default_email"))
                requireView().findViewById<CheckBox>(R.id.checkboxRememberMe).isChecked = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.PROFILE_SELECT_COUNTRY_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker returns the Country as a Parcelable under "country_code". This is
                    // a different use of the same key as the saved-state string.
                    data.getParcelableExtra<Country>("country_code")?.let { country ->
                        selectPhoneCountry(country)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getTopViewId(): Int {
        return R.id.llSsoContainer
    }

    /**
     * Includes both the email field and the phone field, whichever is hidden, together with the
     * password field.
     */
    override fun getFocusChangedEditTexts(): List<EditText> {
        return listOf(
            requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail),
            requireView().findViewById<EditText>(R.id.etPhoneNumber),
            requireView().findViewById<EditText>(R.id.edittextPassword)
        )
    }

    /**
     * Setting isSelected on the custom view drives the onb_switch_text_color_selector colors from
     * setUpTabViews.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        selectTabView(getTabName(tab))
        tab.customView?.isSelected = true
    }
    
    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.customView?.isSelected = false
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    private fun areFieldsComplete(): Boolean {
        // The phone tab is checked by tag name, not by position. A tab with no name counts as the
        // email tab.
        val isUsingPhone = getSelectedTab(requireView().findViewById<TabLayout>(R.id.tlOnbSwitch))?.let { getTabName(it)} == USERNAME_TAB_PHONE
        return when {
            // Blank or whitespace-only input counts as missing. For example, on the phone tab with
            // number "123" and a blank password, the result is false and a toast is shown.
            isUsingPhone && isComplete(requireView().findViewById<EditText>(R.id.etPhoneNumber))
            && isComplete(requireView().findViewById<EditText>(R.id.edittextPassword)) -> true
            !isUsingPhone && isComplete(requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail))
            && isComplete(requireView().findViewById<EditText>(R.id.edittextPassword)) -> true
            else -> false
        }
    }

    private fun tryToLogin() {
        if (areFieldsComplete()) {
            DeviceUtil.hideVirtualKeyboard(activity, requireView().findViewById<EditText>(R.id.edittextPassword))
            val isUsingPhone = getSelectedTab(requireView().findViewById<TabLayout>(R.id.tlOnbSwitch))?.let { getTabName(it)} == USERNAME_TAB_PHONE
            val usernameOrEmail = if (isUsingPhone) {
                // The dial code and the typed digits are joined with no separator. If dialCode is
                // "44" and the field holds "700", the host receives "44700".
                selectedCountry.dialCode + requireView().findViewById<EditText>(R.id.etPhoneNumber).text
            } else {
                requireView().findViewById<EditText>(R.id.edittextUsernameOrEmail).text.toString()
            }
            val password = requireView().findViewById<EditText>(R.id.edittextPassword).text.toString()

            // Sign-in is handed to the host first. Remembered values are saved afterwards whatever
            // the outcome, and only when the box is checked. Unchecking never clears earlier saved
            // values.
            callback?.signIn(
                usernameOrEmail,
                password
            )

            if (requireView().findViewById<CheckBox>(R.id.checkboxRememberMe).isChecked) {
                if (isUsingPhone) {
                    SharedPref.set(SharedPrefKey.LAST_INPUT_USERNAME_TAB, USERNAME_TAB_PHONE)
                    // Stores the country abbreviation, not the dial code, so showDefaultUsername
                    // can restore the exact country on the next launch.
                    SharedPref.set(SharedPrefKey.LAST_INPUT_USERNAME, "${selectedCountry.abbreviation}:${requireView().findViewById<EditText>(R.id.etPhoneNumber).text}")
                } else {
                    SharedPref.set(SharedPrefKey.LAST_INPUT_USERNAME_TAB, USERNAME_TAB_EMAIL)
                    SharedPref.set(SharedPrefKey.LAST_INPUT_USERNAME, usernameOrEmail)
                }
            }
        } else {
            ToastUtil.showShort(R.string.fill_in_all_fields)
        }
    }

    // HELPER METHODS
    companion object {
        /**
         * These strings serve as tab tags, as saved-state values and as the
         * LAST_INPUT_USERNAME_TAB pref values, so changing them makes existing saved data
         * unreadable.
         */
        private const val USERNAME_TAB_EMAIL = "email"
        private const val USERNAME_TAB_PHONE = "phone"

        @JvmStatic
        fun newInstance(defaultEmail: String?): LoginFragment {
            // The email goes into arguments under "default_email", so it survives fragment
            // recreation. A null or blank value makes showDefaultUsername fall back to remembered
            // prefs.
            return LoginFragment().applyArguments {
                putString("default_email", defaultEmail)
            }
        }

        private fun getSelectedTab(tabLayout: TabLayout): TabLayout.Tab? {
            // When nothing is selected, the position is out of range and getTabAt returns null.
            return tabLayout.getTabAt(tabLayout.selectedTabPosition)
        }

        private fun getTabName(tab: TabLayout.Tab): String? {
            return tab.customView?.getTag(R.id.tlOnbSwitchItem)?.toString()
        }

        private fun setTabName(tab: TabLayout.Tab, value: String) {
            tab.customView?.setTag(R.id.tlOnbSwitchItem, value)
        }

        private fun isComplete(editText: EditText): Boolean {
            return when {
                editText.text.isNullOrBlank() -> false
                else -> true
            }
        }
    }

    /**
     * onLoadWebView, used by the sign-in tip link, comes from GoPrivacyPolicyListener. A host must
     * implement both interfaces' methods to handle every action here.
     */
    interface LoginFragmentListener : GoPrivacyPolicyListener {
        fun signIn(usernameOrEmail: String?, password: String?)
        fun onForgotPasswordButtonClick()
        fun onLoginWithGoogleButtonClick(userData: OAuthUserData)
        fun onLoginWithOffice365ButtonClick(userData: OAuthUserData)
    }
}
