/*
 * Drives the profile and settings screens under Robolectric against the in-process server's store,
 * one test per job. Each test works in the same order. It seeds store rows or A/B groups, signs
 * in, and starts an activity. It then waits on view texts, clicks through dialogs and child
 * screens, and hands child results back to their parents. Last, it checks the store rows, and
 * often a freshly started screen, for the change. The private helpers at the end wrap repeated
 * waits: the last shown alert, a settings row's child screen, a list-dialog choice, the first grid
 * cell and the current user's store row.
 */
package com.edmodo.app.jobs

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.page.community.SelectSchoolActivity
import com.edmodo.app.page.community.fragment.addshool.AddSchoolAddressFragment
import com.edmodo.app.page.community.fragment.addshool.AddSchoolDetailsFragment
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.profile.BadgeListActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.settings.SettingsActivity
import com.edmodo.app.page.profile.student.LearningStyleListActivity
import com.edmodo.app.util.ABTestUtils
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Jobs 106-115 (jobs.md, group H): profiles, the account's settings and the school (a tall screen shows whole forms). */
@Config(qualifiers = "w400dp-h1600dp")
class ProfileJobsTest : JobTest() {

    /**
     * The teacher is only made, not signed in, so the student is the viewer throughout and the
     * teacher's page is viewed as someone else's profile.
     */
    @Test
    fun job106_viewOwnAndOtherProfile() {
        val teacher = makeUser("teacher")
        val student = signIn("student")
        val own = start(ProfileActivity.createIntent(student.id))
        waitFor("the own profile") { "Student ${student.username}" in texts(own) }
        waitFor("the own settings button") { own.findViewById<View>(R.id.ivSettings).isShown }
        val other = start(ProfileActivity.createIntent(teacher.id))
        waitFor("the teacher's profile") { "Teacher ${teacher.username}" in texts(other) }
        // Once the teacher's name is among the texts the page has loaded, so the hidden settings
        // button is checked against a bound profile rather than a blank one.
        assertFalse(other.findViewById<View>(R.id.ivSettings).isShown)
    }

    @Test
    fun job107_changeProfilePhoto() {
        val student = signIn("student")
        // Read permission is granted up front so the gallery choice goes straight on to the picker
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val profile = start(ProfileActivity.createIntent(student.id))
        waitFor("the profile") { "Student ${student.username}" in texts(profile) }
        profile.findViewById<View>(R.id.ivUserProfile).performClick()
        // The avatar changes after the password is given again.
        val verify = alert()
        (all(verify.window!!.decorView) { it is EditText }.single() as EditText).setText(student.password)
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dialogView(R.id.imageViewOpenGallery).performClick()
        // What the gallery picker hands back: a picture.
        val picker = waitForResultRequest(profile)
        // A real 300 x 200 PNG is written to the cache directory, so the URI handed back points at
        // decodable image bytes.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The picker's result is delivered to the profile screen as RESULT_OK with the file URI,
        // the way a gallery app answers.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = nextActivity()
        crop.findViewById<View>(R.id.buttonUse).performClick()
        // 20 is passed as the wait's limit here because the crop screen finishes only after its
        // upload returns.
        waitFor("the upload", 20) { crop.isFinishing }
        returnResult(crop, profile)
        // The large avatar URL stored for the user must end with the key of an uploads row that
        // holds bytes, which ties the user record to the file actually sent.
        val avatar = user(student).path("avatars").path("large").asText()
        assertTrue(server.store.table("uploads").values.any { avatar.endsWith(it.path("key").asText()) && it.has("bytes") })
        // The session's cached avatar must also match, so the app refreshed its local copy and not
        // only the server.
        assertEquals(avatar, Session.getCurrentUserAvatarLargeImageUrl())
    }

