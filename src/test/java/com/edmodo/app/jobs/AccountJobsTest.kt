/*
 * Drives the account jobs end to end. Each test sets up users on the ApiServer through JobTest's
 * helpers, launches SplashActivity, and acts on the sign-in activity's steps by view id. The
 * current step is read from the fragment manager's class names. onboard walks onboarding by
 * reacting to whichever step fragment is current, and it answers texted codes and mailed links
 * from the server's store rather than from a device. Outcomes are checked on the server's tables
 * and on Session. Several tests reset process-wide marks (modal flags, shared preferences, debug
 * settings), because activities from earlier tests stay alive.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.ApiServer
import com.edmodo.apiserver.Json
import com.edmodo.apiserver.Onboarding
import com.edmodo.app.JobTest
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.application.env.DebugSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.discover2.DiscoverTabFragment
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.launch.DeepLinkActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.launch.navigation.modal.ModalController
import com.edmodo.app.page.launch.navigation.tour.TourStepController
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.notification.fragment.NotificationsFragment
import com.edmodo.app.page.parents.InviteParentActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.AppUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.rangebar.RangeBar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Group A of the jobs (jobs.md): launch, sign-up, sign-in, recovery, onboarding steps, log-out and deleting the account. */
class AccountJobsTest : JobTest() {

    /** The launcher, and the screen it leads to. */
    private fun launch(): Activity {
        // The launcher is built directly, not through start, so it is not among the screens closed
        // after the test; the screen it routes to comes from nextActivity.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextActivity()
    }

    /**
     * On failure it names the id's resource entry, the fragment classes present and the shown
     * texts, which shows which step the screen was on when the view was missing.
     */
    private fun Activity.view(id: Int): View =
        findViewById<View>(id) ?: error("No ${resources.getResourceEntryName(id)} on ${fragments(this)} ${texts(this)}")

    /** Taps [id] after a pause, as a user does: the app's buttons drop a second tap within two seconds. */
    private fun Activity.click(id: Int) {
        // idleFor moves the looper clock 2100 ms forward, just past the 2000 ms window, and runs
        // whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        view(id).performClick()
        // The condition holds at once, so the main looper is idled a single time and the click's
        // posted work runs before the caller goes on.
        waitFor("the click") { true }
    }

    /**
     * setText fires the field's text watchers, so a form that checks its input as it changes sees
     * the new value.
     */
    private fun Activity.type(id: Int, text: String) = (view(id) as EditText).setText(text)

    /**
     * Simple class names of the activity's fragments, in the order the manager lists them; step
     * takes the last one as the current step.
     */
    private fun fragments(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName }

    /** The sign-in screen's current step, once no request is pending (a notice over it aside). */
    private fun Activity.step(): String {
        // A ProgressDialogFragment is present while a request is pending. The last non-prompt name
        // is then the step, and last throws when nothing but prompts is listed.
        waitFor("the step to settle") { "ProgressDialogFragment" !in fragments(this) }
        return fragments(this).last { it != "PromptDialogFragment" }
    }

    /**
     * Waits, up to the default 30 seconds, until the current step's name differs from step.
     */
    private fun Activity.after(step: String) = waitFor("a step after $step") { step() != step }

    /** From the sign-in home: create account, pick [button]'s role and the first country. */
    private fun Activity.startSignUp(button: Int) {
        click(R.id.buttonCreateAccount)
        click(button)
        // The list is measured and laid out by hand in a 1000 by 2000 box so it creates view
        // holders to click; position 0 is the first country.
        val countries = view(R.id.uiTableView) as RecyclerView
        countries.measure(0, 0)
        countries.layout(0, 0, 1000, 2000)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking a country is the last part of starting a sign-up; the role's form follows once
        // the country step is gone.
        after("SelectCountryFragment")
    }

    /** Fills a student's or parent's sign-up form with [email] and a password, and sends it with [submit]. */
    private fun Activity.submitAccount(email: String, submit: Int) {
        type(R.id.etEmail, email)
        type(R.id.etPassword, "secret12")
        type(R.id.etRepeatPassword, "secret12")
        // Both password fields get the same value, so only the email and the submit button vary
        // between callers.
        click(submit)
    }

    /**
     * Goes through the onboarding steps as the new user [first] [last] would, opening the
     * verification link and typing the texted code the server keeps instead of a mail or a text,
     * until the sign-in screen starts the next activity; answers that activity's intent.
     */
    private fun Activity.onboard(first: String, last: String): Intent {
        // The application shadow sees every activity start, including starts made from the sign-in
        // screen's fragments.
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Twelve rounds bound the walk, one step per round; the error at the end reports a flow
        // that never started an activity.
        repeat(12) {
            // peek leaves the intent queued; only when a start is pending is it taken and
            // returned, which ends onboarding.
            application.peekNextStartedActivity()?.let { return application.nextStartedActivity }
            val current = step()
            when (current) {
                "NameInputFragment" -> {
                    type(R.id.etFirstField, first)
                    type(R.id.etSecondField, last)
                    click(R.id.btnNext)
                }
                "EmailVerifyFragment" -> {
                    // Every verification link in the store is opened by its token, whatever
                    // address it went to, before the step is checked again.
                    server.store.table("email_verifications").values.forEach {
                        call("GET", "/emails/verifications/" + it.path("token").asText())
                    }
                    click(R.id.btnNext)
                }
                "EmailVerifySuccessfullyFragment", "PhoneVerifySuccessfullyFragment" -> click(R.id.btnNext)
                "PhoneVerifyFragment" -> {
                    // The texted code, from the server's store, once the step shows the number and holds what it sent.
                    waitFor("a code texted") { (view(R.id.tvSubtitle) as TextView).text.isNotEmpty() && table("phone_codes").isNotEmpty() }
                    // Calling step() again waits for any pending request to finish before the code
                    // is typed.
                    step()
                    // The last row of the table is taken as the code sent most recently.
                    type(R.id.etVerifyCode, table("phone_codes").last().path("code").asText())
                    click(R.id.btnNext)
                }
                "BirthdayInputFragment" -> {
                    // Tapping the field starts a picker activity that shows a DatePickerDialog,
                    // which is answered directly.
                    click(R.id.etBirthday)
                    val picker = nextActivity()
                    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
                    // DatePicker months are zero-based, so the month argument 4 is stored as the
                    // fifth month; job07 and job15 read this birthday back from the stored user.
                    dialog.updateDate(2000, 4, 17)
                    dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                    // The picker was started for a result, and its result goes back to this
                    // sign-in screen.
                    returnResult(picker, this)
                    waitFor("the birthday") { (view(R.id.etBirthday) as EditText).text.isNotEmpty() }
                    click(R.id.btnDone)
                }
                "IntentionPickerFragment" -> {
                    // This option opens an interests activity, which is left with Back, so the
                    // result handed back is the one Back leaves.
                    click(R.id.optionsCollaborateWithTeacher)
                    // The interests page: the user leaves it with Back.
                    val interests = nextActivity()
                    interests.onBackPressed()
                    returnResult(interests, this)
                }
                "InviteParentFragment" -> click(R.id.tvSkip)
                else -> error("Unexpected onboarding step $current")
            }
            // Either a pending activity start or a change of step counts as progress.
            waitFor("the step after $current") { application.peekNextStartedActivity() != null || step() != current }
        }
        error("Onboarding did not end")
    }

