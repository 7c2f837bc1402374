/*
 * Signs each role into its home screen and checks that the right tab fragments appear and that
 * each drawer or settings row opens the right screen. The first test loops over teacher, student
 * and parent. For each role it seeds the test server's store, signs in and starts the splash
 * screen. It then walks the pager, so every tab's fragment exists before the class names are
 * compared with roleTabs. Teachers and students walk the drawer list; the parent's home is handed
 * straight to opensAll with the settings rows. The second test goes from a topic notification to
 * the hashtags screen, then checks the drawer's hashtag entry and the school badge count.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.auth.SupportActivity
import com.edmodo.app.page.auth.deleteaccount.DeleteAccountActivity
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.community.GroupsAndPagesActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.library.LibraryActivity
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.profile.settings.ChangeParentPasswordActivity
import com.edmodo.app.page.profile.settings.EditBirthdayActivity
import com.edmodo.app.page.profile.settings.EditEmailActivity
import com.edmodo.app.page.profile.settings.EditFullNameActivity
import com.edmodo.app.page.profile.settings.EditLocationActivity
import com.edmodo.app.page.profile.settings.EditPhoneNumberActivity
import com.edmodo.app.page.profile.settings.EditProfileUrlActivity
import com.edmodo.app.page.profile.settings.EditTimeZoneActivity
import com.edmodo.app.page.profile.settings.SettingsActivity
import com.edmodo.app.page.stream.detail.AuthorizedAppsActivity
import com.edmodo.app.page.stream.hashtag.HashtagTabActivity
import com.edmodo.app.page.stream.hashtag.RecentHashtagPostActivity
import com.edmodo.app.page.todo.assignment.AssignmentCenterActivity
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import kotlin.reflect.KClass

/** The signed-in home of each role: its tabs, its drawer's screens, and settings with the screens it lists. */
class HomeJobsTest : JobTest() {

    /**
     * Pairs each drawer view id with the activity a tap on it must open. Ids missing from a role's
     * layout are skipped, so one list serves every role. Two ids may share a target, as library
     * and backpack both do, because each pair is checked on its own.
     */
    private val drawer = listOf(
        R.id.clDrawerUserContainer to ProfileActivity::class, R.id.textViewPlanner to AssignmentCenterActivity::class,
        R.id.networkTextView to GroupsAndPagesActivity::class, R.id.libraryTextView to LibraryActivity::class,
        R.id.backpackTextView to LibraryActivity::class, R.id.supportTextView to SupportActivity::class,
        R.id.appTextView to AuthorizedAppsActivity::class, R.id.adminItemLayout to OneTimeTokenWebViewActivity::class,
        R.id.schoolContainer to CommunityDetailsActivity::class, R.id.districtContainer to CommunityDetailsActivity::class,
        R.id.settingTextView to SettingsActivity::class, R.id.signOutView to AuthActivity::class)

    /**
     * Settings rows and the activity each must open. opensAll skips rows the screen doesn't show,
     * so the parent's home and SettingsActivity can share this list.
     */
    private val settings = listOf(
        R.id.profileUrl to EditProfileUrlActivity::class, R.id.phoneNumber to EditPhoneNumberActivity::class,
        R.id.fullName to EditFullNameActivity::class, R.id.birthday to EditBirthdayActivity::class,
        R.id.primaryEmail to EditEmailActivity::class, R.id.secondaryEmail to EditEmailActivity::class,
        R.id.location to EditLocationActivity::class, R.id.timeZone to EditTimeZoneActivity::class,
        R.id.deleteAccount to DeleteAccountActivity::class, R.id.cardviewResetPassword to ChangeParentPasswordActivity::class,
        R.id.cardViewDeleteAccount to DeleteAccountActivity::class)

    /** The tabs each role's home shows (jobs.md, "Main navigation"). */
    private val roleTabs = mapOf(
        "teacher" to listOf("MainStreamFragment", "PlannerContainerTabFragment", "ClassesContainerFragment", "DiscoverTabFragment", "ChatRoomsTabFragment"),
        "student" to listOf("StudentClassesTabFragment", "PlannerContainerTabFragment", "DiscoverTabFragment", "ChatRoomsTabFragment", "NotificationTabFragment"),
        "parent" to listOf("MainStreamFragment", "TimelineFragment", "ChatRoomsTabFragment", "ParentSettingsTabFragment"))