    @Test
    fun job108_badgesConnectionsAndClassmates() {
        val teacher = signIn("teacher")
        val colleague = makeUser("teacher")
        val student = makeUser("student")
        val classmate = makeUser("student")
        // The student and classmate share the teacher's class, which is what puts the classmate in
        // the student's people grid later.
        makeClass(teacher, student, classmate)
        // A single badge for the teacher makes it the grid's first cell, the one the click helper
        // opens.
        server.store.insert("awarded_badges", Json.obj("awardee_id" to teacher.id, "type" to "user", "title" to "Helper", "description" to "Helps", "owner_type" to 0))
        // One active connection makes the colleague the teacher's first person.
        server.store.insert("connections", Json.obj("user1_id" to teacher.id, "user2_id" to colleague.id, "status" to "active"))
        val profile = start(ProfileActivity.createIntent(teacher.id))
        click(profile, R.id.gvBadges)
        val badges = nextActivity() as BadgeListActivity
        waitFor("the badge") { "Helper" in texts(badges) }
        click(profile, R.id.gvPeople)
        // The person cell opens a profile whose user_id extra is compared; a missing extra reads
        // as 0 and fails the match.
        assertEquals(colleague.id, (nextActivity() as ProfileActivity).intent.getLongExtra("user_id", 0))

        // Switching the session to the existing student account changes whose people the grid
        // lists: classmates instead of connections.
        signIn(student)
        val own = start(ProfileActivity.createIntent(student.id))
        click(own, R.id.gvPeople)
        assertEquals(classmate.id, nextActivity().intent.getLongExtra("user_id", 0))
    }

    @Test
    fun job109_learningStyleAndCareerGoal() {
        val student = signIn("student")
        // The choices the profile offers, as a run passes them to the server.
        server.store.insert("learning_styles", Json.obj("type" to "Visual", "description" to "Pictures"))
        // Auditory is the second style, so picking it shows the choice is made by label, not by
        // taking the first row.
        val auditory = server.store.insert("learning_styles", Json.obj("type" to "Auditory", "description" to "Sounds")).id()
        val health = server.store.insert("career_categories", Json.obj("title" to "Health")).id()
        val nurse = server.store.insert("careers", Json.obj("category_id" to health, "title" to "Nurse", "description" to "Cares")).id()
        val profile = start(ProfileActivity.createIntent(student.id))
        click(profile, profile.getString(R.string.learning_style))
        val styles = nextActivity()
        click(styles, "Auditory")
        // Both the stored style id and the list screen closing are required, so the test does not
        // race ahead of the save.
        waitFor("the learning style") { user(student).path("learning_style").path("learning_style_id").asLong() == auditory && styles.isFinishing }
        returnResult(styles, profile)
        click(profile, profile.getString(R.string.career_goal))
        val goal = nextActivity()
        click(goal, "Health")
        // A career is reached through its category: Health is picked first, then Nurse inside it.
        click(goal, "Nurse")
        waitFor("the career goal") { user(student).path("career_goal_id").asLong() == nurse && goal.isFinishing }
        returnResult(goal, profile)
        // Each choice is expected as its label, a colon and the value, for example the learning
        // style label followed by ": Auditory".
        val shown = listOf("${profile.getString(R.string.learning_style)}: Auditory", "${profile.getString(R.string.career_goal)}: Nurse")
        waitFor("the choices shown") { texts(profile).containsAll(shown) }
        // A new profile activity loads from the server again, so this proves the choices persisted
        // and were not only held by the first screen.
        val again = start(ProfileActivity.createIntent(student.id))
        waitFor("the choices shown again") { texts(again).containsAll(shown) }
    }

    @Test
    fun job109_learningStylesWithoutListOpenEmpty() {
        signIn("student")
        // With no list passed in, the screen must stay open (empty) right after start rather than
        // finishing at once.
        val styles = start(LearningStyleListActivity.createIntent(null))
        assertFalse(styles.isFinishing)
    }

    @Test
    fun job110_openSettings() {
        val teacher = makeUser("teacher")
        // Email, phone and school are set through the API with the teacher's token before sign-in,
        // so settings must read them from the server on its first load.
        call("PUT", "/users/${teacher.id}", mapOf("email" to "ann@example.org"), teacher.token)
        call("PUT", "/user_mobile_numbers", mapOf("phone_number" to "12015550123"), teacher.token)
        val school = server.store.insert("schools", Json.obj("name" to "Lincoln High", "code" to "LINC1"))
        call("PUT", "/profiles/${teacher.id}/school", mapOf("school_id" to school.path("id").asLong()), teacher.token)
        signIn(teacher)
        val settings = start(SettingsActivity.createIntent())
        // The stored number 12015550123 is expected to be shown as +12015550123, with a plus sign
        // in front.
        waitFor("the settings") { listOf("ann@example.org", "+12015550123", "Lincoln High").all { it in texts(settings) } }
        // The name text is compared after trimming, so surrounding whitespace in the row does not
        // fail the check.
        assertTrue(texts(settings).any { it.trim() == "Teacher ${teacher.username}" })
    }