    @Test
    fun job07_signUpAsTeacher() {
        // Every sign-up starts on a fresh launch with an empty server.
        val auth = launch()
        auth.startSignUp(R.id.buttonTeacherSignup)
        // The form's own check: the two passwords differ.
        auth.type(R.id.edittextEmail, "ann@example.org")
        auth.type(R.id.edittextPassword, "secret12")
        auth.type(R.id.etRepeatPassword, "secret13")
        auth.click(R.id.buttonNext)
        // The mismatched repeat keeps the teacher form as the current step.
        assertEquals("TeacherInputFragment", auth.step())
        // The form stops the request before it reaches the server, so no user is registered.
        assertTrue(server.store.users.isEmpty())
        auth.type(R.id.etRepeatPassword, "secret12")
        auth.click(R.id.buttonNext)
        // Fixing only the repeat field is enough; onboarding then has to end by starting the home
        // tabs activity.
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Ann", "Lee").component?.className)
        val user = server.store.users.values.single()
        // Joining five fields into one string compares them at once, including the birthday set by
        // onboard's picker and the verification from its link step.
        assertEquals("teacher Ann Lee 2000-05-17 true", listOf("user_type", "first_name", "last_name", "date_of_birth", "email_verified").joinToString(" ") { user.path(it).asText() })
    }

    @Test
    fun job08_signUpAsStudent() {
        val teacher = makeUser("teacher")
        // A teacher's class gives a real code for the second sign-up attempt.
        val group = makeClass(teacher)
        val auth = launch()
        auth.startSignUp(R.id.buttonStudentSignup)
        // The class code is checked by the server: a wrong one is refused on the form.
        auth.type(R.id.etClassCode, "nosuch")
        // The over-13 answer leads to the form with an email field, which this first attempt fills
        // in.
        auth.click(R.id.rbAgeOverYes)
        auth.click(R.id.buttonNext)
        auth.after("EssentialInfoCollectFragment")
        auth.submitAccount("bo@example.org", R.id.btnNext)
        // The wrong class code is refused on submit: the step stays, and the server still holds
        // only the teacher.
        assertEquals("StudentInputFragment", auth.step())
        assertEquals(1, server.store.users.size)
        // Back returns to the class-code step for the under-13 attempt.
        auth.onBackPressed()
        // Under 13, with the server's parent-phone check on: the form offers the parent's phone beside the e-mail.
        server.store.insert("ab_tests", Json.obj("name" to "onb-parent-phone-verification", "group" to "enabled"))
        // Under 13, into the class, on the parent-phone tab as [username] ([first]), through onboarding.
        fun Activity.signUpUnder13(username: String, first: String) {
            // This time the class code is the real one, read from the group the teacher made.
            type(R.id.etClassCode, group.path("code").asText())
            click(R.id.rbAgeOverNo)
            click(R.id.buttonNext)
            after("EssentialInfoCollectFragment")
            val parentTabs = view(R.id.tlOnbSwitch) as TabLayout
            waitFor("the parent-phone tab") { parentTabs.isShown }
            // Tab index 1 is the parent-phone tab; it is selected only once the tab layout is
            // shown.
            parentTabs.getTabAt(1)!!.select()
            type(R.id.etUsername, username)
            type(R.id.etParentPhoneNumber, "4155550188")
            // No e-mail under 13.
            submitAccount("", R.id.btnNext)
            // Onboarding asks for the code texted to the parent.
            assertEquals(NavigationTabActivity::class.java.name, onboard(first, "Kim").component?.className)
        }
        auth.signUpUnder13("bokim", "Bo")
        // The student is the only user of that type, so single fails if the sign-up made two.
        val student = server.store.users.values.single { it.path("user_type").asText() == "student" }
        assertEquals("bokim Bo", listOf("username", "first_name").joinToString(" ") { student.path(it).asText() })
        // Membership is read through the server's Groups helper, so it proves the class code was
        // used.
        assertTrue(student.path("id").asLong() in com.edmodo.apiserver.Groups.memberIds(server.store, group.path("id").asLong()))
        // Exactly one mobile number exists: the parent's phone, stored for the student with kind
        // parent and verified through onboard's code step.
        val number = table("mobile_numbers").single()
        assertEquals("${student.path("id").asLong()} parent true", listOf("user_id", "kind", "verified").joinToString(" ") { number.path(it).asText() })
        // endsWith leaves room for the country prefix the stored number carries.
        assertTrue(number.path("phone_number").asText().endsWith("4155550188"))
        // Signed out, a sibling signs up with the same parent's number.
        val home = launch()
        // Signing out from the home leads to the sign-in screen, where the under-13 sign-up is run
        // again for the sibling.
        home.click(R.id.signOutView)
        nextActivity().apply { startSignUp(R.id.buttonStudentSignup) }.signUpUnder13("jokim", "Jo")
        val sibling = server.store.users.values.single { it.path("username").asText() == "jokim" }
        // The sibling's own number row holds the same stored number as the first student's.
        assertEquals(number.path("phone_number").asText(), table("mobile_numbers").single { it.path("user_id").asLong() == sibling.id() }.path("phone_number").asText())
    }

    /** A parent signs up with a phone number (the e-mail tab is the parents app's job 9, ParentsJobsTest). */
    @Test
    fun job09_signUpAsParent() {
        val auth = launch()
        auth.startSignUp(R.id.buttonParentSignup)
        (auth.view(R.id.tlOnbSwitch) as TabLayout).getTabAt(1)!!.select()
        // The phone tab was selected just before, so a number is typed instead of an email.
        auth.type(R.id.etPhoneNumber, "4155550123")
        auth.type(R.id.etPassword, "secret12")
        auth.type(R.id.etRepeatPassword, "secret12")
        auth.click(R.id.buttonRegister)
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Cy", "Park").component?.className)
        val parent = server.store.users.values.single()
        assertEquals("parent Cy", listOf("user_type", "first_name").joinToString(" ") { parent.path(it).asText() })
        // The number is the account's own, verified by its texted code on onboarding's phone step, and signs it in.
        val number = table("mobile_numbers").single()
        // The number belongs to the new parent and has been verified.
        assertEquals("${parent.path("id").asLong()} true", "${number.path("user_id").asLong()} ${number.path("verified").asBoolean()}")
        assertTrue(number.path("phone_number").asText().endsWith("4155550123"))
        // The sign-in name is the stored number without its leading '+'.
        assertFalse(signInRefused(number.path("phone_number").asText().removePrefix("+"), "secret12"))
    }