    /** Jobs 1 (launch to the home with the role's tabs) and 25 (the drawer), with settings. */
    @Test
    fun job01_job25_signedInHomeOfEachRole() {
        // Each role gets a fresh user and a fresh home, but the server store keeps everything
        // seeded by earlier roles.
        for (role in listOf("teacher", "student", "parent")) {
            val account = makeUser(role)
            // The title set here is what opensAll later waits for in EditFullNameActivity's title
            // spinner.
            call("PUT", "/users/${account.id}", mapOf("title" to "Mr."), account.token)
            // A school's verified member, in a district; the teacher administers the school and uses an app.
            server.store.users[account.id]!!.put("school_id", 5).put("school_name", "North High").put("join_school_request_status", "verified")
                .put("district_id", 6).put("district_name", "North District").put("admin_rights_institution", if (role == "teacher") "school" else null)
            // Gives the user one authorized application with mobile_compatible set to "both",
            // pointing at a path on the test server.
            server.store.insert("authorized_applications", Json.obj("user_id" to account.id, "name" to "Quiz Maker",
                "authorize_url" to server.url + "/apps/quiz-maker", "mobile_compatible" to "both"))
            // Signing in first means the splash screen should hand off to the home; the cast two
            // lines down fails if it hands off to anything else.
            signIn(account)
            start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
            val home = nextActivity() as NavigationTabActivity
            val pager = home.findViewById<ViewPager>(R.id.viewPager)
            val tabs = pager.adapter as RegisteredFragmentPagerAdapter
            // The adapter only registers a fragment once it has been created. Selecting each
            // position and waiting until its view is shown makes getRegisteredFragment non-null
            // for every tab, which the !! in the assertion below relies on.
            for (position in 0 until tabs.count) {
                pager.currentItem = position
                waitFor("$role tab $position") { tabs.getRegisteredFragment(position)?.view?.isShown == true }
            }
            // Compares names in tab order. A parent home with a fifth tab, or with two tabs
            // swapped, fails here.
            assertEquals(roleTabs[role], (0 until tabs.count).map { tabs.getRegisteredFragment(it)!!.javaClass.simpleName })
            if (role == "parent") {
                opensAll(home, account, settings)
            } else {
                // A drawer item may open a screen that opens further screens; each launch is taken
                // with nextActivity and then finished, so the next tap's launch is the one that
                // gets read.
                for ((id, screen) in drawer) {
                    // An item that this role's layout doesn't contain is skipped rather than
                    // failing.
                    val item = home.findViewById<View>(id) ?: continue
                    // The drawer is opened before every tap, so each item is tapped from an open
                    // drawer whatever the previous tap did.
                    home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
                    // Waits until the item has a click listener, so performClick doesn't land on a
                    // row that does nothing yet.
                    waitFor("$role drawer item wired") { item.hasOnClickListeners() }
                    item.performClick()
                    val opened = nextActivity()
                    assertEquals(screen.java, opened.javaClass)
                    // Settings gets its own rows checked and is finished inside opensAll; every
                    // other screen is finished here.
                    if (opened is SettingsActivity) opensAll(opened, account, settings) else opened.finish()
                }
            }
        }
    }