    @Test
    fun job111_editNameTimeZoneBirthdayAndLocation() {
        // The birth-input group must be enabled before launch fetches the groups; the wait below
        // confirms the flag reads true before settings opens.
        server.store.insert("ab_tests", Json.obj("name" to "mobile-teacher-birth-input", "group" to "enabled"))
        val teacher = signIn("teacher")
        launch()
        waitFor("the A/B groups") { ABTestUtils.isTeacherBirthInputEnabled() }
        val settings = start(SettingsActivity.createIntent())

        val name = open(settings, R.id.fullName)
        name.findViewById<EditText>(R.id.etFirstName).setText("Ann")
        name.findViewById<View>(R.id.btnSave).performClick()
        waitFor("the name") { user(teacher).path("first_name").asText() == "Ann" }

        val zone = open(settings, R.id.timeZone)
        zone.findViewById<View>(R.id.tvTimeZone).performClick()
        // The zone list is matched by its full label, and the stored value is expected to be the
        // zone id alone.
        choose("(GMT+09:00) Asia/Tokyo")
        waitFor("the time zone") { user(teacher).path("time_zone").asText() == "Asia/Tokyo" }

        val birthday = open(settings, R.id.birthday)
        birthday.findViewById<View>(R.id.tvBirthday).performClick()
        choose("1985")
        // Only the year prefix is checked, since the stored birth date holds more than the year.
        waitFor("the birth year") { user(teacher).path("date_of_birth").asText().startsWith("1985") }

        val location = open(settings, R.id.location)
        location.findViewById<View>(R.id.tvLocation).performClick()
        val places = nextActivity()
        places.findViewById<SearchView>(R.id.svKeyword).setQuery("fran", false)
        // The query is set without submitting; advancing the main looper 800 ms lets delayed work
        // posted by the search run, so the result rows exist before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        click(places, "France, FR")
        waitFor("the place") { places.isFinishing }
        // The chosen place goes back to the location screen first, and only its own save sends it
        // to the server.
        returnResult(places, location)
        location.findViewById<View>(R.id.btnSave).performClick()
        waitFor("the location") { user(teacher).path("location").asText() == "France, FR" }

        val reloaded = start(SettingsActivity.createIntent())
        waitFor("the changes") { listOf("(GMT+09:00) Asia/Tokyo", "1985", "France, FR").all { it in texts(reloaded) } }
        // The reloaded name row is expected as the new first name followed by the username.
        assertTrue(texts(reloaded).any { it.trim() == "Ann ${teacher.username}" })
    }