    @Test
    fun job03_logInWithUsernameAndPassword() {
        val teacher = makeUser("teacher")
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        auth.type(R.id.edittextUsernameOrEmail, teacher.username)
        // A wrong password, made by putting a prefix in front of the right one.
        auth.type(R.id.edittextPassword, "not-${teacher.password}")
        auth.click(R.id.buttonLogin)
        // The server refuses the password: the login screen says so and stays.
        val refusal = auth.getString(R.string.error_invalid_user_credentials)
        // The refusal shows as a dialog whose text is the app's invalid-credentials string;
        // dismissing it lets the step check see the login fragment again.
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { refusal in texts(it.window!!.decorView) } == true }
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("LoginFragment", auth.step())
        auth.type(R.id.edittextPassword, teacher.password)
        auth.click(R.id.buttonLogin)
        val home = nextActivity()
        assertEquals(NavigationTabActivity::class.java, home.javaClass)
        // The session's user is now the teacher.
        assertEquals(teacher.id, Session.getCurrentUserId())
        // Signed out, a parent who signed up with a phone number logs in with it on the phone tab.
        call("POST", "/registrations", mapOf("user_type" to 3, "phone" to "14155550123", "password" to "secret12", "first_name" to "Pia", "last_name" to "Ruiz"))
        // The phone parent was registered straight on the server before the sign-out, so the
        // account exists when the phone tab is used.
        home.click(R.id.signOutView)
        val login = nextActivity()
        login.click(R.id.buttonLogin)
        login.after("AuthHomeFragment")
        (login.view(R.id.tlOnbSwitch) as TabLayout).getTabAt(1)!!.select()
        login.type(R.id.etPhoneNumber, "4155550123")
        login.type(R.id.edittextPassword, "secret12")
        login.click(R.id.buttonLogin)
        assertEquals(NavigationTabActivity::class.java, nextActivity().javaClass)
        // That parent owns the only mobile number row, so the row's user id has to be the
        // session's.
        assertEquals(table("mobile_numbers").single().path("user_id").asLong(), Session.getCurrentUserId())
    }

    @Test
    fun job19_logOut() {
        val student = signIn("student")
        val home = launch()
        home.click(R.id.signOutView)
        assertEquals(AuthActivity::class.java.name, nextActivity().javaClass.name)
        // The home finishes when the sign-in screen starts, and the session is cleared: user id 0
        // and no access token.
        assertTrue(home.isFinishing)
        assertEquals(0L, Session.getCurrentUserId())
        assertTrue(Session.getAccessToken().isNullOrEmpty())
        // A new launch starts signed out.
        assertEquals(AuthActivity::class.java.name, launch().javaClass.name)
        // The account itself stays: it signs in again.
        assertTrue(call("POST", "/oauth/authorize", mapOf("username" to student.username, "password" to student.password)).has("authorization_code"))
    }

    /** Whether the server refuses [username]'s sign-in with [password]. */
    private fun signInRefused(username: String, password: String) =
        runCatching { call("POST", "/oauth/authorize", mapOf("username" to username, "password" to password)) }.isFailure

    @Test
    fun job10_recoverForgottenPassword() {
        val student = makeUser("student")
        // An email is set on the student so that recovery by address can find the account.
        call("PUT", "/users/${student.id}", mapOf("email" to "dee@example.org"), student.token)
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        auth.click(R.id.textviewForgotPassword)
        auth.after("LoginFragment")
        // An address nobody has is not found.
        auth.type(R.id.editTextEmailOrUsername, "nobody@example.org")
        auth.click(R.id.buttonNext)
        // The unknown address is reported by a toast, and no reset row is written.
        waitFor("account not found") { ShadowToast.getTextOfLatestToast() == auth.getString(R.string.account_not_found) }
        assertTrue(server.store.table("password_resets").isEmpty())
        auth.type(R.id.editTextEmailOrUsername, "dee@example.org")
        auth.click(R.id.buttonNext)
        // The recovery form is left for its confirmation step once the address is found.
        auth.after("AccountRecoveryFragment")
        assertEquals("AccountRecoveryConfirmFragment", auth.step())
        // The mailed link's page sets a new password, which then signs in.
        val reset = server.store.table("password_resets").values.single()
        assertEquals("${student.id} dee@example.org", "${reset.path("user_id").asLong()} ${reset.path("email").asText()}")
        // The mailed link's page is played by posting the new password to the reset token
        // directly.
        call("POST", "/password_resets/" + reset.path("token").asText(), mapOf("password" to "newpass12"))
        // After the reset the old password is refused and the new one is accepted.
        assertTrue(signInRefused(student.username, student.password))
        assertFalse(signInRefused(student.username, "newpass12"))
    }

    @Test
    fun job10_leaveAppOnRecoveryStep() {
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        auth.click(R.id.textviewForgotPassword)
        auth.after("LoginFragment")
        // The user switches apps: the screen saves its steps, the sign-in step behind this one too.
        val state = Bundle()
        // Saves state as the system does when the user leaves the app; only a non-empty bundle is
        // asserted.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(auth, state)
        assertFalse(state.isEmpty)
    }

    /** On the password step [step]: types a new password twice and sends it. */
    private fun Activity.newPassword(step: String) {
        // Both fields get the same value so the step's match check passes; after then waits for
        // step to be left.
        type(R.id.etFirstField, "newpass12")
        type(R.id.etSecondField, "newpass12")
        click(R.id.btnNext)
        after(step)
    }

    @Test
    fun job18_activateOrganisationAccount() {
        // The school made the account: no password yet, and the mailed link carries a sign-in code.
        val student = makeUser("student")
        // Removing the stored password gives the account no password at all.
        server.store.passwords.remove(student.id)
        // The link's payload is a sign-in code the store issues for the student.
        val link = "http://localhost/activate-account?email=amy@school.example.org&payload=" + server.store.issueCode(student.id)
        // The deep-link activity is built through start, so it is closed after the test, and it
        // routes to the sign-in activity.
        start(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java))
        val auth = nextActivity()
        assertEquals("NewEmailForPersonalAccountFragment", auth.step())
        // An address another account has is refused.
        val other = makeUser("teacher")
        call("PUT", "/users/${other.id}", mapOf("email" to "taken@example.org"), other.token)
        auth.type(R.id.etFirstField, "taken@example.org")
        auth.click(R.id.btnNext)
        // The refusal shows as the email field's error, not as a dialog.
        waitFor("the refusal") { (auth.view(R.id.etFirstField) as EditText).error == auth.getString(R.string.email_is_already_taken) }
        auth.type(R.id.etFirstField, "amy@example.org")
        auth.click(R.id.btnNext)
        // after waits until the email step has been left; the organisation password step follows.
        auth.after("NewEmailForPersonalAccountFragment")
        auth.newPassword("NewPasswordForOrgAccountFragment")
        assertEquals("OrgOnbSuccessfullyFragment", auth.step())
        auth.click(R.id.btnNext)
        assertEquals(NavigationTabActivity::class.java.name, nextActivity().javaClass.name)
        assertEquals(student.id, Session.getCurrentUserId())
        // The new address is saved on the account and, with the new password, signs in.
        assertEquals("amy@example.org", server.store.user(student.id).path("email").asText())
        assertFalse(signInRefused("amy@example.org", "newpass12"))
    }

    @Test
    fun job18_resetOrganisationPassword() {
        val teacher = makeUser("teacher")
        // Setting this flag in the store makes the next sign-in require a new password.
        server.store.user(teacher.id).put("password_reset_required", true)
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        auth.type(R.id.edittextUsernameOrEmail, teacher.username)
        auth.type(R.id.edittextPassword, teacher.password)
        auth.click(R.id.buttonLogin)
        // The correct password does not reach the home; the login step gives way to the reset
        // step.
        auth.after("LoginFragment")
        assertEquals("OrgAccountResetPasswordFragment", auth.step())
        auth.newPassword("OrgAccountResetPasswordFragment")
        assertEquals("OrgAccountResetSuccessfullyFragment", auth.step())
        // Then the teacher's onboarding goes on.
        auth.click(R.id.btnNext)
        auth.after("OrgAccountResetSuccessfullyFragment")
        assertEquals("IntentionPickerFragment", auth.step())
        // The old password is refused after the reset and the new one is accepted.
        assertTrue(signInRefused(teacher.username, teacher.password))
        assertFalse(signInRefused(teacher.username, "newpass12"))
    }

    /** Opens the drawer of [home] and taps its item [id]; answers the screen that opens. */
    private fun fromDrawer(home: Activity, id: Int): Activity {
        // The drawer is opened directly; the item is tapped only once it has a click listener.
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        waitFor("the drawer") { home.view(id).hasOnClickListeners() }
        home.view(id).performClick()
        return nextActivity()
    }

    @Test
    fun job20_deleteAccount() {
        val teacher = signIn("teacher")
        val settings = fromDrawer(launch(), R.id.settingTextView)
        // The delete entry is tapped as soon as it shows, without the extension click's pause.
        waitFor("the settings") { settings.findViewById<View>(R.id.deleteAccount)?.isShown == true }
        settings.view(R.id.deleteAccount).performClick()
        val delete = nextActivity()
        delete.click(R.id.btnDeleteAccount)
        assertEquals(AuthActivity::class.java.name, nextActivity().javaClass.name)
        // The user row is gone from the store, the session is cleared, and the old password is
        // refused.
        assertFalse(teacher.id in server.store.users)
        assertEquals(0L, Session.getCurrentUserId())
        assertTrue(signInRefused(teacher.username, teacher.password))
    }

    /**
     * Signs a new [role] up on the server with [fields] and signs the app in as it, as the sign-up
     * form does: the user is still in onboarding. Answers the user's id.
     */
    private fun signUp(role: String, vararg fields: Pair<String, Any?>): Long {
        // Same role values as makeUser. Unlike makeUser, only the given fields are sent and the
        // registration's code is exchanged straight for tokens, so the user stays at the first
        // onboarding step its data lacks.
        val type = mapOf("teacher" to 1, "student" to 2, "parent" to 3).getValue(role)
        // fields come last in the map sum, so an entry in fields overrides a default of the same
        // key.
        val code = call("POST", "/registrations", mapOf("user_type" to type, "username" to role + server.store.nextId(), "password" to "secret12") + fields)
        val tokens = call("POST", "/oauth/token", mapOf("code" to code.path("authorization_code").asText(), "grant_type" to "authorization_code"))
        Session.refreshToken = tokens.path("refresh_token").asText()
        Session.expireInSecond = tokens.path("expires_in").asInt()
        Session.accessToken = tokens.path("access_token").asText()
        // The new user's id comes from getMe; the !! fails the test if the answer is null.
        return background { OneAPI.service.getMe() }!!.id
    }

    /** Taps the link [text] in the text view [id]. */
    private fun Activity.clickLink(id: Int, text: String) {
        val view = view(id) as TextView
        val spanned = view.text as Spanned
        // The span whose covered text equals text is clicked directly; single fails when no span
        // or more than one matches.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .single { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }.onClick(view)
        // Idles the main looper once so the link's action runs.
        waitFor("the link") { true }
    }

    @Test
    fun job12_verifyParentEmail() {
        // The profile has a parent email and a birth date, which puts the student on the
        // parent-email verification step.
        val id = signUp("student", "first_name" to "Eve", "last_name" to "Ng", "date_of_birth" to "2012-03-04", "parent_email" to "mum@example.org")
        val auth = launch()
        assertEquals("EmailVerifyFragment", auth.step())
        assertEquals(auth.getString(R.string.parent_permission_required), (auth.view(R.id.tvTitle) as TextView).text.toString())
        // Not yet verified: the step says so and stays.
        waitFor("the address checked") { auth.view(R.id.normalView).isShown }
        // btnNext is tapped only once normalView shows; the unverified address leaves the step in
        // place with an error tip.
        auth.click(R.id.btnNext)
        waitFor("the error tip") { auth.view(R.id.tvErrorTip).isShown }
        assertEquals("EmailVerifyFragment", auth.step())
        // The address is changed on the step: the link goes to the new one.
        auth.clickLink(R.id.tvSubtitle, auth.getString(R.string.here))
        // The subtitle's link opened the address field, where the new address is typed before the
        // resend.
        auth.type(R.id.etEmail, "dad@example.org")
        auth.click(R.id.btnResendEmail)
        waitFor("the link's notice") { ShadowToast.getTextOfLatestToast() == auth.getString(R.string.verification_email_has_been_sent, "dad@example.org") }
        // Only the link to the new address is opened, and it is checked to be a parent_email link.
        val link = server.store.table("email_verifications").values.single { it.path("email").asText() == "dad@example.org" }
        assertEquals("parent_email", link.path("field").asText())
        call("GET", "/emails/verifications/" + link.path("token").asText())
        auth.click(R.id.btnNext)
        auth.after("EmailVerifyFragment")
        assertEquals("EmailVerifySuccessfullyFragment", auth.step())
        auth.click(R.id.btnNext)
        assertEquals(NavigationTabActivity::class.java.name, nextActivity().javaClass.name)
        // The new address is stored as the parent email and marked verified.
        assertEquals("dad@example.org true", server.store.user(id).let { "${it.path("parent_email").asText()} ${it.path("parent_email_verified").asBoolean()}" })
    }

    @Test
    fun job13_verifyAndChangePhone() {
        val parent = makeUser("parent")
        // The number is stored through the server's API before sign-in, so the verify step starts
        // with it.
        call("PUT", "/user_mobile_numbers", mapOf("phone_number" to "447700900321"), parent.token)
        signIn(parent)
        // The sign-in activity is started directly at its phone verification step.
        val auth = start(AuthActivity.createIntent(AuthActivity.FIRST_FRAGMENT_IS_VERIFY_PHONE))
        // codes is read many times below and has to reflect codes stored later, since each wait
        // re-reads it.
        val codes = server.store.table("phone_codes").values
        waitFor("a code texted") { codes.isNotEmpty() }
        // Change the number: a code goes to the new one.
        auth.clickLink(R.id.tvChangePhone, auth.getString(R.string.here))
        val change = nextActivity()
        // The number is shown with its own country.
        waitFor("the number") { (change.view(R.id.etPhoneNumber) as EditText).text.toString() == "7700900321" }
        // endsWith allows other text before the country code that is shown.
        assertTrue((change.view(R.id.tvCountryCode) as TextView).text.endsWith("+44"))
        change.type(R.id.etPhoneNumber, "7700900322")
        change.click(R.id.btnChangePhone)
        waitFor("the change saved") { change.isFinishing }
        // The change screen finished for a result; handing that result back makes the verify step
        // send a code to the new number.
        returnResult(change, auth)
        waitFor("a code to the new number") { codes.last().path("phone_number").asText() == "+447700900322" }
        // The screen keeps the code's payload before it tells the user the code was sent; a code typed earlier is dropped.
        waitFor("the code's notice") { ShadowToast.getTextOfLatestToast()?.contains("7700900322") == true }
        // The screen shows the new number in full, with its country prefix.
        assertTrue(texts(auth).any { "+447700900322" in it })
        // A wrong code is refused.
        val code = codes.last().path("code").asText()
        // The wrong code is picked to differ from the real one in either case: 222222 if the real
        // one is 111111, otherwise 111111.
        auth.type(R.id.etVerifyCode, if (code == "111111") "222222" else "111111")
        auth.click(R.id.btnNext)
        // The refusal shows as the code field's error.
        waitFor("the refusal") { (auth.view(R.id.tilVerifyCode) as TextInputLayout).error == auth.getString(R.string.verify_phone_not_valid_code) }
        auth.type(R.id.etVerifyCode, code)
        auth.click(R.id.btnNext)
        auth.after("PhoneVerifyFragment")
        assertEquals("PhoneVerifySuccessfullyFragment", auth.step())
        // The primary number is now the changed one, and it is verified.
        val number = server.store.table("mobile_numbers").values.single { it.path("primary").asBoolean() }
        assertEquals("+447700900322 true", "${number.path("phone_number").asText()} ${number.path("verified").asBoolean()}")
    }

    @Test
    fun job14_profileNameStep() {
        // No last name is given, so onboarding starts at the name step.
        val id = signUp("teacher", "first_name" to "Fay", "date_of_birth" to "1980-01-01")
        val auth = launch()
        assertEquals("NameInputFragment", auth.step())
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Fay", "Olsen").component?.className)
        assertEquals("Fay Olsen", server.store.user(id).let { "${it.path("first_name").asText()} ${it.path("last_name").asText()}" })
    }

    @Test
    fun job15_birthdayStep() {
        // No birth date is given, so the birthday step comes first and onboard's picker sets it.
        val id = signUp("student", "first_name" to "Gus", "last_name" to "Hall")
        val auth = launch()
        assertEquals("BirthdayInputFragment", auth.step())
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Gus", "Hall").component?.className)
        assertEquals("2000-05-17", server.store.user(id).path("date_of_birth").asText())
    }

    @Test
    fun job17_studentInvitesParent() {
        // With this birth date on the profile, the student's first onboarding step is the parent
        // invitation.
        val id = signUp("student", "first_name" to "Ida", "last_name" to "Lund", "date_of_birth" to "2011-06-07")
        val auth = launch()
        assertEquals("InviteParentFragment", auth.step())
        // Not an address: refused on the page.
        auth.type(R.id.etEmail, "mum")
        auth.click(R.id.btnSendEmail)
        // An input that is not an address is refused by a toast, and no invitation is stored.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == auth.getString(R.string.not_an_email) }
        assertTrue(server.store.table("parent_invitations").isEmpty())
        auth.type(R.id.etEmail, "mum@example.org")
        auth.click(R.id.btnSendEmail)
        // A valid address sends the invitation and ends onboarding at the home tabs.
        assertEquals(NavigationTabActivity::class.java.name, nextActivity().javaClass.name)
        val invitation = server.store.table("parent_invitations").values.single()
        assertEquals("$id mum@example.org", "${invitation.path("student_id").asLong()} ${invitation.path("email").asText()}")
    }

    /** Taps a push notification with [extras]: the launcher gets them; answers the screen it opens. */
    private fun tapNotification(vararg extras: Pair<String, String>): Activity {
        // The extras travel on the launcher's intent as a tapped notification's would, and the
        // launcher routes by them.
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        extras.forEach { (name, value) -> intent.putExtra(name, value) }
        // The launcher is built directly and is not recorded for closing; the routed screen comes
        // from nextActivity.
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return nextActivity()
    }

    @Test
    fun job02_openTappedNotification() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val group = makeClass(teacher, student)
        // The teacher posts a note to the class, so the student is a recipient.
        val post = call("POST", "/messages", mapOf("message_type" to "note", "text" to "Bring your atlas",
            "recipients" to mapOf("groups" to listOf(mapOf("id" to group.path("id").asLong())))), teacher.token)
        signIn(student)
        val detail = tapNotification("notification_type" to "message_posted", "resource_type" to "message",
            "resource_id" to post.path("id").asText(), "delivery_id" to "d1", "user_id" to student.id.toString())
        assertEquals(MessageDetailActivity::class.java, detail.javaClass)
        waitFor("the post") { texts(detail).any { "Bring your atlas" in it } }
        // Waits until the server has an fcm_events row for the delivery id the notification
        // carried.
        waitFor("the open reported") { server.store.table("fcm_events").values.any { it.path("delivery_id").asText() == "d1" } }
        // The single event row is the open report.
        assertEquals("open", server.store.table("fcm_events").values.single().path("event_type").asText())
        // A class invitation opens the requests list, where it is answered.
        val chess = call("POST", "/groups", mapOf("name" to "Chess", "group_user_type" to "teacher"), teacher.token)
        // The invitation goes by email, so the student needs that email first.
        call("PUT", "/users/${student.id}", mapOf("email" to "sam@example.com"), student.token)
        call("POST", "/group_invitations", mapOf("group_id" to chess.path("id").asLong(), "emails" to listOf("sam@example.com")), teacher.token)
        val invitation = server.store.table("group_invitations").values.single { it.path("email").asText() == "sam@example.com" }
        val requests = tapNotification("notification_type" to "group_invitation", "resource_type" to "group_invitation",
            "resource_id" to invitation.path("id").asText(), "user_id" to student.id.toString())
        assertEquals(NotificationsActivity::class.java, requests.javaClass)
        // The notifications screen's pager opens on the requests page.
        assertEquals(NotificationsFragment.TYPE_REQUESTS_NOTIFICATION, requests.findViewById<ViewPager>(R.id.pager).currentItem)
        waitFor("the invitation") { texts(requests).any { "Chess" in it } && requests.findViewById<View>(R.id.buttonAccept) != null }
    }

    @Test
    fun job23_upgradePrompt() {
        // The prompt rules are read from the remote_config preferences, which the test writes
        // directly.
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
        // A rule for another country prompts nobody here.
        settings.edit().putString("Upgrade_Version_Info_Android", """[{"min_version_code": 0, "countries": ["FR"]}]""").commit()
        launch()
        // A rule limited to another country shows no dialog here.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        settings.edit().putString("Upgrade_Version_Info_Android", """[{"min_version_code": 0, "download_url": "https://example.org/app"}]""").commit()
        val auth = launch()
        waitFor("the prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts a view intent whose data includes the app's package name.
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(auth.packageName in store.dataString!!)
        // No rule of the app's own: the server's, from its data file, prompts.
        settings.edit().remove("Upgrade_Version_Info_Android").commit()
        // The file is the server's data file; a server restarted with it replaces the one
        // startServer made.
        val data = File(auth.cacheDir, "upgrade.json").apply { writeText("""{"upgrade_version_info": [{"min_version_code": 0}]}""") }
        server.stop()
        // server is reassigned, so stopServer stops this new server.
        server = ApiServer(data).start()
        // reset forgets the earlier prompt, so the wait below is met only by a new dialog.
        ShadowDialog.reset()
        launch()
        waitFor("the server's prompt") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    /**
     * On the provider's sign-in page that [oauth] shows, [email] signs in: the page's callback hands
     * the app the code, and the sign-in screen [auth] gets the result.
     */
    private fun providerPage(oauth: Activity, auth: Activity, provider: String, email: String, given: String, family: String) {
        // The store records the provider sign-in for this email and answers a code, which the
        // callback URL carries back.
        val code = Onboarding.providerSignIn(server.store, provider, email, given, family)
        val web = oauth.view(R.id.webView) as WebView
        // The page's WebViewClient is read from the shadow once set, and is handed the callback
        // URL as a main-frame redirect.
        waitFor("the sign-in page") { shadowOf(web).webViewClient != null }
        val callback = Uri.parse("${server.url}/auth/$provider/callback?code=$code")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = callback
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Handling the callback finishes the provider activity, and its result then goes to the
        // sign-in screen.
        assertTrue(oauth.isFinishing)
        returnResult(oauth, auth)
    }

    /**
     * single fails unless exactly one identity has that email.
     */
    private fun identity(email: String) = server.store.table("identities").values.single { it.path("email").asText() == email }

    @Test
    fun job04_signUpWithGoogle() {
        val auth = launch()
        auth.startSignUp(R.id.buttonTeacherSignup)
        auth.click(R.id.buttonWithGoogle)
        providerPage(nextActivity(), auth, "google", "jo@gmail.com", "Jo", "Diaz")
        auth.after("TeacherInputFragment")
        // The provider supplies the name and a verified email, so onboarding asks next for the
        // birthday.
        assertEquals("BirthdayInputFragment", auth.step())
        val user = server.store.users.values.single()
        assertEquals("teacher Jo Diaz jo@gmail.com true", listOf("user_type", "first_name", "last_name", "email", "email_verified").joinToString(" ") { user.path(it).asText() })
        // The identity row ties the provider email to the new user.
        assertEquals(user.path("id").asLong(), identity("jo@gmail.com").path("user_id").asLong())
    }

    @Test
    fun job05_signInWithMicrosoft() {
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        // Nobody's account: the app offers to sign up instead.
        auth.click(R.id.buttonWithMicrosoft)
        providerPage(nextActivity(), auth, "office", "kim@school.org", "Kim", "Ray")
        // The offer is a dialog; dismissing it leaves the server with no users.
        waitFor("the offer to sign up") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(server.store.users.isEmpty())
        // An account of that email: its password links the identity to it, which signs in.
        val teacher = makeUser("teacher")
        // Giving the teacher that email makes the provider identity match an account.
        call("PUT", "/users/${teacher.id}", mapOf("email" to "kim@school.org"), teacher.token)
        auth.click(R.id.buttonWithMicrosoft)
        providerPage(nextActivity(), auth, "office", "kim@school.org", "Kim", "Ray")
        auth.linkWithPassword(teacher, "kim@school.org")
    }

    /** On the sign-in screen, whose provider's identity [email] has an account's email: [account]'s password links the two and signs in. */
    private fun Activity.linkWithPassword(account: Account, email: String) {
        // Waits until the login step is left; the link step has to be next.
        after("LoginFragment")
        assertEquals("LinkAccountFragment", step())
        type(R.id.edittextPassword, account.password)
        click(R.id.buttonLogin)
        assertEquals(NavigationTabActivity::class.java.name, nextActivity().javaClass.name)
        // The identity now belongs to the account, and the session is signed in as it.
        assertEquals(account.id, identity(email).path("user_id").asLong())
        assertEquals(account.id, Session.getCurrentUserId())
    }

    @Test
    fun job06_linkAccountWithGoogle() {
        val teacher = makeUser("teacher")
        // The teacher's email equals the provider identity's, so the app offers to link the two.
        call("PUT", "/users/${teacher.id}", mapOf("email" to "lu@gmail.com"), teacher.token)
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        auth.click(R.id.buttonWithGoogle)
        providerPage(nextActivity(), auth, "google", "lu@gmail.com", "Lu", "Chan")
        // The account of that email exists: its password links the two.
        auth.linkWithPassword(teacher, "lu@gmail.com")
    }

    /** The first view of [type] under this one. */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    @Test
    fun job21_helpCentreAndSupport() {
        signIn("teacher")
        val support = fromDrawer(launch(), R.id.supportTextView)
        waitFor("the support page") { support.findViewById<View>(R.id.helpCenter)?.isShown == true }
        // The version string formatted with AppUtil.versionName is one of the support page's
        // texts.
        assertTrue(support.getString(R.string.about_version, AppUtil.versionName) in texts(support))
        support.view(R.id.helpCenter).performClick()
        val help = nextActivity()
        assertEquals(EdmodoWebViewActivity::class.java, help.javaClass)
        // The help screen's web view is found by type under its decor view.
        val web = help.window.decorView.find(WebView::class.java)!!
        // The loaded URL is read from the web view's shadow and compared with the current
        // environment's help path.
        waitFor("the help centre") { shadowOf(web).lastLoadedUrl == AppSettings.current.helpCenterPath }
    }

    @Test
    fun job16_teacherFirstRunJoinsByCode() {
        val group = makeClass(makeUser("teacher"))
        val id = signUp("teacher", "first_name" to "Max", "last_name" to "Orr", "date_of_birth" to "1985-02-03")
        val auth = launch()
        assertEquals("IntentionPickerFragment", auth.step())
        // The join link opens an AlertDialog with an input for the class code.
        auth.clickLink(R.id.textviewJoinClasses, auth.getString(R.string.join_a_class_or_group))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editTextInput)!!.setText(group.path("code").asText())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val home = nextActivity()
        assertEquals(NavigationTabActivity::class.java, home.javaClass)
        // Checks the page extra the home was started with.
        assertEquals(102, home.intent.getIntExtra("page", 0))
        // The teacher is now a member of the class, found through the server's Groups helper.
        assertTrue(id in com.edmodo.apiserver.Groups.memberIds(server.store, group.path("id").asLong()))
    }

    /** The rows of the list [id], laid out. */
    private fun Activity.rows(id: Int): List<View> {
        val list = view(id) as RecyclerView
        // Waits for the adapter to have items, then lays the list out in a 1000 by 20000 box so
        // each row gets a bound holder; !! fails for a row that is not laid out.
        waitFor("the rows") { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun job22_developerTools() {
        // A debug build.
        RuntimeEnvironment.getApplication().applicationInfo.flags += ApplicationInfo.FLAG_DEBUGGABLE
        val auth = launch()
        // In a debuggable build, tapping the logo opens the developer screen.
        auth.click(R.id.imageviewLogo)
        val debug = nextActivity()
        // The server environment: its web pages move.
        debug.view(R.id.textViewEnvSetting).performClick()
        val env = nextActivity()
        // The environment rows are title and value pairs; the webPath row's value is replaced with
        // a path on this server.
        val webPath = env.rows(R.id.recyclerView).single { (it.findViewById<TextView>(R.id.title)).text == "webPath" }
        webPath.findViewById<EditText>(R.id.value).setText("${server.url}/web2")
        shadowOf(env).clickMenuItem(-1)
        // The help path follows the new web path, which is the server's base URL plus /web2, then
        // /help.
        assertEquals("${server.url}/web2/help", AppSettings.current.helpCenterPath)
        env.finish()
        // An A/B flag overridden: the next start of a signed-in user has it on.
        debug.view(R.id.textViewAbFlagSetting).performClick()
        val flags = nextActivity()
        shadowOf(flags).clickMenuItem(R.id.mnuAdd)
        // mnuAdd adds one empty row, which is filled with the flag's name.
        flags.rows(R.id.recyclerView).single().findViewById<EditText>(R.id.flagName).setText("disable-posts-search-results")
        shadowOf(flags).clickMenuItem(R.id.mnuSave)
        assertTrue(flags.isFinishing)
        // Saving alone does not turn the flag on; it takes effect at the next start of a signed-in
        // user.
        assertFalse(ABTestUtils.isDisablePostsSearchResults())
        signIn("teacher")
        launch()
        waitFor("the flag on") { ABTestUtils.isDisablePostsSearchResults() }
        // Clears the debug overrides so later tests see the default environment and flags.
        DebugSettings.clear()
    }

    @Test
    fun job24_homeModalsAndPrompts() {
        signIn("student")
        // A new process: no modal shown yet (earlier tests' homes stay alive and keep the marks).
        ModalController.mark(ModalController.HAS_MODAL_SHOW, false)
        // Both marks are cleared so this home may show a modal again.
        ModalController.mark(ModalController.FORCE_UPDATE_SHOW, false)
        // The app has been opened ten times over four days: the home asks for a rating.
        SharedPref.set(SharedPrefKey.LAUNCH_COUNT, 10)
        // 4 * 86400000 ms puts the first launch four days before now.
        SharedPref.set(SharedPrefKey.FIRST_LAUNCH_TIME, System.currentTimeMillis() - 4 * 86400000L)
        val home = launch() as NavigationTabActivity
        // A lambda evaluated on every check: the latest dialog if it is a showing AlertDialog that
        // carries the rating title.
        val rating = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && home.getString(R.string.rate_title) in texts(it.window!!.decorView) } }
        waitFor("the rating prompt", 30) { rating() != null }
        rating()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button turns the rating off, read back from APP_RATER_ON.
        waitFor("the rating turned off") { !SharedPref.get(SharedPrefKey.APP_RATER_ON) }
        // Then Discover's news: "learn more" opens the Discover tab.
        val discover = home.getString(R.string.discover)
        // Any showing dialog that mentions Discover; it follows once the rating prompt is closed.
        val prompt = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && discover in texts(it.window!!.decorView) } }
        waitFor("the Discover prompt", 30) { prompt() != null }
        prompt()!!.findViewById<View>(R.id.textViewOk).performClick()
        val pager = home.view(R.id.viewPager) as ViewPager
        // The current page is read through the adapter's registered fragments, so the check waits
        // until that fragment exists.
        waitFor("the Discover tab") { (pager.adapter as RegisteredFragmentPagerAdapter).getRegisteredFragment(pager.currentItem) is DiscoverTabFragment }
        // The prompt's mark is kept, so it is not shown again.
        assertTrue(SharedPref.get(SharedPrefKey.DISCOVER_SOMETHING_NEW_PROMPT_DIALOG))
    }

    @Test
    fun job24_schoolPromptThenHomeTour() {
        // An enterprise school in the store; the teacher is joined to it through the profile
        // endpoint below.
        val school = server.store.insert("schools", Json.obj("name" to "Oak Academy", "is_enterprise" to true))
        val teacher = signIn("teacher")
        makeClass(teacher, name = "Art 1")
        call("PUT", "/profiles/${teacher.id}/school", mapOf("school_id" to school.path("id").asLong()), teacher.token)
        ModalController.mark(ModalController.HAS_MODAL_SHOW, false)
        ModalController.mark(ModalController.FORCE_UPDATE_SHOW, false)
        // cancelTour ends any tour left over from an earlier test's home.
        TourStepController.cancelTour()
        // The teacher finished onboarding in the app, which keeps that mark; the school is pending.
        SharedPref.set(SharedPrefKey.FINISH_ONBOARDING_BY_MOBILE_APP, true)
        val home = launch() as NavigationTabActivity
        val created = home.getString(R.string.account_has_been_created)
        val prompt = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && created in texts(it.window!!.decorView) } }
        waitFor("the account created prompt", 30) { prompt() != null }
        // The prompt's text names the school that was set on the profile.
        assertTrue("Your teacher account at Oak Academy has been created. Contact your administrator." in texts(prompt()!!.window!!.decorView))
        prompt()!!.findViewById<View>(R.id.textViewOk).performClick()
        // Then the teacher's tour of the home page.
        // The mark is kept on a background thread before the tour starts on the main one.
        waitFor("the home tour") { SharedPref.get(SharedPrefKey.COMPLETE_FIRST_HOMEPAGE_TOUR) && TourStepController.isTouring() }
        // Its tips point at the drawer, opened for them: a tap on a tip moves to the next.
        waitFor("the first tip") { "Open your profile from here." in texts(home) }
        // Tips are tapped by their text, and click waits for them and taps their clickable holder.
        click(home, "Open your profile from here.")
        waitFor("the second tip") { "Change your account settings here." in texts(home) }
        // The drawer is open while the second tip shows.
        assertTrue(home.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
        click(home, "Change your account settings here.")
        click(home, "Find answers in the help center.")
        // Then the class part, when the teacher opens a class of their own from the Classes tab.
        click(home, home.getString(R.string.my_classes))
        // Opens the class made for the teacher earlier in this test.
        click(home, "Art 1")
        // The cast fails if the row opens any other screen.
        val classPage = nextActivity() as GroupDetailActivity
        // A new class has no post yet: the first tip is the post button's.
        waitFor("the class part's first tip") { "Post to the class from here." in texts(classPage) }
        click(classPage, "Post to the class from here.")
        // The upcoming count isn't the calendar one here, which the tour points at: small groups are next.
        waitFor("the next tip") { "Split the class into small groups." in texts(classPage) }
    }

    @Test
    fun job24_inviteParentsPrompt() {
        val kid = makeUser("student")
        // The birth date is written straight to the store, and the sign-in that follows reads it.
        server.store.user(kid.id).put("date_of_birth", "2015-03-04")
        signIn(kid)
        ModalController.mark(ModalController.HAS_MODAL_SHOW, false)
        ModalController.mark(ModalController.FORCE_UPDATE_SHOW, false)
        // Discover's news already seen: a child with no parent on the account is asked to invite one.
        SharedPref.set(SharedPrefKey.DISCOVER_SOMETHING_NEW_PROMPT_DIALOG, true)
        launch()
        // The home routes straight to the invite screen.
        assertEquals(InviteParentActivity::class.java, nextActivity().javaClass)
    }

    /** Job 24's invite prompt, answered: the invitation is for the prompted student. */
    @Test
    fun job24_promptedStudentInvitesParent() {
        val kid = makeUser("student")
        signIn(kid)
        // The invite screen is started directly, with the source string it takes.
        val invite = start(InviteParentActivity.createIntent("existing_user_timer"))
        invite.type(R.id.etEmail, "dad@example.org")
        invite.click(R.id.btnSendEmail)
        // Waits for any toast as the screen's answer before reading the server.
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf(kid.id), server.store.table("parent_invitations").values.map { it.path("student_id").asLong() })
    }

    @Test
    fun job16_teacherFirstRunCreatesClass() {
        val id = signUp("teacher", "first_name" to "Nia", "last_name" to "Park", "date_of_birth" to "1984-05-06")
        val auth = launch()
        assertEquals("IntentionPickerFragment", auth.step())
        auth.click(R.id.optionsSetupClass)
        auth.after("IntentionPickerFragment")
        // The form is a list: row 0 holds the name input, row 1 the subject picker and the last
        // row the grade range.
        val form = auth.rows(R.id.normalView)
        (form[0].findViewById<EditText>(R.id.editTextInput)).setText("Art 1")
        form[1].performClick()
        val subjects = nextActivity()
        // Both picks are made in the same picker, each found by its text among the list's laid-out
        // children; the picker finishes after the second one.
        listOf("Science", "Biology").forEach { subject ->
            waitFor(subject) { subject in texts(subjects) }
            val list = subjects.window.decorView.find(ListView::class.java)!!
            val position = (0 until list.childCount).first { subject in texts(list.getChildAt(it)) }
            list.performItemClick(list.getChildAt(position), position, 0)
        }
        waitFor("the subject picked") { subjects.isFinishing }
        returnResult(subjects, auth)
        // The grade thumbs are set to indices 2 and 4.
        auth.rows(R.id.normalView).last().findViewById<RangeBar>(R.id.rangebarGradeLevel).setThumbIndices(2, 4)
        auth.click(R.id.buttonCreateClass)
        auth.after("CreateFirstClassFragment")
        waitFor("the class to colour") { "Art 1" in texts(auth) }
        // The store has a single group, the one just made.
        val group = server.store.table("groups").values.single()
        // The teacher's membership holds the class colour; the value from before recolouring is
        // kept for comparison.
        val membership = com.edmodo.apiserver.Groups.membership(server.store, group.path("id").asLong(), id)!!
        val colour = membership.path("hex_color").asText()
        val colours = auth.rows(R.id.recyclerviewClassColor)
        // The fourth colour option is picked, and the saved colour has to differ from the first.
        colours[3].findViewById<View>(R.id.classColorOptionItem).performClick()
        auth.click(R.id.buttonUpdateGroup)
        assertEquals(GroupDetailActivity::class.java, nextActivity().javaClass)
        // The stored subject is the second pick, in lower case.
        assertEquals("Art 1 biology", "${group.path("title").asText()} ${group.path("subject").asText()}")
        assertNotEquals(colour, membership.path("hex_color").asText())
    }
}
