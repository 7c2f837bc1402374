/*
 * Runs sign-in, sign-up, account recovery and the onboarding steps in one activity. It swaps the
 * main-content fragment and receives each fragment's callbacks through the listener interfaces it
 * implements. createMainContentFragment picks the first screen from an integer start code, read
 * from the intent or from saved state, and later callbacks call replaceMainContentFragment to move
 * on. A successful login saves the session and calls checkOnBoardingStatus, while
 * goToOnBoardingStep turns a step name into the next fragment or leaves for the main screen, a
 * group screen or the interest picker. mFlow records which kind of login is running, so the shared
 * success and error callbacks can branch on it.
 */
package com.edmodo.app.page.auth

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityAuthBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.activity
import com.edmodo.app.base.hideBackButton
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.showBackButton
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.auth.AccountRecovery
import com.edmodo.app.model.datastructure.authentication.AgeVerification
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.onboarding.OrgOnboarding
import com.edmodo.app.model.datastructure.profile.Country
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.login.EdmodoLogin
import com.edmodo.app.page.auth.login.GoogleLogin
import com.edmodo.app.page.auth.login.OAuthLogin
import com.edmodo.app.page.auth.login.OAuthUserData
import com.edmodo.app.page.auth.login.OfficeLogin
import com.edmodo.app.page.auth.login.PrivacyPolicyHelper
import com.edmodo.app.page.auth.step.AccountRecoveryByTextFragment
import com.edmodo.app.page.auth.step.AccountRecoveryConfirmFragment
import com.edmodo.app.page.auth.step.AccountRecoveryContactPeopleFragment
import com.edmodo.app.page.auth.step.AccountRecoveryFragment
import com.edmodo.app.page.auth.step.AccountRecoverySelectionFragment
import com.edmodo.app.page.auth.step.AuthHomeFragment
import com.edmodo.app.page.auth.step.AuthToolbarNavIconSetter
import com.edmodo.app.page.auth.step.AuthenticationCompletable
import com.edmodo.app.page.auth.step.BirthdayInputFragment
import com.edmodo.app.page.auth.step.EmailVerifyFragment
import com.edmodo.app.page.auth.step.EmailVerifySuccessfullyFragment
import com.edmodo.app.page.auth.step.LinkAccountFragment
import com.edmodo.app.page.auth.step.LoginFragment
import com.edmodo.app.page.auth.step.NameInputFragment
import com.edmodo.app.page.auth.step.ParentInputFragment
import com.edmodo.app.page.auth.step.PhoneVerifyFragment
import com.edmodo.app.page.auth.step.PhoneVerifySuccessfullyFragment
import com.edmodo.app.page.auth.step.SelectCountryFragment
import com.edmodo.app.page.auth.step.SignUpHomeFragment
import com.edmodo.app.page.auth.step.TeacherInputFragment
import com.edmodo.app.page.auth.step.UserRegStepHelper
import com.edmodo.app.page.auth.step.guidance.CreateFirstClassFragment
import com.edmodo.app.page.auth.step.guidance.CustomizeClassFragment
import com.edmodo.app.page.auth.step.guidance.IntentionPickerFragment
import com.edmodo.app.page.auth.step.org.NewEmailForPersonalAccountFragment
import com.edmodo.app.page.auth.step.org.NewPasswordForOrgAccountFragment
import com.edmodo.app.page.auth.step.org.OrgAccountAlreadyActivatedFragment
import com.edmodo.app.page.auth.step.org.OrgAccountResetPasswordFragment
import com.edmodo.app.page.auth.step.org.OrgAccountResetSuccessfullyFragment
import com.edmodo.app.page.auth.step.org.OrgOnbSuccessfullyFragment
import com.edmodo.app.page.auth.step.student.AgeInsensitiveStudentInputFragment
import com.edmodo.app.page.auth.step.student.EssentialInfoCollectFragment
import com.edmodo.app.page.auth.step.student.StudentInputFragment
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.parents.InviteParentFragment
import com.edmodo.app.page.stream.hashtag.SelectInterestActivity
import com.edmodo.app.track.TrackMixPanel
import com.edmodo.app.upgrade.UpgradeHelper
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AppRoutingHelper
import com.edmodo.app.util.AuthUtil
import com.edmodo.app.util.FirebaseRemoteConfigHelper
import com.edmodo.app.util.NetworkErrorUtil
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ViewTooltip
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.util.cache.CacheHelper
import com.edmodo.network.http.Guest
import java.lang.ref.WeakReference
import java.net.HttpURLConnection

/**
 * Each step fragment reports back through one of these interfaces, and the activity alone decides
 * which fragment comes next. That keeps the order of steps in this class rather than in the
 * fragments.
 */