    @Test
    fun job112_editAndVerifyEmails() {
        val teacher = signIn("teacher")
        val settings = start(SettingsActivity.createIntent())
        val primary = open(settings, R.id.primaryEmail)
        primary.findViewById<View>(R.id.btnEdit).performClick()
        // The screen's own check: no code is sent to what is no address.
        primary.findViewById<EditText>(R.id.etEmailValue).setText("ann-at-example")
        primary.findViewById<View>(R.id.btnSave).performClick()
        // The error text is checked at once, with no wait, because the address check runs on the
        // screen itself before any request.
        assertTrue(primary.getString(R.string.not_an_email) in texts(primary))
        primary.findViewById<EditText>(R.id.etEmailValue).setText("ann@example.org")
        primary.findViewById<View>(R.id.btnSave).performClick()
        val code = nextActivity()
        // A code other than the one mailed is refused on the field.
        code.findViewById<EditText>(R.id.etVerifyCode).setText("000000")
        code.findViewById<View>(R.id.btnNext).performClick()
        // The refusal is read from the field's TextInputLayout error, compared with the
        // invalid-code string.
        waitFor("the refusal") { code.findViewById<TextInputLayout>(R.id.tilVerifyCode).error == code.getString(R.string.verify_phone_not_valid_code) }
        // Advancing the looper 2100 ms lets delayed work after the refusal run before the second
        // try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // The real code is read from the store; single() fails if more than one verification code
        // was issued.
        code.findViewById<EditText>(R.id.etVerifyCode).setText(server.store.table("email_verification_codes").values.single().path("code").asText())
        code.findViewById<View>(R.id.btnNext).performClick()
        waitFor("the code checked") { code.isFinishing }
        returnResult(code, primary)
        // Address and verified flag are joined into one string, so one assertion checks both, for
        // example the new address followed by " true".
        assertEquals("ann@example.org true", user(teacher).let { it.path("email").asText() + " " + it.path("email_verified").asText() })

        val secondary = open(settings, R.id.secondaryEmail)
        secondary.findViewById<View>(R.id.btnEdit).performClick()
        secondary.findViewById<EditText>(R.id.etEmailValue).setText("ann@home.example.org")
        secondary.findViewById<View>(R.id.btnSave).performClick()
        waitFor("the secondary email") { user(teacher).path("secondary_email").asText() == "ann@home.example.org" }
        // Saving a secondary address must leave the primary address untouched.
        assertEquals("ann@example.org", user(teacher).path("email").asText())
        secondary.findViewById<View>(R.id.btnSendEmail).performClick()
        waitFor("the link sent") { server.store.table("email_verifications").values.any { it.path("field").asText() == "secondary_email" } }
        // The link is followed with no token, as from a mail client, using the last verification
        // row's token.
        call("GET", "/emails/verifications/" + server.store.table("email_verifications").values.last().path("token").asText())
        assertTrue(user(teacher).path("secondary_email_verified").asBoolean())
    }

    @Test
    fun job113_editPhoneNumberAndProfileUrl() {
        val teacher = signIn("teacher")
        val settings = start(SettingsActivity.createIntent())
        val phone = open(settings, R.id.phoneNumber)
        phone.findViewById<View>(R.id.btnEditPhoneNumber).performClick()
        val change = nextActivity()
        // The form first shows the number the account has (none yet).
        Thread.sleep(300)
        // A real 300 ms sleep lets off-thread loading finish, and the looper advance runs what it
        // posted, so the typed number is entered only after the form has shown the account's
        // current value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        change.findViewById<EditText>(R.id.etPhoneNumber).setText("2015550123")
        change.findViewById<View>(R.id.btnChangePhone).performClick()
        waitFor("the number saved") { change.isFinishing }
        returnResult(change, phone)
        // The typed 2015550123 is expected back formatted as (201) 555-0123.
        waitFor("the number shown") { "(201) 555-0123" in texts(phone) }

        val url = open(settings, R.id.profileUrl)
        assertEquals("http://localhost:8080/profile/", url.findViewById<TextView>(R.id.tvProfileUrlPrefix).text.toString())
        url.findViewById<EditText>(R.id.etProfileUrl).setText("ann-lee")
        // Save is a menu item, so it is clicked through the activity's shadow rather than a view.
        shadowOf(url).clickMenuItem(R.id.itemSave)
        waitFor("the profile URL") { user(teacher).path("vanity").asText() == "ann-lee" }
        // A fresh settings screen must show the prefix joined with the new vanity name.
        waitFor("the profile address") { "http://localhost:8080/profile/ann-lee" in texts(start(SettingsActivity.createIntent())) }
    }