    /**
     * Job 25's hashtags entry: the drawer shows it once the topics are cached, which the hashtags
     * screen does, reached from a followed topic's notification when its recent posts are gone.
     * The drawer's school entry counts the posts to the school's community since the teacher read them.
     */
    @Test
    fun job25_drawerHashtags() {
        // A colleague in the same verified school posts to it before the teacher reads anything,
        // which is the one unread post behind the school badge's "1" further down.
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val school = server.store.insert("schools", Json.obj("name" to "North High")).id()
        val colleague = makeUser("teacher")
        listOf(teacher, colleague).forEach {
            server.store.user(it.id).put("school_id", school).put("school_name", "North High").put("join_school_request_status", "verified")
        }
        call("POST", "/messages", mapOf("text" to "Staff meeting at 3", "recipients" to mapOf("schools" to listOf(mapOf("id" to school)))), colleague.token)
        // The teacher follows the math topic, so the student's #Math post produces the
        // notification tapped below.
        call("PUT", "/topic_followers/math", mapOf("following" to true), teacher.token)
        val post = call("POST", "/messages", mapOf("text" to "Quiz on fractions #Math",
            "recipients" to mapOf("groups" to listOf(mapOf("id" to makeClass(teacher, student).path("id").asLong())))), student.token)
        signIn(teacher)
        val notifications = start(Intent(RuntimeEnvironment.getApplication(), NotificationsActivity::class.java))
        // Re-scans the window on every call, because the list may not exist yet. It picks the
        // first RecyclerView that has children and returns null while none does.
        val rows = { all(notifications.window.decorView) { it is RecyclerView }.map { it as RecyclerView }.firstOrNull { it.childCount > 0 } }
        waitFor("the topic's notification") { rows() != null }
        // With the post deleted, tapping its notification lands on the recent-posts screen for the
        // topic.
        call("DELETE", "/messages/${post.path("id").asLong()}", null, student.token) // taken down before the teacher looks
        rows()!!.getChildAt(0).performClick()
        val recent = nextActivity() as RecentHashtagPostActivity
        click(recent, recent.getString(R.string.discover_more_hashtags))
        val hashtags = nextActivity() as HashtagTabActivity
        // Switches to the following page, where the followed topic is listed in lower case even
        // though the post wrote #Math.
        hashtags.findViewById<ViewPager>(R.id.pager).currentItem = HashtagTabActivity.PAGE_FOLLOWING
        waitFor("the followed topic") { "#math" in texts(hashtags) }
        // Finishing all three leaves the home started next as the activity nextActivity returns.
        listOf(hashtags, recent, notifications).forEach { it.finish() }
        // A teacher who has had the home tour: its drawer part would close the drawer opened here.
        SharedPref.set(SharedPrefKey.COMPLETE_FIRST_HOMEPAGE_TOUR, true)
        start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        val home = nextActivity() as NavigationTabActivity
        // Opens the drawer without animation, so its views are shown straight away.
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        val header = home.findViewById<View>(R.id.flDrawerHashtagHeader)
        // The header is only shown and wired once the topics are cached, which visiting the
        // hashtags screen above did.
        waitFor("the drawer's hashtags") { header.isShown && header.hasOnClickListeners() }
        header.performClick()
        val all = home.findViewById<View>(R.id.tvDrawerHashtagsAll)
        waitFor("the hashtags expanded") { all.isShown }
        all.performClick()
        // The expanded section's "all" link must open the hashtags screen again.
        assertEquals(HashtagTabActivity::class.java, nextActivity().javaClass)
        val badge = home.findViewById<TextView>(R.id.textViewSchoolBadgeCount)
        // "1" is the colleague's single staff-meeting post, not yet read by the teacher.
        waitFor("the school's badge") { badge.isShown && badge.text == "1" }
        // Read on the school's page, the post no longer counts; a later one does.
        home.findViewById<View>(R.id.schoolContainer).performClick()
        val page = nextActivity() as CommunityDetailsActivity
        waitFor("the school's post") { texts(page).any { "Staff meeting at 3" in it } }
        page.finish()
        // A second school post after the read; the badge must count only this one.
        call("POST", "/messages", mapOf("text" to "Fire drill on Monday", "recipients" to mapOf("schools" to listOf(mapOf("id" to school)))), colleague.token)
        // A fresh splash start gives a new home, so its badge is loaded anew rather than reused.
        start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        val again = nextActivity().findViewById<TextView>(R.id.textViewSchoolBadgeCount)
        waitFor("the school's badge of the later post") { again.text == "1" }
    }

    /** Waits for [screen] to show the user's name, then taps each listed row it shows and checks the screen that opens. */
    private fun opensAll(screen: Activity, account: Account, rows: List<Pair<Int, KClass<out Activity>>>) {
        // Waiting for the username confirms the screen's data has loaded before its rows are
        // looked up.
        waitFor("${screen.javaClass.simpleName} with ${account.username}") { texts(screen).any { account.username in it } }
        for ((id, target) in rows) {
            // Rows that are missing or hidden are skipped, so one row list serves several screens.
            val row = screen.findViewById<View>(id)?.takeIf { it.isShown } ?: continue
            row.performClick()
            val opened = nextActivity()
            assertEquals(target.java, opened.javaClass)
            // Only the full-name editor gets extra checks: the title seeded earlier must be
            // loaded, and the save button must follow the name fields.
            if (opened is EditFullNameActivity) {
                waitFor("the title") { opened.findViewById<Spinner>(R.id.tvTitleValue)?.selectedItem == "Mr." }
                val save = opened.findViewById<Button>(R.id.btnSave)
                opened.findViewById<EditText>(R.id.etLastName).setText("Renamed")
                // Changing the last name to a non-blank value enables saving.
                assertTrue(save.isEnabled)
                opened.findViewById<EditText>(R.id.etFirstName).setText(" ") // a blank name can't be saved
                // A first name that is only a space disables save again.
                assertFalse(save.isEnabled)
            }
            // Each opened screen is finished, so the next row's launch is the next activity.
            opened.finish()
        }
        // Finishes the screen it was given too, so callers must not use it afterwards.
        screen.finish()
    }
}
