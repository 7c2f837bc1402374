/*
 * Drives the parents build of the app through Robolectric, from the splash screen into either the
 * sign-in home or a signed-in parent's tabbed home, and checks each user action against the test
 * server's store. Each test seeds data with server calls (users, classes, posts, parent links),
 * then clicks and types into real views, waiting on conditions instead of asserting right away,
 * and finally reads tables from server.store to confirm the effect. nextActivity picks up
 * whichever activity the previous click started, so clicks and nextActivity calls must alternate
 * in order. A shadow of FirebaseInstanceId supplies a push token without Firebase's set-up.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.JobTest
import com.edmodo.app.ParentsTestRunner
import com.edmodo.app.model.Session
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.RecoverPasswordActivity
import com.edmodo.app.page.auth.deleteaccount.DeleteAccountActivity
import com.edmodo.app.page.auth.step.AuthHomeFragment
import com.edmodo.app.page.auth.step.LoginFragment
import com.edmodo.app.page.auth.step.ParentInputFragment
import com.edmodo.app.page.auth.step.SelectCountryFragment
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.profile.settings.StudentSettingsActivity
import com.edmodo.app.page.todo.TimelineDetailActivity
import com.edmodo.parents.notifications.FirebaseInstanceManager
import com.fasterxml.jackson.databind.JsonNode
import com.google.firebase.iid.FirebaseInstanceId
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** The parents flavour's jobs (app package com.edmodo.parents), from its sign-in home. */
@RunWith(ParentsTestRunner::class)
class ParentsJobsTest : JobTest() {

    /** Launches the app and answers its sign-in home (AuthActivity). */
    private fun signInHome(): FragmentActivity {
        // setup() takes the splash activity through create, start and resume; without a session it
        // starts the sign-in activity, which nextActivity then returns.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextActivity() as FragmentActivity
    }

    /**
     * performClick returns true only when a click listener ran, so a button without a listener
     * fails here at the click rather than later inside a wait.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * setText bypasses the keyboard, but text watchers on the field still see the change.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The reified type lets the fragment class be tested with `is` and named in the wait's label;
     * only fragments in this activity's own manager are seen, not nested child fragments.
     */
    private inline fun <reified T> FragmentActivity.waitForFragment() =
        waitFor(T::class.java.simpleName) { supportFragmentManager.fragments.any { it is T } }