    @Test
    fun job114_changePassword() {
        val student = signIn("student")
        val settings = start(SettingsActivity.createIntent())
        // Each attempt reopens the password dialog from the settings row and fills the current
        // password plus the same new password twice.
        fun change(current: String) {
            settings.findViewById<View>(R.id.password).performClick()
            val dialog = alert()
            dialog.findViewById<EditText>(R.id.editTextCurrentPassword)!!.setText(current)
            dialog.findViewById<EditText>(R.id.editTextNewPassword)!!.setText("newpass99")
            dialog.findViewById<EditText>(R.id.editTextConfirmPassword)!!.setText("newpass99")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        change("wrong-one")
        // A wrong current password is refused with a toast carrying the update-password error
        // string.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.error_update_password) }
        change(student.password)
        // A successful change ends the session: the access token becomes null or empty.
        waitFor("the sign-out") { Session.getAccessToken().isNullOrEmpty() }
        // The store's password map must hold the new password for this user id.
        assertEquals("newpass99", server.store.passwords[student.id])
    }

    @Test
    fun job115_joinRequestCancelAndAddSchool() {
        // The self-join group is enabled so the school row offers joining; the school with a code
        // is the one joined, and the enterprise school is only requested.
        server.store.insert("ab_tests", Json.obj("name" to "mobile_self_join_school", "group" to "enabled"))
        val lincoln = server.store.insert("schools", Json.obj("name" to "Lincoln High", "code" to "LINC1", "city" to "Salem"))
        server.store.insert("schools", Json.obj("name" to "Oak Academy", "is_enterprise" to true))
        val teacher = signIn("teacher")
        launch()
        waitFor("the A/B groups") { ABTestUtils.isSelfJoinSchoolEnable() }
        val settings = start(SettingsActivity.createIntent())
        val school = settings.findViewById<View>(R.id.school)
        // The row is clicked only once the session says join_school and a click listener is
        // attached, since both arrive after the school state loads.
        waitFor("the school state") { Session.getCurrentUserSchoolNextAction() == "join_school" && school.hasOnClickListeners() }
        school.performClick()
        // A code no school has is refused on the dialog.
        (dialogView(R.id.etSchoolCode) as EditText).setText("NOPE")
        dialogView(R.id.btnSubmit).performClick()
        waitFor("the refusal") { (dialogView(R.id.tvErrorTip) as TextView).text == settings.getString(R.string.invalid_inputted_school_code) }
        (dialogView(R.id.etSchoolCode) as EditText).setText("LINC1")
        dialogView(R.id.btnSubmit).performClick()
        val confirm = nextActivity()
        view(confirm, R.id.buttonConfirm).performClick()
        waitFor("the school joined") { confirm.isFinishing }
        // Joining by code sets the user's school_id to the school with that code.
        assertEquals(lincoln.path("id").asLong(), user(teacher).path("school_id").asLong())

        val joined = start(SettingsActivity.createIntent())
        // After joining, the next action must flip to switch_school, which changes what the row's
        // dialog offers.
        waitFor("the joined school") { "Lincoln High" in texts(joined) && Session.getCurrentUserSchoolNextAction() == "switch_school" }
        joined.findViewById<View>(R.id.school).performClick()
        dialogView(R.id.tvJoinSchool).performClick()
        val select = nextActivity()
        (select as BaseActivity<*>).searchView!!.setQuery("Oak", false)
        click(select, "Oak Academy")
        val request = nextActivity()
        view(request, R.id.buttonConfirm).performClick()
        // The institution answers the request: the screen says it is asked.
        waitFor("the request") { server.store.table("school_requests").size == 1 }
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the confirm screen closed") { request.isFinishing }

        val pending = start(SettingsActivity.createIntent())
        // While pending, settings shows the current school, the requested school and the pending
        // status together.
        waitFor("the pending request") { listOf("Lincoln High", "Oak Academy", pending.getString(R.string.self_join_pending_status)).all { it in texts(pending) } }
        pending.findViewById<View>(R.id.tvCancelRequest).performClick()
        waitFor("the request withdrawn") { server.store.table("school_requests").isEmpty() && "Oak Academy" !in texts(pending) }
        // Withdrawing the request leaves the joined school in place.
        assertEquals(lincoln.path("id").asLong(), user(teacher).path("school_id").asLong())

        // A school that no search finds is added, then joined.
        pending.findViewById<View>(R.id.school).performClick()
        dialogView(R.id.tvJoinSchool).performClick()
        // The started intent is captured and built into a controller by hand so the test can pause
        // and resume the search screen around the result.
        var started: Intent? = null
        waitFor("the search") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { started = it } != null }
        val search = Robolectric.buildActivity(SelectSchoolActivity::class.java, started).setup()
        view(search.get(), R.id.tvMoreSchoolOptions).performClick()
        click(search.get(), search.get().getString(R.string.add_school_title))
        val add = nextActivity() as FragmentActivity
        // page returns the view of the first fragment of the given type; first fails the test if
        // no such fragment is attached.
        fun page(type: Class<*>) = add.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
        page(AddSchoolDetailsFragment::class.java).findViewById<EditText>(R.id.edittextSchoolName).setText("Maple School")
        page(AddSchoolDetailsFragment::class.java).findViewById<View>(R.id.buttonNext).performClick()
        val address = page(AddSchoolAddressFragment::class.java)
        mapOf(R.id.edittextAddress to "1 Main St", R.id.edittextCity to "Salem", R.id.edittextStateOrProvince to "OR", R.id.edittextZipOrPostalCode to "97301")
            .forEach { (id, text) -> address.findViewById<EditText>(id).setText(text) }
        address.findViewById<View>(R.id.buttonNext).performClick()
        waitFor("the school added") { add.isFinishing }
        // The search screen is paused, given the add screen's result, then resumed, mirroring the
        // lifecycle of a screen that a child covered.
        search.pause()
        returnResult(add, search.get())
        search.resume()
        val confirmAdded = nextActivity()
        view(confirmAdded, R.id.buttonConfirm).performClick()
        waitFor("the added school joined") { confirmAdded.isFinishing }
        // The joined school is looked up by the user's school_id, and its name and city are
        // checked together as one string.
        assertEquals("Maple School Salem", server.store.find("schools", user(teacher).path("school_id").asLong()).let { it.path("name").asText() + " " + it.path("city").asText() })
    }

