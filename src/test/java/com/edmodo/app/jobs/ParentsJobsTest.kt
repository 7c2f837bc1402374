package com.edmodo.app.jobs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.JobTest
import com.edmodo.app.ParentsTestRunner
import com.edmodo.app.model.Session
import com.edmodo.app.page.auth.RecoverPasswordActivity
import com.edmodo.app.page.auth.step.AuthHomeFragment
import com.edmodo.app.page.auth.step.LoginFragment
import com.edmodo.app.page.auth.step.ParentInputFragment
import com.edmodo.app.page.auth.step.SelectCountryFragment
import com.edmodo.app.page.launch.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The parents flavour's jobs (app package com.edmodo.parents), from its sign-in home. */
@RunWith(ParentsTestRunner::class)
class ParentsJobsTest : JobTest() {

    /** Launches the app and answers its sign-in home (AuthActivity). */
    private fun signInHome(): FragmentActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextActivity() as FragmentActivity
    }

    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private inline fun <reified T> FragmentActivity.waitForFragment() =
        waitFor(T::class.java.simpleName) { supportFragmentManager.fragments.any { it is T } }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun signInHomeShowsParentsLayout() {
        val home = signInHome()
        assertFalse(Edmodo.isClassroomApp())
        assertTrue(home.supportFragmentManager.fragments.any { it is AuthHomeFragment })
        // the parents layout shows the environment label, which the classroom one hides
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvEnvName).visibility)
        assertTrue(home.findViewById<View>(R.id.buttonCreateAccount).isShown)
    }

    @Test
    fun job9_parentSignsUpFromCreateAccount() {
        val home = signInHome()
        home.click(R.id.buttonCreateAccount)
        // straight to the parent's sign-up: the country step, then the parent form
        home.waitForFragment<SelectCountryFragment>()
        val countries = home.findViewById<RecyclerView>(R.id.uiTableView)
        waitFor("the countries") { countries.findViewHolderForAdapterPosition(0) != null }
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        home.waitForFragment<ParentInputFragment>()
        home.type(R.id.etEmail, "pat@example.com")
        home.type(R.id.etPassword, "secret12")
        home.type(R.id.etRepeatPassword, "secret12")
        home.click(R.id.buttonRegister)
        waitFor("the parent signed in") { Session.currentUserEmail == "pat@example.com" }
        val user = server.store.users.values.single()
        assertEquals("parent", user.path("user_type").asText())
        assertEquals("secret12", server.store.passwords[user.path("id").asLong()])
    }

    @Test
    fun job11_resetPasswordByEmail() {
        val parent = makeUser("parent")
        call("PUT", "/users/${parent.id}", mapOf("email" to "pat@example.com"), parent.token)
        val home = signInHome()
        home.findViewById<View>(R.id.buttonLogin).performClick()
        home.waitForFragment<LoginFragment>()
        home.click(R.id.textviewForgotPassword)
        val recover = nextActivity()
        assertTrue(recover is RecoverPasswordActivity)
        // an address nobody has is not found
        recover.type(R.id.editTextEmail, "nobody@example.com")
        recover.click(R.id.buttonSubmit)
        val notFound = recover.getString(R.string.account_not_found)
        waitFor("account not found") { toast() == notFound }
        recover.type(R.id.editTextEmail, "pat@example.com")
        recover.click(R.id.buttonSubmit)
        waitFor("the page to close") { recover.isFinishing }
        assertEquals(recover.getString(R.string.reset_email_has_been_sent, "pat@example.com"), toast())
        val reset = server.store.table("password_resets").values.single()
        assertEquals(parent.id, reset.path("user_id").asLong())
    }

    @Test
    fun teacherIsTurnedAwayAndParentLetIn() {
        val teacher = makeUser("teacher")
        val parent = makeUser("parent")
        val home = signInHome()
        home.findViewById<View>(R.id.buttonLogin).performClick()
        home.waitForFragment<LoginFragment>()
        home.type(R.id.edittextUsernameOrEmail, teacher.username)
        home.type(R.id.edittextPassword, teacher.password)
        home.click(R.id.buttonLogin)
        val dialogs = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>() }
        waitFor("the dialog") { dialogs().isNotEmpty() }
        val dialog = dialogs().single()
        assertEquals(0L, Session.currentUserId)
        assertFalse(Session.hasRefreshToken())
        // "go to classroom" opens the classroom app's store page
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var store: Intent? = null
        waitFor("the store page") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { store = it } != null }
        assertEquals(Intent.ACTION_VIEW, store!!.action)

        // a user's pause: the button takes no second tap within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        home.type(R.id.edittextUsernameOrEmail, parent.username)
        home.type(R.id.edittextPassword, parent.password)
        home.click(R.id.buttonLogin)
        waitFor("the parent signed in") { Session.currentUserId == parent.id }
    }
}