    /**
     * The latest toast persists until ShadowToast.reset(), so a wait for a text already shown
     * passes at once; this returns null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun signInHomeShowsParentsLayout() {
        val home = signInHome()
        // False here confirms that the runner loaded the parents build.
        assertFalse(Edmodo.isClassroomApp())
        assertTrue(home.supportFragmentManager.fragments.any { it is AuthHomeFragment })
        // the parents layout shows the environment label, which the classroom one hides
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvEnvName).visibility)
        // isShown needs the button and every ancestor to be visible and attached, not just the
        // button's own visibility.
        assertTrue(home.findViewById<View>(R.id.buttonCreateAccount).isShown)
    }

    @Test
    fun job9_parentSignsUpFromCreateAccount() {
        val home = signInHome()
        home.click(R.id.buttonCreateAccount)
        // straight to the parent's sign-up: the country step, then the parent form
        home.waitForFragment<SelectCountryFragment>()
        val countries = home.findViewById<RecyclerView>(R.id.uiTableView)
        // findViewHolderForAdapterPosition returns null until the list has been laid out, so the
        // first row is awaited before it is clicked.
        waitFor("the countries") { countries.findViewHolderForAdapterPosition(0) != null }
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        home.waitForFragment<ParentInputFragment>()
        home.type(R.id.etEmail, "pat@example.com")
        home.type(R.id.etPassword, "secret12")
        home.type(R.id.etRepeatPassword, "secret12")
        home.click(R.id.buttonRegister)
        // The email typed into the form becomes the session's email only after sign-up and sign-in
        // succeed.
        waitFor("the parent signed in") { Session.currentUserEmail == "pat@example.com" }
        // single() fails on zero users and on more than one, so a duplicate sign-up fails too.
        val user = server.store.users.values.single()
        assertEquals("parent", user.path("user_type").asText())
        // Passwords are kept in the store by user id, so the typed password must arrive unchanged.
        assertEquals("secret12", server.store.passwords[user.path("id").asLong()])
    }

    @Test
    fun job11_resetPasswordByEmail() {
        val parent = makeUser("parent")
        // Gives the parent the address that the reset later asks for.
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
        // The expected text comes from the same resources the app uses, so it matches under any
        // locale.
        waitFor("account not found") { toast() == notFound }
        recover.type(R.id.editTextEmail, "pat@example.com")
        recover.click(R.id.buttonSubmit)
        waitFor("the page to close") { recover.isFinishing }
        // The sent message is formatted with the submitted address as its argument.
        assertEquals(recover.getString(R.string.reset_email_has_been_sent, "pat@example.com"), toast())
        // single() also checks that the unknown address created no reset row.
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
        // The lambda re-reads the shown dialogs on every call, because the dialog appears only
        // after the login reply; filtering to AlertDialog leaves out other dialog types.
        val dialogs = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>() }
        waitFor("the dialog") { dialogs().isNotEmpty() }
        val dialog = dialogs().single()
        // A refused teacher leaves no session behind: the user id stays 0 and no refresh token is
        // kept.
        assertEquals(0L, Session.currentUserId)
        assertFalse(Session.hasRefreshToken())
        // "go to classroom" opens the classroom app's store page
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var store: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is captured inside the
        // condition; a second call would give the next intent or null.
        waitFor("the store page") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { store = it } != null }
        assertEquals(Intent.ACTION_VIEW, store!!.action)

        // a user's pause: the button takes no second tap within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The parent's credentials replace the teacher's text in the same LoginFragment fields.
        home.type(R.id.edittextUsernameOrEmail, parent.username)
        home.type(R.id.edittextPassword, parent.password)
        home.click(R.id.buttonLogin)
        waitFor("the parent signed in") { Session.currentUserId == parent.id }
    }

    // Jobs 124-129 (jobs.md, group J): a parent's home, with children and classes linked.

    @Test
    fun job124_readChildAndClassStreamsWithThePicker() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        // The student is in Math but not in Art, so the child's stream shows only Math posts.
        val math = makeClass(teacher, student, name = "Math")
        val art = makeClass(teacher, name = "Art")
        post(teacher, math, "Field trip on Friday")
        post(teacher, art, "Bake sale on Monday")
        val parent = makeUser("parent")
        link(parent, student)
        // The parent follows Art directly, so Art's post appears only when the class is picked.
        follow(parent, art)
        val home = parentHome(parent)
        waitFor("the child's stream") { "Field trip on Friday" in texts(home) }
        assertFalse("Bake sale on Monday" in texts(home))
        // Position 0 of the picker is the child and position 1 the followed class, as the
        // assertions on either side show.
        home.findViewById<Spinner>(R.id.toolbarSpinner).setSelection(1)
        waitFor("the class's stream") { "Bake sale on Monday" in texts(home) }
        assertFalse("Field trip on Friday" in texts(home))
    }

    @Test
    fun job125_childTimelineAndItemDetail() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val math = makeClass(teacher, student, name = "Math")
        // Due one day from now in UTC; the XXX pattern writes a zero offset as "Z".
        val due = OffsetDateTime.now(ZoneOffset.UTC).plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))
        call("POST", "/assignments", mapOf("title" to "Essay on frogs", "due_at" to due,
            "recipients" to mapOf("groups" to listOf(mapOf("id" to math.path("id").asLong())))), teacher.token)
        val parent = makeUser("parent")
        link(parent, student)
        val home = parentHome(parent)
        // Page 1 of the tabbed home holds the child's upcoming work.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitFor("the child's upcoming work") { "Essay on frogs" in texts(home) }
        clickText(home, "Essay on frogs")
        val detail = nextActivity()
        assertEquals(TimelineDetailActivity::class.java, detail.javaClass)
        waitFor("the item's detail") { "Essay on frogs" in texts(detail) }
    }

    @Test
    fun job126_addChildAndClassWithCodes() {
        val student = makeUser("student")
        val art = makeClass(makeUser("teacher"), name = "Art")
        val parent = makeUser("parent")
        val home = parentHome(parent)
        settingsTab(home)
        // clickMenuItem passes a menu item with this id to the activity's options-item handler.
        shadowOf(home).clickMenuItem(R.id.actionAddChild)
        val add = nextActivity()
        add.type(R.id.edittextParentCode, "WRONG123")
        add.click(R.id.buttonVerify)
        waitFor("the code refused") { toast() == add.getString(R.string.input_parent_code_is_invalid) }
        // The student's real parent code, read from the store, comes after the wrong one was
        // refused.
        add.type(R.id.edittextParentCode, parentCode(student))
        add.click(R.id.buttonVerify)
        waitFor("the child added") { add.isFinishing }
        // single() checks that the refused code created no relationship row.
        assertEquals(student.id, server.store.table("relationships").values.single().path("student_id").asLong())
        // The Home tab's picker holds the child now.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        val picker = home.findViewById<Spinner>(R.id.toolbarSpinner)
        waitFor("the child in the Home tab's picker") { texts(picker).any { student.username in it } }
        settingsTab(home)
        shadowOf(home).clickMenuItem(R.id.actionAddChild)
        val addClass = nextActivity()
        // Switches the add page from a child's code to a class code.
        addClass.click(R.id.textviewAddOther)
        // A wrong class code is refused as an invalid code, not as a general error.
        ShadowToast.reset()
        addClass.type(R.id.edittextClassCode, "WRONG123")
        addClass.click(R.id.buttonVerify)
        waitFor("the class code refused") { toast() == addClass.getString(R.string.input_parent_code_is_invalid) }
        addClass.type(R.id.edittextClassCode, art.path("code").asText())
        addClass.click(R.id.buttonVerify)
        waitFor("the class added") { addClass.isFinishing }
        // A class link lands in parent_associations, keyed by the class's id, not in
        // relationships.
        assertEquals(art.path("id").asLong(), server.store.table("parent_associations").values.single().path("entity_id").asLong())
    }

    @Test
    fun job127_manageLinkedStudent() {
        val student = makeUser("student")
        val parent = makeUser("parent")
        link(parent, student)
        // The cast fails if the row opened some other settings page, for example a class's.
        val settings = association(parentHome(parent), student.username) as StudentSettingsActivity
        settings.click(R.id.inviteAnotherParent)
        val invite = nextActivity()
        invite.type(R.id.editTextEmail, "other.parent@example.com")
        invite.click(R.id.buttonSend)
        waitFor("the invitation sent") { invite.isFinishing }
        assertEquals("other.parent@example.com", server.store.table("parent_invitations").values.single().path("email").asText())
        settings.click(R.id.kidsPasswordReset)
        val reset = nextActivity()
        reset.type(R.id.newPassword, "newpass99")
        reset.type(R.id.confirmPassword, "newpass99")
        reset.click(R.id.changePasswordButton)
        // The password is awaited in the store because the reset page gives no other sign of
        // success.
        waitFor("the password reset") { server.store.passwords[student.id] == "newpass99" }
        settings.click(R.id.unlinkChild)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Confirming the dialog removes the only relationship row, then closes the child's
        // settings page.
        waitFor("the child unlinked") { server.store.table("relationships").isEmpty() }
        assertTrue(settings.isFinishing)
    }

    @Test
    fun job128_removeClassAssociation() {
        val teacher = makeUser("teacher")
        val art = makeClass(teacher, name = "Art")
        // Grade levels 5 to 7 are set so the class's settings page has something to show.
        call("PUT", "/groups/${art.path("id").asLong()}", mapOf("start_level" to "5", "end_level" to "7"), teacher.token)
        val parent = makeUser("parent")
        follow(parent, art)
        val settings = association(parentHome(parent), "Art")
        // Any shown text containing both numbers counts, for example a range like "5 - 7".
        waitFor("the class's grades") { texts(settings).any { "5" in it && "7" in it } }
        settings.click(R.id.leaveClass)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the class removed") { server.store.table("parent_associations").isEmpty() }
    }

    @Test
    fun job129_parentSettingsTab() {
        val parent = makeUser("parent")
        val home = parentHome(parent)
        settingsTab(home)
        // notifications: the server's web page, signed in with a one-time token
        home.click(R.id.notificationSettings)
        val web = nextActivity()
        // Scans every string extra for the one holding one_time_token; single() fails if none or
        // several do.
        val url = web.intent.extras!!.let { extras -> extras.keySet().mapNotNull { extras.get(it) as? String }.single { "one_time_token" in it } }
        // The page is fetched with a real HTTP client, so the test server must serve it; use()
        // closes the response after reading.
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        // The page body is the failure message, so a wrong page is printed in full.
        assertTrue(page, "Notification settings" in page)
        web.finish()
        // feedback: no mail app here, so the support address is shown
        home.click(R.id.submitFeedback)
        // Any text containing "@" passes; the address itself is not checked.
        waitFor("the support address") { toast()?.contains("@") == true }
        // change password
        home.click(R.id.cardviewResetPassword)
        val password = nextActivity()
        password.type(R.id.currentPassword, parent.password)
        password.type(R.id.newPassword, "newpass99")
        password.type(R.id.confirmPassword, "newpass99")
        password.click(R.id.changePasswordButton)
        // The current password is the one makeUser gave the parent, so the change is accepted only
        // if the server checks it.
        waitFor("the password changed") { server.store.passwords[parent.id] == "newpass99" }
        // edit name
        home.click(R.id.imageviewEdit)
        home.type(R.id.parentFirstName, "Pat")
        home.type(R.id.parentLastName, "Lee")
        home.click(R.id.textviewSave)
        // The store's copy of the user is awaited, since the edited name is saved through the
        // server.
        waitFor("the name saved") { server.store.users[parent.id]!!.path("last_name").asText() == "Lee" }
        // delete account opens its page
        home.click(R.id.cardViewDeleteAccount)
        assertEquals(DeleteAccountActivity::class.java, nextActivity().javaClass)
        // log out
        home.click(R.id.cardviewLogOut)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Confirming logout starts the sign-in activity.
        assertEquals(AuthActivity::class.java, nextActivity().javaClass)
        // The session is cleared after the sign-in page opens, so it is awaited rather than
        // asserted.
        waitFor("the session cleared") { Session.getCurrentUserId() == 0L }
    }

    /**
     * Job 97 (jobs.md, group F): Firebase hands the app a new token (here the test's, through
     * [FirebaseToken]) and calls the app's instance-id service, whose registration reaches Waterboy.
     */
    @Test
    @Config(shadows = [FirebaseToken::class], instrumentedPackages = ["com.google.firebase.iid"])
    fun job97_registerDeviceForPush() {
        // The returned account supplies the id that the registration must carry.
        val parent = signIn("parent")
        // the device's id, which a device has and Robolectric's does not
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        FirebaseToken.token = "fcm-token-1"
        // Calls the refresh handler directly, standing in for Firebase, on a service built and
        // created by Robolectric.
        Robolectric.buildService(FirebaseInstanceManager::class.java).create().get().onTokenRefresh()
        waitFor("the device registered") { server.store.table("fcm_registrations").isNotEmpty() }
        val registration = server.store.table("fcm_registrations").values.single()
        assertEquals("fcm-token-1", registration.path("fcm_token").asText())
        // The registration names the parents app, which tells it apart from the classroom build.
        assertEquals("edmodo_parents", registration.path("mobile_app").asText())
        assertEquals(parent.id, registration.path("user_id").asLong())
    }