    /** Starts the app, which fetches the A/B groups; the screen it goes on to is left unbuilt. */
    private fun launch() {
        // Only the splash screen is built; the wait ends at its first start request, and callers
        // then wait on the A/B flag itself.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null }
    }

    private fun view(activity: Activity, id: Int): View {
        // The view is waited for because findViewById returns null until the layout holding it
        // exists.
        waitFor("the view") { activity.findViewById<View>(id) != null }
        return activity.findViewById(id)
    }

    /** The alert dialog shown last, once its own listeners are set up. */
    private fun alert(): androidx.appcompat.app.AlertDialog {
        // Only alerts still showing count, and the last of those is the most recently shown;
        // dismissed dialogs stay in the shadow's list but are filtered out.
        fun find() = ShadowDialog.getShownDialogs().filter { it.isShowing }.filterIsInstance<androidx.appcompat.app.AlertDialog>().lastOrNull()
        waitFor("an alert") { find() != null }
        return find()!!
    }

    /** The intent of the next activity [activity] started for a result. */
    private fun waitForResultRequest(activity: Activity): Intent {
        var intent: Intent? = null
        // The result request is recorded in the same test that ends the wait, so the loop stops at
        // the first non-null intent.
        waitFor("a picker") { shadowOf(activity).nextStartedActivityForResult?.intent.also { intent = it } != null }
        return intent!!
    }

    /**
     * The row is read from the store on each call, so every assertion sees the latest saved
     * values.
     */
    private fun user(account: Account): ObjectNode = server.store.user(account.id)

    /** Opens the settings row [id] and answers the screen it starts. */
    private fun open(settings: Activity, id: Int): Activity {
        // The safe call with == true treats a row not yet inflated the same as a hidden one and
        // keeps waiting.
        waitFor("the row") { settings.findViewById<View>(id)?.isShown == true }
        settings.findViewById<View>(id).performClick()
        return nextActivity()
    }

    /** Chooses [item] in the list dialog shown. */
    private fun choose(item: String) {
        val list = alert().listView
        // The item's index is found by comparing each adapter item's toString with the label;
        // first fails the test if no item matches.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }, 0)
    }

    /** Clicks the first cell of the grid [id] once it shows. */
    private fun click(activity: Activity, id: Int) {
        // A grid with no adapter counts as empty, so the wait needs it both shown and holding at
        // least one cell.
        waitFor("the grid") { activity.findViewById<AdapterView<*>>(id)?.let { it.isShown && it.adapter?.count ?: 0 > 0 } == true }
        val grid = activity.findViewById<AdapterView<*>>(id)
        // The grid is measured at 1000 px wide (height at most 1000) and laid out, so its children
        // get sizes before the click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1000, grid.measuredHeight)
        // A view for cell 0 is built from the adapter and passed as the clicked view, at position
        // 0 with id 0.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
    }
}