@Guest
class AuthActivity :
    BaseActivity<ActivityAuthBinding>(),
    GoogleLogin.GoogleLoginCallback,
    OfficeLogin.OfficeLoginCallback,
    EdmodoLogin.EdmodoLoginCallback,
    DialogInterface.OnCancelListener,
    AuthHomeFragment.AuthHomeFragmentListener,
    LoginFragment.LoginFragmentListener,
    SelectCountryFragment.Callback,
    EssentialInfoCollectFragment.Callback,
    StudentInputFragment.Callback,
    AgeInsensitiveStudentInputFragment.Callback,
    ParentInputFragment.Callback,
    NewEmailForPersonalAccountFragment.Callback,
    OrgAccountAlreadyActivatedFragment.Callback,
    NewPasswordForOrgAccountFragment.Callback,
    OrgOnbSuccessfullyFragment.Callback,
    OrgAccountResetPasswordFragment.Callback,
    OrgAccountResetSuccessfullyFragment.Callback,
    AccountRecoveryFragment.AccountRecoveryConfirmedListener,
    AccountRecoverySelectionFragment.AccountRecoverySelectionListener,
    AccountRecoveryConfirmFragment.AccountRecoveryConfirmListener,
    SignUpHomeFragment.SignUpHomeFragmentListener,
    NameInputFragment.NameInputFragmentListener,
    TeacherInputFragment.TeacherInputListener,
    EmailVerifyFragment.EmailVerifyListener,
    EmailVerifySuccessfullyFragment.EmailVerifySuccessfullyListener,
    BirthdayInputFragment.BirthdayInputListener,
    IntentionPickerFragment.IntentionPickerListener,
    CreateFirstClassFragment.CreateFirstClassListener,
    CustomizeClassFragment.CustomizeClassListener,
    InviteParentFragment.AccountSafetyListener,
    PhoneVerifyFragment.PhoneVerifyListener,
    PhoneVerifySuccessfullyFragment.PhoneVerifySuccessfullyListener,
    LinkAccountFragment.AccountMergeFragmentListener {

    // The FIRST_FRAGMENT_IS_* codes travel under KEY_FIRST_FRAGMENT in the launch intent and in
    // saved state. goToOnBoardingStep also writes them back into the current intent as the user
    // moves through onboarding.
    companion object {

        /**
         * This is also the fallback when the intent has no start code. setHomeButtonEnabled treats
         * only this code as having no screen behind the first fragment.
         */
        const val FIRST_FRAGMENT_IS_AUTH = 0
        const val FIRST_FRAGMENT_IS_SIGN_IN = 1
        const val FIRST_FRAGMENT_IS_SIGN_UP = 2

        /**
         * starts the flow at NameInputFragment
         */
        const val FIRST_FRAGMENT_IS_NAME_INPUT = 3

        /**
         * starts the flow at IntentionPickerFragment
         */
        const val FIRST_FRAGMENT_IS_INTENTION_PICKER = 4

        /**
         * Paired with the "verified_parent_email" extra, which decides whether EmailVerifyFragment
         * verifies the parent's email or the user's own.
         */
        const val FIRST_FRAGMENT_IS_VERIFY_EMAIL = 5

        /**
         * starts the flow at BirthdayInputFragment
         */
        const val FIRST_FRAGMENT_IS_FILL_BIRTHDAY = 6

        /**
         * Private, so the only way to start here is the two-argument createIntent, which also
         * supplies the org email and payload.
         */
        private const val FIRST_FRAGMENT_IS_ENTERPRISE_ONBOARDING = 7

        /**
         * Opens OrgAccountResetPasswordFragment.
         */
        const val FIRST_FRAGMENT_IS_RESET_PASSWORD = 8

        /**
         * Opens InviteParentFragment.
         */
        const val FIRST_FRAGMENT_IS_ACCOUNT_SAFETY = 9

        /**
         * Paired with the "verified_parent_phone" extra in the same way as the email code.
         */
        const val FIRST_FRAGMENT_IS_VERIFY_PHONE = 10

        /**
         * Builds the intent against the application instance. onCreate reads the code back only
         * when there is no saved state, so after recreation the saved code wins.
         */
        @JvmStatic
        fun createIntent(firstFragment: Int): Intent =
            Intent(Edmodo.getInstance(), AuthActivity::class.java)
                .putExtra(KEY_FIRST_FRAGMENT, firstFragment)

        /**
         * The payload is what createMainContentFragment hands to
         * NewEmailForPersonalAccountFragment when this start code is chosen.
         */
        @JvmStatic
        fun createIntent(orgEmail: String?, payload: String?): Intent =
            Intent(Edmodo.getInstance(), AuthActivity::class.java)
                .putExtra(KEY_FIRST_FRAGMENT, FIRST_FRAGMENT_IS_ENTERPRISE_ONBOARDING)
                .putExtra("org_email", orgEmail)
                .putExtra("payload", payload)

        /**
         * No start code is attached, so onCreate falls back to FIRST_FRAGMENT_IS_AUTH and the home
         * screen opens.
         */
        @JvmStatic
        fun createIntent(): Intent =
            Intent(Edmodo.getInstance(), AuthActivity::class.java)

        private const val KEY_FIRST_FRAGMENT = "first_fragment"
    }

    // Set just before each login path starts. onEdmodoLoginSuccess sends the three OAuth values to
    // account linking, onEdmodoLoginError treats OAUTH_SIGN_UP and OAUTH_MERGE_ACCOUNTS as OAuth
    // failures, and finishAuthentication tracks only SIGN_UP.
    private enum class Flow {
        SIGN_IN,
        SIGN_UP,
        OAUTH_SIGN_IN,
        OAUTH_SIGN_UP,
        OAUTH_MERGE_ACCOUNTS
    }

    // Holds "oauth_type_office" or "oauth_type_google", set by the matching button.
    // linkOAuthAccount dispatches on it, so the empty default links nothing.
    private var mOAuthType = ""
    // The start code of the screen currently shown. It is saved, written into the intent by
    // goToOnBoardingStep, and read by setHomeButtonEnabled.
    private var mFirstFragment = 0
    // Selects the parent variant of EmailVerifyFragment. goToOnBoardingStep clears it on every
    // step and sets it only for "s_verify_parent_email".
    private var isVerifiedParentEmail = false
    // Selects the parent variant of PhoneVerifyFragment. It is set only for
    // "s_verify_parent_phone".
    private var isVerifiedParentPhone = false
    // Sent as the "page" extra to NavigationTabActivity when onboarding ends. It starts at 101,
    // and joinToClass sets it to 102 before it checks onboarding again.
    private var navigationTabId = 101
    // When true, the end of onboarding opens SelectInterestActivity instead of the main screen.
    // The activity result (Code.SELECT_INTERESTS) clears it and checks onboarding again.
    private var gotoSelectedInterest = false
    // Comes from the two-argument createIntent and is kept across recreation.
    private var mOrgEmail: String? = null
    // Payload for the enterprise-onboarding first screen.
    private var mOrgPayload: String? = null
    // Set by onUpdateGroupSuccess. If it is still non-null when onboarding ends, the user goes to
    // that group's detail screen instead of the main screen.
    private var mGroupMembership: GroupMembership? = null
    private var mFlow: Flow? = null
    // Present when an AccountManager authenticator starts this activity. onCreate tells it the
    // request is continuing, and finish answers it.
    private var mAccountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    // finish passes this to the authenticator response as the result. When it is null, finish
    // reports a cancel instead.
    private var mResultBundle: Bundle? = null

    // All state fields are set before super.onCreate, so they are already in place when the base
    // class runs its own setup.
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarCompat.setStatusBarStyle(this, Color.WHITE, true)

        // Saved state takes priority over the intent, because it records the step reached before
        // recreation.
        if (savedInstanceState != null) {
            mOAuthType = savedInstanceState.getString("oauth_type", "")
            mFirstFragment = savedInstanceState.getInt(KEY_FIRST_FRAGMENT)
            isVerifiedParentEmail = savedInstanceState.getBoolean("verified_parent_email")
            isVerifiedParentPhone = savedInstanceState.getBoolean("verified_parent_phone")
            navigationTabId =
                savedInstanceState.getInt("sub_tab_id", 101)
            gotoSelectedInterest = savedInstanceState.getBoolean("selected_interests", false)
            mOrgEmail = savedInstanceState.getString("org_email")
            mOrgPayload = savedInstanceState.getString("payload")
            // Read back from the parcel cache entry that onSaveInstanceState wrote under the same
            // key. A missing entry gives null through the nullable cast.
            mGroupMembership = CacheHelper.getParcelCache(savedInstanceState, "group_membership") as GroupMembership?
        } else {
            // A plain launch with no code opens the sign-in/sign-up home screen.
            mFirstFragment = intent.getIntExtra(KEY_FIRST_FRAGMENT, FIRST_FRAGMENT_IS_AUTH)
            isVerifiedParentEmail = intent.getBooleanExtra("verified_parent_email", false)
            isVerifiedParentPhone = intent.getBooleanExtra("verified_parent_phone", false)
            mOrgEmail = intent.getStringExtra("org_email")
            mOrgPayload = intent.getStringExtra("payload")
            // A fresh launch starts with no group to open and the default page 101.
            mGroupMembership = null
            navigationTabId = 101
        }
        super.onCreate(savedInstanceState)
        // Read from the intent on every create, including recreation, so whichever instance
        // finishes answers the authenticator.
        mAccountAuthenticatorResponse =
            intent.getParcelableExtra("accountAuthenticatorResponse")
        mAccountAuthenticatorResponse?.onRequestContinued()
        // The back or home icon depends on the back-stack depth, so it is refreshed on every push
        // and pop. onResume refreshes it too.
        supportFragmentManager.addOnBackStackChangedListener { setHomeButtonEnabled() }
        // Starts fetching the remote sign-up email limit early, before the sign-up screens need
        // it.
        FirebaseRemoteConfigHelper.getSignUpEmailLimit()
        // A weak reference lets the upgrade check run without keeping this activity in memory
        // after it closes.
        UpgradeHelper.checkForceUpgradeFromFirebase(WeakReference(this))
    }

    // Writes the same keys that onCreate reads back. Keep the two in sync when adding state.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("oauth_type", mOAuthType)
        outState.putInt(KEY_FIRST_FRAGMENT, mFirstFragment)
        outState.putBoolean("verified_parent_email", isVerifiedParentEmail)
        outState.putBoolean("verified_parent_phone", isVerifiedParentPhone)
        outState.putInt("sub_tab_id", navigationTabId)
        outState.putBoolean("selected_interests", gotoSelectedInterest)
        outState.putString("org_email", mOrgEmail)
        outState.putString("payload", mOrgPayload)
        CacheHelper.putParcelCache(outState, this, "group_membership", mGroupMembership)
        super.onSaveInstanceState(outState)
    }

    // On an onboarding step page, while onboarding is being shown, going back is allowed only if
    // UserRegStepHelper.canGoBack agrees. That check runs on the IO dispatcher behind a wait
    // indicator. Other pages go back normally.
    override fun onBackPressed() {
        val curFragment = mainContentFragment
        if (curFragment.isOnboardingStepPage() && UserRegStepHelper.isCurrentUserDisplayOnboarding) {
            // current step is on boarding page
            showWaitIndicator(false)
            launchUI(this) {
                try {
                    // Inside the coroutine lambda, the explicit super@AuthActivity is needed to
                    // reach the activity's own back handling.
                    if (withIO { UserRegStepHelper.canGoBack() }) {
                        // go back to previous step of current user
                        super@AuthActivity.onBackPressed()
                    } else {
                        // we still have some fragments in the stack
                        val fragmentManager = supportFragmentManager
                        // If the server refuses to step back but fragments remain, the user stays
                        // on this step and sees a toast. With an empty stack the app exits
                        // instead.
                        if (fragmentManager.backStackEntryCount > 0) {
                            ToastUtil.showShort(R.string.onb_go_back_error_general)
                        } else {
                            // no fragment in the stack, exit the app immediately
                            Edmodo.getInstance().exitApp()
                        }
                    }
                } finally {
                    // This runs in finally, so the indicator is hidden even if canGoBack throws.
                    this@AuthActivity.hideWaitIndicator()
                }
            }
        } else {
            // These two screens can show a tooltip view that is looked up in the activity's view
            // hierarchy. It is removed here before the fragment goes.
            if (curFragment is TeacherInputFragment || curFragment is EssentialInfoCollectFragment) {
                (findViewById<View>(R.id.edmTooltipView) as? ViewTooltip.TooltipView)?.remove()
            }
            super.onBackPressed()
        }
    }

    // An extension on a nullable Fragment, so a missing main fragment yields false.
    private fun Fragment?.isOnboardingStepPage(): Boolean =
        this is EmailVerifyFragment ||
            this is InviteParentFragment ||
            this is PhoneVerifyFragment ||
            this is BirthdayInputFragment ||
            this is NameInputFragment ||
            this is IntentionPickerFragment

    // The authenticator gets exactly one answer: a result when mResultBundle is set, otherwise a
    // cancel. The reference is then cleared so a second finish sends nothing.
    override fun finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse!!.onResult(mResultBundle)
            } else {
                mAccountAuthenticatorResponse!!.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled",
                )
            }
            mAccountAuthenticatorResponse = null
        }
        super.finish()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Code.SELECT_INTERESTS is the request code used when SelectInterestActivity is launched from
        // goToOnBoardingStep. The flag is cleared first so the next onboarding check does not open
        // that screen again.
        if (requestCode == Code.SELECT_INTERESTS) {
            gotoSelectedInterest = false
            checkOnBoardingStatus("intention_picker2")
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateAccountButtonClick() {
        // The classroom app first lets the user pick a role on SignUpHomeFragment.
        if (Edmodo.isClassroomApp) {
            replaceMainContentFragment(SignUpHomeFragment(), true)
        } else {
            // Outside the classroom app, only parents can sign up, so the country picker opens
            // directly for a parent.
            onSignUpButtonClick(User.TYPE_PARENT)
        }
    }

    // The chosen role is passed to SelectCountryFragment, which returns it through
    // onCountrySelected.
    override fun onSignUpButtonClick(userType: Int) {
        replaceMainContentFragment(SelectCountryFragment.newInstance(userType), true)
    }

    override fun onCountrySelected(
        isSSOEnabled: Boolean,
        userType: Int,
        country: Country,
        ageVerification: AgeVerification?,
    ) {
        // Role 1 opens the teacher form, 2 the student essential-info form and 3 the parent form.
        // Any other value gives a null fragment.
        val fragment = when (userType) {
            1 -> TeacherInputFragment.newInstance(isSSOEnabled, country)
            2 ->
                EssentialInfoCollectFragment.newInstance(isSSOEnabled, country, ageVerification)

            3 -> ParentInputFragment.newInstance(isSSOEnabled, country)

            else -> null
        }
        replaceMainContentFragment(fragment, true)
    }

    // Delegates with no default email.
    override fun onLoginButtonClick() {
        onLoginButtonClick(null)
    }

    override fun onLoginButtonClick(defaultEmail: String?) {
        replaceMainContentFragment(LoginFragment.newInstance(defaultEmail), true)
    }

    // The fragment asks for the password and calls back onLinkAccount.
    override fun onRequirePasswordForLinkAccount(username: String) {
        replaceMainContentFragment(LinkAccountFragment.newInstance(username), true)
    }

    // Null credentials become empty strings before the login call.
    override fun signIn(
        usernameOrEmail: String?,
        password: String?,
    ) {
        mFlow = Flow.SIGN_IN
        onTryToLogin(usernameOrEmail.orEmpty(), password.orEmpty())
    }

    override fun signUp(userData: OAuthUserData) {
        mFlow = Flow.SIGN_UP
        onTryToSignUp(userData)
    }

    // Logs in without routing under OAUTH_MERGE_ACCOUNTS. onEdmodoLoginSuccess then links the
    // OAuth account instead of saving a session.
    override fun onLinkAccount(
        username: String,
        password: String,
    ) {
        mFlow = Flow.OAUTH_MERGE_ACCOUNTS
        edmodoLogin.loginWithoutRouting(username, password, this)
    }

    // Only the username is trimmed. Spaces in the password are kept.
    override fun onTryToLogin(
        username: String,
        password: String,
    ) {
        showWaitIndicator(true)
        edmodoLogin.login(username.trim(), password, this)
    }

    override fun onTryToSignUp(userData: OAuthUserData) {
        showWaitIndicator(true)
        edmodoLogin.signUp(userData, this)
    }

    // A user type of TYPE_UNKNOWN means an existing user is logging in. A known type means signing
    // up with that role.
    override fun onLoginWithOffice365ButtonClick(userData: OAuthUserData) {
        mOAuthType = "oauth_type_office"
        if (userData.userType == User.TYPE_UNKNOWN) {
            mFlow = Flow.OAUTH_SIGN_IN
            officeLogin.login(this)
        } else {
            mFlow = Flow.OAUTH_SIGN_UP
            officeLogin.signUp(userData, this)
        }
    }

    // Same branching as the Office button, using the Google login helper.
    override fun onLoginWithGoogleButtonClick(userData: OAuthUserData) {
        mOAuthType = "oauth_type_google"

        if (userData.userType == User.TYPE_UNKNOWN) {
            mFlow = Flow.OAUTH_SIGN_IN
            googleLogin.login(this)
        } else {
            mFlow = Flow.OAUTH_SIGN_UP
            googleLogin.signUp(userData, this)
        }
    }

    // The classroom app runs recovery inside this activity. The other app opens the separate
    // RecoverPasswordActivity.
    override fun onForgotPasswordButtonClick() {
        if (Edmodo.isClassroomApp) {
            replaceMainContentFragment(AccountRecoveryFragment(), true)
        } else {
            val intent = RecoverPasswordActivity.createIntent()
            ActivityUtil.startActivity(this, intent)
        }
    }

    // Type 1 recovers by text message, 2 and 3 open the contact-people screen with the type passed
    // on, and 0 goes straight to confirmation. Other values do nothing.
    override fun onAccountRecoverySelected(
        type: Int,
        accountRecovery: AccountRecovery?,
    ) {
        when (type) {
            1 ->
                replaceMainContentFragment(
                    AccountRecoveryByTextFragment.newInstance(accountRecovery),
                    true,
                )

            2,
            3,
            ->
                replaceMainContentFragment(
                    AccountRecoveryContactPeopleFragment.newInstance(type, accountRecovery),
                    true,
                )

            0 -> onAccountRecoveryConfirmed()
        }
    }

    override fun onAccountRecoveryConfirmed() {
        // Requests a cleared back stack, so back cannot return into the recovery steps.
        replaceMainContentFragment(AccountRecoveryConfirmFragment(), shouldAddToBackStack = false, clearBackStack = true)
    }

    override fun onAccountRecoverySelection(accountRecovery: AccountRecovery?) {
        replaceMainContentFragment(AccountRecoverySelectionFragment.newInstance(accountRecovery), true)
    }

    // The session is cleared before the home screen is shown again with an empty back stack.
    override fun onLogoutClick() {
        cleanSession()
        replaceMainContentFragment(AuthHomeFragment(), shouldAddToBackStack = false, clearBackStack = true)
    }

    override fun onEmailVerifiedSuccessfully() {
        // The success screen takes the verify screen's place rather than stacking on it.
        replaceMainContentFragment(
            EmailVerifySuccessfullyFragment.newInstance(),
            shouldAddToBackStack = false,
            clearBackStack = true,
        )
    }

    // Each completion callback reports the server name of the step it finished, so
    // checkOnBoardingStatus can ask for the next one.
    override fun onEmailVerifiedCompleted() {
        showWaitIndicator(false)
        // check next onboarding step
        checkOnBoardingStatus("verify_email")
    }

    override fun onNameInputComplete(response: User?) {
        // check next onboarding step
        showWaitIndicator(false)
        checkOnBoardingStatus("complete_profile2")
    }

    override fun onBirthdayUpdatedSuccessfully() {
        // check next onboarding step
        showWaitIndicator(false)
        checkOnBoardingStatus("birth_date")
    }

    // The page index chooses both the URL and the title from PrivacyPolicyHelper.
    override fun onLoadWebView(pageToLoad: Int) {
        val url = PrivacyPolicyHelper.getUrl(pageToLoad)
        val title = PrivacyPolicyHelper.getTitle(this, pageToLoad)
        ActivityUtil.startActivity(
            this,
            EdmodoWebViewActivity.createIntent(title, url, null),
        )
    }

    override fun onPhoneVerifiedSuccessfully(isVerifiedParentPhone: Boolean) {
        // The positional arguments mean "not added to the back stack" and "clear the back stack",
        // as in the named calls elsewhere.
        replaceMainContentFragment(
            PhoneVerifySuccessfullyFragment.newInstance(isVerifiedParentPhone),
            false,
            true,
        )
    }

    override fun onPhoneVerifiedCompleted() {
        // check next onboarding step
        showWaitIndicator(false)
        checkOnBoardingStatus("verify_phone_number")
    }

    override fun onAccountSafetySuccessfully() {
        // check next onboarding step
        showWaitIndicator(false)
        checkOnBoardingStatus("account_safety")
    }

    // Skipping reports the same "account_safety" step as success, so onboarding moves on either
    // way.
    override fun onAccountSafetySkipClick() {
        // check next onboarding step
        showWaitIndicator(false)
        checkOnBoardingStatus("account_safety")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads see the newest intent. This includes
        // createMainContentFragment's "default_email" and the deep-link data copied by
        // goToMainStreamActivity.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the back icon, which can change while the activity is in the background.
        setHomeButtonEnabled()
    }

    // Maps mFirstFragment to the first screen. Any unknown code falls back to the home screen, so
    // an out-of-range extra cannot leave the activity empty.
    override fun createMainContentFragment(): Fragment =
        when (mFirstFragment) {
            FIRST_FRAGMENT_IS_AUTH -> {
                // Sign-in or sign-up
                AuthHomeFragment()
            }

            FIRST_FRAGMENT_IS_SIGN_IN -> {
                // let passes the nullable extra straight through, so a missing "default_email"
                // gives LoginFragment a null default.
                intent?.getStringExtra("default_email").let {
                    LoginFragment.newInstance(it)
                }
            }

            FIRST_FRAGMENT_IS_SIGN_UP -> SignUpHomeFragment()

            // The form is prefilled from the saved session, so a current user must already be
            // stored.
            FIRST_FRAGMENT_IS_NAME_INPUT ->
                NameInputFragment.newInstance(
                    userType = Session.getCurrentUserType(),
                    userId = Session.getCurrentUserId(),
                    firstName = Session.getCurrentUserFirstName(),
                    lastName = Session.getCurrentUserLastName(),
                )

            FIRST_FRAGMENT_IS_INTENTION_PICKER -> IntentionPickerFragment.newInstance()

            FIRST_FRAGMENT_IS_VERIFY_EMAIL -> EmailVerifyFragment.newInstance(isVerifiedParentEmail)

            FIRST_FRAGMENT_IS_FILL_BIRTHDAY -> BirthdayInputFragment.newInstance()

            FIRST_FRAGMENT_IS_ENTERPRISE_ONBOARDING -> NewEmailForPersonalAccountFragment.newInstance(mOrgPayload, false)

            FIRST_FRAGMENT_IS_RESET_PASSWORD -> OrgAccountResetPasswordFragment.newInstance()

            FIRST_FRAGMENT_IS_ACCOUNT_SAFETY -> InviteParentFragment.newInstance()

            FIRST_FRAGMENT_IS_VERIFY_PHONE -> PhoneVerifyFragment.newInstance(isVerifiedParentPhone)

            else -> AuthHomeFragment()
        }

    // Joins on the IO dispatcher. A pending membership shows the pending dialog; otherwise a toast
    // names the group, using an empty name if the response is null. Success then tracks the join,
    // sets page 102 and checks onboarding. Only NetworkError is caught and turned into a message.
    override fun joinToClass(groupCode: String) {
        launchUI(this) {
            try {
                val membership = withIO { OneAPI.service.joinGroupByCode(groupCode) }
                if (membership != null && membership.type == GroupMembership.TYPE_PENDING_MEMBER) {
                    AlertDialogFactory.showJoinGroupPendingDialog(activity, membership.group)
                } else {
                    val groupName = membership?.groupName ?: ""
                    ToastUtil.showShort(R.string.successfully_joined_x_group, groupName)
                }
                TrackMixPanel.GroupJoinedEnterCodeSuccess().send()
                navigationTabId = 102
                checkOnBoardingStatus("intention_picker2")
            } catch (error: NetworkError) {
                onJoinGroupError(error)
            }
        }
    }

    private fun onJoinGroupError(error: NetworkError) {
        // Maps server error codes to messages. For example, 9100 shows "already joined", and 403
        // and 6100 both show the invalid-code message. Any other code falls to the generic
        // failure.
        when (NetworkErrorUtil.getErrorCode(error)) {
            403 -> {
                ToastUtil.showShort(R.string.error_join_group_invalid_code)
                LogUtil.e(error) { "Joining the group is forbidden" }
            }
            3600 -> {
                ToastUtil.showShort(R.string.error_join_group_locked)
                LogUtil.e(error) { "The group is locked" }
            }
            6100 -> {
                ToastUtil.showShort(R.string.error_join_group_invalid_code)
                LogUtil.e(error) { "Invalid group code" }
            }
            9100 -> {
                ToastUtil.showShort(R.string.error_join_group_already_joined)
                LogUtil.e(error) { "The group was already joined" }
            }
            else -> {
                ToastUtil.showShort(R.string.join_group_failed)
                LogUtil.e(error) { "Failed to join the group" }
            }
        }
    }

    override fun createClass() {
        // CreateFirstClassFragment calls back onCreateGroupClick, which opens
        // CustomizeClassFragment.
        replaceMainContentFragment(CreateFirstClassFragment.newInstance(), true)
    }

    override fun onCreateGroupClick(group: Group?) {
        // CustomizeClassFragment reports through onUpdateGroupSuccess, which stores the membership
        // for the end of onboarding.
        replaceMainContentFragment(CustomizeClassFragment.newInstance(group), true)
    }

    override fun collaborateWithTeachers() {
        // The flag must be set before the check, so the final onboarding branch opens
        // SelectInterestActivity.
        gotoSelectedInterest = true
        checkOnBoardingStatus("intention_picker2")
    }

    override fun onUpdateGroupSuccess(groupMembership: GroupMembership) {
        // Stored before the check, so ending onboarding opens this group's detail screen.
        mGroupMembership = groupMembership
        checkOnBoardingStatus("intention_picker2")
    }

    // Runs the check in a coroutine tied to this activity. currentStep is the step just finished,
    // or null right after login.
    fun checkOnBoardingStatus(currentStep: String?) {
        launchUI(activity) {
            checkOnBoardingStatusStep(this@AuthActivity, currentStep)
        }
    }

    // Maps a server step name to its fragment. The "s_", "t_" and "p_" prefixes share fragments
    // where the screens match. For example, "s_verify_parent_phone" sets code 10 and
    // isVerifiedParentPhone to true, opens PhoneVerifyFragment(true), and writes first_fragment=10
    // and verified_parent_phone=true into the intent.
    fun goToOnBoardingStep(currentStep: String?) {
        // Both flags start false, so only the two parent-specific branches turn one on.
        isVerifiedParentEmail = false
        isVerifiedParentPhone = false
        when (currentStep) {
            "s_complete_profile",
            "t_complete_profile",
            "p_complete_profile",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_NAME_INPUT
                // Profile completion, the intention picker and notify-parent are the branches that
                // set this preference.
                SharedPref.set(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP, true)
                replaceMainContentFragment(
                    NameInputFragment.newInstance(
                        userType = Session.getCurrentUserType(),
                        userId = Session.getCurrentUserId(),
                        firstName = Session.getCurrentUserFirstName(),
                        lastName = Session.getCurrentUserLastName(),
                    ),
                    true,
                )
            }
            "init" -> {
                mFirstFragment = FIRST_FRAGMENT_IS_AUTH
                // "init" goes back to the home screen without adding a back-stack entry.
                replaceMainContentFragment(AuthHomeFragment(), false)
            }
            "s_fill_birthday",
            "t_fill_birthday",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_FILL_BIRTHDAY
                replaceMainContentFragment(BirthdayInputFragment.newInstance(), true)
            }
            "s_reset_password",
            "t_reset_password",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_RESET_PASSWORD
                replaceMainContentFragment(OrgAccountResetPasswordFragment.newInstance(), true)
            }
            "s_verify_email",
            "t_verify_email",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_VERIFY_EMAIL
                replaceMainContentFragment(EmailVerifyFragment.newInstance(false), true)
            }
            "p_verify_phone",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_VERIFY_PHONE
                replaceMainContentFragment(PhoneVerifyFragment.newInstance(false), true)
            }
            "s_verify_parent_phone",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_VERIFY_PHONE
                isVerifiedParentPhone = true
                replaceMainContentFragment(PhoneVerifyFragment.newInstance(true), true)
            }
            "s_verify_parent_email",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_VERIFY_EMAIL
                isVerifiedParentEmail = true
                replaceMainContentFragment(EmailVerifyFragment.newInstance(true), true)
            }
            "t_intention_picker",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_INTENTION_PICKER
                SharedPref.set(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP, true)
                replaceMainContentFragment(IntentionPickerFragment.newInstance(), true)
            }
            "s_notify_parent",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_ACCOUNT_SAFETY
                SharedPref.set(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP, true)
                replaceMainContentFragment(InviteParentFragment.newInstance(), true)
            }
            "p_verify_email",
            -> {
                mFirstFragment = FIRST_FRAGMENT_IS_VERIFY_EMAIL
                replaceMainContentFragment(EmailVerifyFragment.newInstance(false), true)
            }
            else -> {
                // "done" and any unknown step leave the onboarding flow
                if (gotoSelectedInterest) {
                    SelectInterestActivity.createIntent("home_page").apply {
                        startActivityForResult(this, Code.SELECT_INTERESTS)
                    }
                } else {
                    // The interest picker takes precedence over a stored group, and a stored group
                    // takes precedence over the main screen.
                    if (mGroupMembership != null) {
                        goToGroupDetailActivity(mGroupMembership)
                    } else {
                        goToMainStreamActivity(navigationTabId)
                    }
                }
                // The return skips the intent update below, since this branch leaves onboarding.
                return
            }
        }
        // Keeping the step in the intent means a recreation without saved state still restarts at
        // this step.
        intent?.apply {
            putExtra(KEY_FIRST_FRAGMENT, mFirstFragment)
            putExtra("verified_parent_email", isVerifiedParentEmail)
            putExtra("verified_parent_phone", isVerifiedParentPhone)
        }
    }

    // Records the selected environment as the last user's environment, then finishes
    // authentication.
    private fun requestAbTestInfo() {
        AppRoutingHelper.setLastUserEnv(AppSettings.selectedEnv)
        finishAuthentication()
    }

    // Only SIGN_UP sends the onboarding-display event. Passing null asks for the first onboarding
    // step, since no step has just finished.
    private fun finishAuthentication() {
        if (mFlow == Flow.SIGN_UP) {
            TrackMixPanel.NuxWorkflowDisplay().send()
        }
        checkOnBoardingStatus(null)
    }

    override fun createBinding(): ActivityAuthBinding = ActivityAuthBinding.inflate(layoutInflater)

    // Marks new users as onboarded by this app. OAuth flows divert to account linking and return
    // before any session is saved here. Otherwise the current fragment is told of success if it
    // implements AuthenticationCompletable. Once the user passes the app check, the session is
    // saved, the network cache is cleared and authentication finishes.
    override fun onEdmodoLoginSuccess(
        isNewUser: Boolean,
        user: User,
    ) {
        if (isNewUser) {
            SharedPref.set(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP, true)
        }

        if (mFlow == Flow.OAUTH_MERGE_ACCOUNTS || mFlow == Flow.OAUTH_SIGN_UP || mFlow == Flow.OAUTH_SIGN_IN) {
            linkOAuthAccount(user)
            return
        }

        with(mainContentFragment) {
            if (this is AuthenticationCompletable) {
                onSignUpRequestSuccess(user)
            }
        }

        if (isUserCanUseThisApp(user)) {
            val role = user.id

            // cached user data
            Session.saveCurrentUser(user)

            // track
            tracker.setUserId(role.toString())

            // clean cache
            CacheHelper.clearNetworkCache()

            // request AB testing information
            requestAbTestInfo()
        }
    }

    // Any mOAuthType other than the two known values links nothing.
    private fun linkOAuthAccount(user: User) {
        when (mOAuthType) {
            "oauth_type_office" -> officeLogin.linkOAuthAccount(user)
            "oauth_type_google" -> googleLogin.linkOAuthAccount(user)
        }
    }

    // In the non-classroom app, a user who is not a parent has the session deleted and sees a
    // dialog whose button opens the classroom app, and the method returns false. Every other case
    // returns true.
    private fun isUserCanUseThisApp(user: User): Boolean {
        if (user.isParent) {
            // parents may use either app
            Edmodo.isClassroomApp
        } else if (!Edmodo.isClassroomApp) {
            hideWaitIndicator()
            Session.deleteSession()
            AlertDialogFactory.showTeacherOrStudentDetectedDialog(this) { _, _ -> AuthUtil.showClassroomApp(this) }
            return false
        }

        return true
    }

    // The wait indicator is always hidden first. OAuth sign-up and merge failures sign out of
    // Google and show the generic OAuth error. Other flows branch on errorCode: login failures
    // show a dialog, OAuth and user-info errors show a toast, and anything else is handed to the
    // current fragment if it implements AuthenticationCompletable.
    override fun onEdmodoLoginError(
        errorCode: Int,
        error: NetworkError?,
    ) {
        hideWaitIndicator()

        if (mFlow == Flow.OAUTH_SIGN_UP || mFlow == Flow.OAUTH_MERGE_ACCOUNTS) {
            googleLogin.logoutGoogle()
            onOAuthLoginError(OAuthLogin.CODE_UNKNOWN_ERROR)
        } else {
            when (errorCode) {
                EdmodoLogin.CODE_LOGIN_FAILED_ERROR, EdmodoLogin.CODE_BAHRAIN_LOGIN_FAILED_ERROR ->
                    onAuthenticationFail(
                        error,
                    )
                EdmodoLogin.CODE_OAUTH_FAILED_ERROR,
                EdmodoLogin.CODE_GET_USER_INFO_ERROR,
                ->
                    ToastUtil.showShort(R.string.error_authenticating_user)
                else -> {
                    with(mainContentFragment) {
                        if (this is AuthenticationCompletable) {
                            onSignUpRequestFailure(errorCode, error)
                        }
                    }
                    LogUtil.e(error) { "Edmodo login failed" }
                }
            }
        }
    }

    // Only a ServerNetworkError with status 401 or 404 counts as wrong credentials. Any other
    // error, including a null one, shows the network-error dialog.
    private fun onAuthenticationFail(error: NetworkError?) {
        val isInvalidAccount =
            error is ServerNetworkError &&
                (error.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || error.statusCode == HttpURLConnection.HTTP_NOT_FOUND)
        if (isInvalidAccount) {
            AlertDialogFactory.showInvalidCredentialsDialog(this)
        } else {
            AlertDialogFactory.showNetworkErrorDialog(this)
        }
        LogUtil.e(error) { "Authentication failed" }
    }

    // A user this app does not accept is signed out of Google and nothing is saved. Otherwise
    // isNewUser picks the OAuth flow, and the same session steps as onEdmodoLoginSuccess follow.
    override fun onOAuthLoginSuccess(
        isNewUser: Boolean,
        user: User,
    ) {
        if (!isUserCanUseThisApp(user)) {
            googleLogin.logoutGoogle()
            return
        }

        mFlow = if (isNewUser) Flow.OAUTH_SIGN_UP else Flow.OAUTH_SIGN_IN

        // cached user data
        Session.saveCurrentUser(user)

        // track
        tracker.setUserId(user.id.toString())

        // clean cache
        CacheHelper.clearNetworkCache()

        // request AB testing information
        requestAbTestInfo()
    }

    // At least one of class code or school code is required. isAskAgeOver then chooses between the
    // form that asks for age and the one that does not.
    override fun onEssentialInfoCollected(
        isAskAgeOver: Boolean,
        isSSOEnabled: Boolean,
        classCode: String?,
        schoolCode: String?,
        ageOver: Boolean?,
        country: Country?,
    ) {
        if (classCode.isNullOrEmpty() && schoolCode.isNullOrEmpty()) {
            ToastUtil.showShort(R.string.fill_in_all_fields)
        } else {
            if (isAskAgeOver) {
                replaceMainContentFragment(
                    StudentInputFragment.newInstance(isSSOEnabled, classCode, schoolCode, ageOver, country),
                    true,
                )
            } else {
                replaceMainContentFragment(
                    AgeInsensitiveStudentInputFragment.newInstance(isSSOEnabled, classCode, schoolCode, country),
                    true,
                )
            }
        }
    }

    // Dismissing the progress dialog cancels the login in progress.
    override fun onCancel(dialog: DialogInterface) = edmodoLogin.cancel()

    override fun onOAuthLoginError(code: Int) {
        when (code) {
            OAuthLogin.CODE_UNKNOWN_ERROR -> ToastUtil.showLong(R.string.error_authenticating_user)
            // An OAuth account that is not bound offers a dialog whose button opens the role
            // picker, so the user can sign up.
            OAuthLogin.CODE_ACCOUNT_NOT_EXISTS ->
                AlertDialogFactory.showSSOAccountNotBoundDialog(this) { dialog, _ ->
                    replaceMainContentFragment(SignUpHomeFragment(), true)
                    dialog.dismiss()
                }
            else -> ToastUtil.showLong(R.string.error_authenticating_user)
        }
    }

    // An interrupted org flow still completes authentication with the session it has.
    override fun onOrgFlowInterrupted() {
        showWaitIndicator(false)
        requestAbTestInfo()
    }

    override fun onNewEmailForExistingVerified(
        orgOnboarding: OrgOnboarding,
        newEmail: String,
    ) {
        replaceMainContentFragment(NewPasswordForOrgAccountFragment.newInstance(orgOnboarding, newEmail), true)
    }

    override fun onCurAccountAlreadyActivated(fromLogin: Boolean) {
        // This adds the screen to the back stack and also requests a cleared stack.
        replaceMainContentFragment(
            OrgAccountAlreadyActivatedFragment.newInstance(fromLogin),
            shouldAddToBackStack = true,
            clearBackStack = true,
        )
    }

    override fun onActivatedOrgAccountDirectly() {
        // An org account activated directly skips the remaining org screens and completes
        // authentication.
        showWaitIndicator(false)
        requestAbTestInfo()
    }

    override fun onPasswordForOrgChanged(
        onboarding: OrgOnboarding,
        newPassword: String,
    ) {
        replaceMainContentFragment(
            OrgOnbSuccessfullyFragment.newInstance(onboarding, newPassword),
            shouldAddToBackStack = true,
            clearBackStack = false,
        )
    }

    override fun onOrgResetPwdSuccessfully(nextStep: String) {
        // The next step name is carried with the success screen. onOrgResetPasswordFlowCompleted
        // passes a step name to goToOnBoardingStep.
        replaceMainContentFragment(
            OrgAccountResetSuccessfullyFragment.newInstance(nextStep),
            shouldAddToBackStack = true,
            clearBackStack = true,
        )
    }

    override fun onOrgResetPwdFailed() {
        // A failed reset clears the session and returns to login with an empty back stack.
        cleanSession()
        replaceMainContentFragment(LoginFragment(), shouldAddToBackStack = false, clearBackStack = true)
    }

    override fun onOrgResetPasswordFlowCompleted(nextStep: String) {
        goToOnBoardingStep(nextStep)
    }

    // When this activity came from the launcher (ACTION_MAIN), a new intent copies all current
    // extras, adds "page", and uses clear-task and new-task flags so the main screen becomes the
    // task root. Otherwise NavigationTabActivity.createIntent is used. Both paths carry over the
    // URI data and deep-link flag, then finish this activity.
    private fun goToMainStreamActivity(navigationTabId: Int) {
        hideWaitIndicator()
        var redirectIntent: Intent? = Intent()
        val intentFromLauncher = if (intent != null) intent else redirectIntent
        val uriData = intentFromLauncher!!.data
        val isDeepLinkIntent = intentFromLauncher.getBooleanExtra("is_deep_link", false)
        if (intentFromLauncher.action == Intent.ACTION_MAIN) {
            hideWaitIndicator()
            redirectIntent = Intent()
            redirectIntent.putExtras(intent)
            redirectIntent.putExtra("page", navigationTabId)
            redirectIntent.setClass(this, NavigationTabActivity::class.java)
            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            redirectIntent = NavigationTabActivity.createIntent(navigationTabId)
        }
        redirectIntent!!.setData(uriData)
        redirectIntent.putExtra("is_deep_link", isDeepLinkIntent)

        ActivityUtil.startActivity(this, redirectIntent)
        finish()
    }

    // TaskStackBuilder puts the main screen under the group detail screen, so back from the group
    // lands on the main screen. The deep-link data and flag go on the main screen's intent. A
    // missing group gives id 0.
    private fun goToGroupDetailActivity(groupMembership: GroupMembership?) {
        val redirectIntent: Intent = if (intent != null) intent else Intent()
        val uriData = redirectIntent.data
        val isDeepLinkIntent = redirectIntent.getBooleanExtra("is_deep_link", false)
        val nIntent = NavigationTabActivity.createIntent()
        nIntent.setData(uriData)
        nIntent.putExtra("is_deep_link", isDeepLinkIntent)

        val groupId = groupMembership?.group?.id ?: 0L
        val intent =
            dispatchGroupClassDetailIntent(
                this,
                obtainMainType(groupMembership),
                groupId,
                groupMembership,
            )
        TaskStackBuilder.create(this).addNextIntent(nIntent).addNextIntent(intent).startActivities()
        finish()
    }

    /**
     * Enable or disable the 'home' button for the proper to back CLEARLY.
     */
    private fun setHomeButtonEnabled() {
        // A non-home first screen counts as one level. For example, starting at name input (code
        // 3) with an empty back stack gives 1 + 0 > 0, so the back icon shows. Starting at home
        // with an empty stack gives 0, so it is hidden. A fragment implementing
        // AuthToolbarNavIconSetter chooses its own icon.
        val stackCount: Int
        stackCount = if (mFirstFragment == FIRST_FRAGMENT_IS_AUTH) 0 else 1
        var isEnabledHome = false

        if (stackCount + supportFragmentManager.backStackEntryCount > 0) {
            isEnabledHome = true
        }
        if (isEnabledHome) {
            if (mainContentFragment is AuthToolbarNavIconSetter) {
                (mainContentFragment as AuthToolbarNavIconSetter).showBackButton()
            } else {
                showBackButton(com.edmodo.androidlibrary.R.drawable.svg_ic_left_arrow_2_black)
            }
        } else {
            hideBackButton()
        }
    }
}