    /** What Firebase's instance id answers: the token the test gives. */
    @Implements(FirebaseInstanceId::class)
    class FirebaseToken {
        /**
         * Every instance answers the companion's token, so whatever the test set last is returned.
         */
        @Implementation
        fun getToken(): String? = token

        companion object {
            /**
             * Shared by all instances and all tests in the run; a test must set it before the
             * service asks for it, and null reads as no token.
             */
            var token: String? = null

            /** An instance made without Firebase's set-up, which needs its services (only the token is asked of it). */
            @JvmStatic
            @Implementation
            fun getInstance(): FirebaseInstanceId = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").let { field ->
                field.isAccessible = true
                // The field is static, so it is read with a null receiver.
                val unsafe = field.get(null)
                // allocateInstance creates the object without running any constructor or field
                // initializer.
                val instance = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, FirebaseInstanceId::class.java)
                // Robolectric finds an instance's shadow in this field, which a constructor would have set.
                FirebaseInstanceId::class.java.getDeclaredField("__robo_data__").apply { isAccessible = true }.set(instance, FirebaseToken())
                // The instance is usable only for calls that this shadow intercepts.
                instance as FirebaseInstanceId
            }
        }
    }

    // Helpers: a parent's links made through the server, and the parent's home.

    private fun parentCode(student: Account) = server.store.users[student.id]!!.path("parent_code").asText()

    /**
     * Links exactly as a parent would, by posting the student's parent code with the parent's
     * token.
     */
    private fun link(parent: Account, student: Account) = call("POST", "/relationships", mapOf("parent_code" to parentCode(student)), parent.token)

    /**
     * A parent follows a class by its join code, sent together with the parent's id.
     */
    private fun follow(parent: Account, group: JsonNode) =
        call("POST", "/parent_associations", mapOf("parent_id" to parent.id, "code" to group.path("code").asText()), parent.token)

    /**
     * Posts a message addressed to one group, as the teacher.
     */
    private fun post(teacher: Account, group: JsonNode, text: String) =
        call("POST", "/messages", mapOf("text" to text, "recipients" to mapOf("groups" to listOf(mapOf("id" to group.path("id").asLong())))), teacher.token)

    private fun parentHome(parent: Account): NavigationTabActivity {
        // The session must exist before the splash starts, so the splash opens the tabbed home
        // instead of sign-in.
        signIn(parent)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextActivity() as NavigationTabActivity
    }

    private fun settingsTab(home: NavigationTabActivity) {
        // Page 3 of the tabbed home is the settings tab.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        // The safe call covers the moment before the tab's views exist; the log-out card being
        // shown marks the tab as ready.
        waitFor("the settings tab") { home.findViewById<View>(R.id.cardviewLogOut)?.isShown == true }
    }

    /** Opens the settings of the child or class [name] from the settings tab's list. */
    private fun association(home: NavigationTabActivity, name: String): Activity {
        settingsTab(home)
        val list = home.findViewById<LinearLayout>(R.id.studentsLinearLayout)
        // Only children from index 1 onward are searched; each row's texts are joined so the name
        // can match anywhere within the row.
        waitFor("$name listed") { (1 until list.childCount).any { name in texts(list.getChildAt(it)).joinToString() } }
        (1 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it).joinToString() }.performClick()
        return nextActivity()
    }

    /** Clicks the clickable holder of the last view showing [text]. */
    private fun clickText(screen: Activity, text: String) {
        // Climbs from the view to the nearest clickable ancestor, the view itself included, and
        // yields null if none is clickable.
        fun holder(v: View?): View? = if (v == null || v.isClickable) v else holder(v.parent as? View)
        // Hidden subtrees are skipped whole, and text must match exactly, not as a substring.
        fun views(view: View): List<View> = when {
            !view.isShown -> emptyList()
            view is TextView && view.text?.toString() == text -> listOfNotNull(holder(view))
            view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
            else -> emptyList()
        }
        waitFor("\"$text\"") { views(screen.window.decorView).isNotEmpty() }
        // Of all matches, the last one in depth-first order of the window's views is clicked.
        views(screen.window.decorView).last().performClick()
    }
}
