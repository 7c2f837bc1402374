package com.edmodo.app.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.JobTest
import com.edmodo.app.model.Session
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Group A of the jobs (jobs.md): launch, sign-up, sign-in, log-out and the drawer. */
class AccountJobsTest : JobTest() {

    /** The launcher, and the screen it leads to. */
    private fun launch(): Activity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextActivity()
    }

    private fun Activity.view(id: Int): View =
        findViewById<View>(id) ?: error("No ${resources.getResourceEntryName(id)} on ${fragments(this)} ${texts(this)}")

    /** Taps [id] after a pause, as a user does: the app's buttons drop a second tap within two seconds. */
    private fun Activity.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        view(id).performClick()
        waitFor("the click") { true }
    }

    private fun Activity.type(id: Int, text: String) = (view(id) as EditText).setText(text)

    private fun fragments(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass.simpleName }

    /** The sign-in screen's current step, once no request is pending. */
    private fun Activity.step(): String {
        waitFor("the step to settle") { "ProgressDialogFragment" !in fragments(this) }
        return fragments(this).last()
    }

    private fun Activity.after(step: String) = waitFor("a step after $step") { step() != step }

    /** From the sign-in home: create account, pick [button]'s role and the first country. */
    private fun Activity.startSignUp(button: Int) {
        click(R.id.buttonCreateAccount)
        click(button)
        val countries = view(R.id.uiTableView) as RecyclerView
        countries.measure(0, 0)
        countries.layout(0, 0, 1000, 2000)
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        after("SelectCountryFragment")
    }

    /** Fills a student's or parent's sign-up form with [email] and a password, and sends it with [submit]. */
    private fun Activity.submitAccount(email: String, submit: Int) {
        type(R.id.etEmail, email)
        type(R.id.etPassword, "secret12")
        type(R.id.etRepeatPassword, "secret12")
        click(submit)
    }

    /**
     * Goes through the onboarding steps as the new user [first] [last] would, opening the
     * verification link the server keeps instead of a mail, until the sign-in screen starts the
     * next activity; answers that activity's intent.
     */
    private fun Activity.onboard(first: String, last: String): Intent {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        repeat(12) {
            application.peekNextStartedActivity()?.let { return application.nextStartedActivity }
            val current = step()
            when (current) {
                "NameInputFragment" -> {
                    type(R.id.etFirstField, first)
                    type(R.id.etSecondField, last)
                    click(R.id.btnNext)
                }
                "EmailVerifyFragment" -> {
                    server.store.table("email_verifications").values.forEach {
                        call("GET", "/emails/verifications/" + it.path("token").asText())
                    }
                    click(R.id.btnNext)
                }
                "EmailVerifySuccessfullyFragment" -> click(R.id.btnNext)
                "BirthdayInputFragment" -> {
                    click(R.id.etBirthday)
                    val picker = nextActivity()
                    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
                    dialog.updateDate(2000, 4, 17)
                    dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                    returnResult(picker, this)
                    waitFor("the birthday") { (view(R.id.etBirthday) as EditText).text.isNotEmpty() }
                    click(R.id.btnDone)
                }
                "IntentionPickerFragment" -> {
                    click(R.id.optionsCollaborateWithTeacher)
                    // The interests page: the user leaves it with Back.
                    val interests = nextActivity()
                    interests.onBackPressed()
                    returnResult(interests, this)
                }
                "InviteParentFragment" -> click(R.id.tvSkip)
                else -> error("Unexpected onboarding step $current")
            }
            waitFor("the step after $current") { application.peekNextStartedActivity() != null || step() != current }
        }
        error("Onboarding did not end")
    }

    @Test
    fun job07_signUpAsTeacher() {
        val auth = launch()
        auth.startSignUp(R.id.buttonTeacherSignup)
        // The form's own check: the two passwords differ.
        auth.type(R.id.edittextEmail, "ann@example.org")
        auth.type(R.id.edittextPassword, "secret12")
        auth.type(R.id.etRepeatPassword, "secret13")
        auth.click(R.id.buttonNext)
        assertEquals("TeacherInputFragment", auth.step())
        assertTrue(server.store.users.isEmpty())
        auth.type(R.id.etRepeatPassword, "secret12")
        auth.click(R.id.buttonNext)
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Ann", "Lee").component?.className)
        val user = server.store.users.values.single()
        assertEquals("teacher Ann Lee 2000-05-17 true", listOf("user_type", "first_name", "last_name", "date_of_birth", "email_verified").joinToString(" ") { user.path(it).asText() })
    }

    @Test
    fun job08_signUpAsStudent() {
        val teacher = makeUser("teacher")
        val group = makeClass(teacher)
        val auth = launch()
        auth.startSignUp(R.id.buttonStudentSignup)
        // The class code is checked by the server: a wrong one is refused on the form.
        auth.type(R.id.etClassCode, "nosuch")
        auth.click(R.id.rbAgeOverYes)
        auth.click(R.id.buttonNext)
        auth.after("EssentialInfoCollectFragment")
        auth.submitAccount("bo@example.org", R.id.btnNext)
        assertEquals("StudentInputFragment", auth.step())
        assertEquals(1, server.store.users.size)
        auth.onBackPressed()
        auth.type(R.id.etClassCode, group.path("code").asText())
        auth.click(R.id.buttonNext)
        auth.after("EssentialInfoCollectFragment")
        auth.submitAccount("bo@example.org", R.id.btnNext)
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Bo", "Kim").component?.className)
        val student = server.store.users.values.single { it.path("user_type").asText() == "student" }
        assertEquals("Bo", student.path("first_name").asText())
        assertTrue(student.path("id").asLong() in com.edmodo.apiserver.Groups.memberIds(server.store, group.path("id").asLong()))
    }

    @Test
    fun job09_signUpAsParent() {
        val auth = launch()
        auth.startSignUp(R.id.buttonParentSignup)
        auth.submitAccount("cy@example.org", R.id.buttonRegister)
        assertEquals(NavigationTabActivity::class.java.name, auth.onboard("Cy", "Park").component?.className)
        val parent = server.store.users.values.single()
        assertEquals("parent Cy true", listOf("user_type", "first_name", "email_verified").joinToString(" ") { parent.path(it).asText() })
    }

    @Test
    fun job03_logInWithUsernameAndPassword() {
        val teacher = makeUser("teacher")
        val auth = launch()
        auth.click(R.id.buttonLogin)
        auth.after("AuthHomeFragment")
        auth.type(R.id.edittextUsernameOrEmail, teacher.username)
        auth.type(R.id.edittextPassword, "not-${teacher.password}")
        auth.click(R.id.buttonLogin)
        // The server refuses the password: the login screen says so and stays.
        val refusal = auth.getString(R.string.error_invalid_user_credentials)
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { refusal in texts(it.window!!.decorView) } == true }
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("LoginFragment", auth.step())
        auth.type(R.id.edittextPassword, teacher.password)
        auth.click(R.id.buttonLogin)
        assertEquals(NavigationTabActivity::class.java.name, nextActivity().javaClass.name)
        assertEquals(teacher.id, Session.getCurrentUserId())
    }

    @Test
    fun job19_logOut() {
        val student = signIn("student")
        val home = launch()
        home.click(R.id.signOutView)
        assertEquals(AuthActivity::class.java.name, nextActivity().javaClass.name)
        assertTrue(home.isFinishing)
        assertEquals(0L, Session.getCurrentUserId())
        assertTrue(Session.getAccessToken().isNullOrEmpty())
        // A new launch starts signed out.
        assertEquals(AuthActivity::class.java.name, launch().javaClass.name)
        // The account itself stays: it signs in again.
        assertTrue(call("POST", "/oauth/authorize", mapOf("username" to student.username, "password" to student.password)).has("authorization_code"))
    }
}
