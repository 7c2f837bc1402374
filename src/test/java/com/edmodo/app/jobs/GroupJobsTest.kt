/*
 * Runs the class and group screens end to end against the test server, whose store the tests read
 * and write directly. Each test seeds accounts, classes and memberships through server calls or
 * store writes, starts a screen, and clicks the texts and views a user would. It then waits with
 * waitFor until the store or the screen shows the outcome. A screen opened by a click is taken
 * with nextActivity; once it finishes, result or returnResult passes its result to the screen
 * below, and that must happen before the lower screen is checked. Sign-ins switch the acting user
 * within a test.
 */
package com.edmodo.app.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Groups
import com.edmodo.apiserver.Institutions
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import org.robolectric.Robolectric
import java.util.Calendar
import java.util.Date
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.page.todo.calendar.ClassCalendarActivity
import com.edmodo.app.page.launch.SplashActivity
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.page.chat.ComposeChatRoomActivity
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.community.EnterpriseGroupsAndPagesActivity
import com.edmodo.app.model.Session
import com.edmodo.app.page.community.GroupsAndPagesActivity
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.group.GroupInvitationActivity
import com.edmodo.app.page.group.enterprise.EnterpriseGroupDetailActivity
import com.edmodo.app.page.todo.calendar.GroupUpcomingActivity
import com.fasterxml.jackson.databind.JsonNode
import com.edmodo.app.page.launch.DeepLinkActivity
import com.edmodo.app.page.group.ArchivedClassesActivity
import com.edmodo.app.page.group.ArchivedGroupsActivity
import com.edmodo.app.page.group.EnterpriseGroupListFragment
import com.edmodo.app.page.group.GroupListActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.navigation.ClassesFragment
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.github.clans.fab.FloatingActionButton
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 46-63 (jobs.md, group C): classes and groups, their members, codes and pages (a tall screen shows whole forms). */
@Config(qualifiers = "w400dp-h1600dp")
class GroupJobsTest : JobTest() {

    /**
     * An archived group stays off the groups list until it is restored from the archived list.
     */
    @Test
    fun job46_seeGroupsAndUnarchiveOne() {
        val teacher = signIn("teacher")
        group(teacher, "Chess")
        val drama = group(teacher, "Drama")
        // The group is archived through the API before the list opens.
        call("PUT", "/groups/${drama.id()}", mapOf("archived" to true), teacher.token)
        val list = start(GroupListActivity.createIntent())
        waitFor("the groups") { "Chess" in texts(list) }
        // Checked once Chess is shown, so the same loaded list is known to lack the archived
        // group.
        assertFalse("Drama" in texts(list))
        click(list, "Archived groups")
        val archived = nextActivity() as ArchivedGroupsActivity
        click(archived, "Unarchive")
        // Confirms the unarchive dialog; the store's archived flag must then turn false.
        dialogButton(android.content.DialogInterface.BUTTON_POSITIVE)
        waitFor("the group restored") { !server.store.table("groups")[drama.id()]!!.path("archived").asBoolean() }
    }

    /**
     * A wrong code is refused with a toast and the right code joins. Then a student joins a second
     * class from the home screen.
     */
    @Test
    fun job47_joinWithCodeAndWrongCode() {
        val teacher = makeUser("teacher")
        val chess = group(teacher, "Chess")
        // The signed-in teacher is not the group's owner, so the join takes the membership table
        // from one row to two.
        signIn("teacher")
        val list = start(GroupListActivity.createIntent())
        waitFor("the list") { list.findViewById<View>(R.id.fabJoin) != null }
        list.findViewById<View>(R.id.fabJoin).performClick()
        enterInDialog("zzzzzz")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This group code is not valid." }
        list.findViewById<View>(R.id.fabJoin).performClick()
        enterInDialog(chess.path("code").asText())
        waitFor("the group joined") { server.store.table("group_memberships").size == 2 }
        // The joiner's membership is the last row, with the read_write_member type.
        assertEquals("read_write_member", server.store.table("group_memberships").values.last().path("type").asText())
        // A student with a class joins a second one from the home's classes list, whose button joins at once.
        val student = makeUser("student")
        // Biology gets the student; Drama is left without the student, to be joined by code.
        makeClass(teacher, student, name = "Biology")
        val drama = makeClass(teacher, name = "Drama")
        signIn(student)
        val home = start(NavigationTabActivity.createIntent()) as NavigationTabActivity
        waitFor("the first class") { "Biology" in texts(home) }
        // ClassesFragment sits in a child fragment manager of a home fragment, so the search goes
        // one level down and expects exactly one match.
        val classes = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ClassesFragment>().single().requireView()
        // The class list's only floating action button joins by code.
        all(classes) { it is FloatingActionButton }.single().performClick()
        enterInDialog(drama.path("code").asText())
        // Waits for both the server's membership list and the home's texts.
        waitFor("the second class listed") { drama.id() in Groups.groupIdsOf(server.store, student.id) && "Drama" in texts(home) }
    }

    /**
     * An emailed invitation link, opened through the deep link screen, leads to the invitation
     * screen, and accepting it joins the group.
     */
    @Test
    fun job48_acceptEmailedInvitationLink() {
        val teacher = makeUser("teacher")
        val chess = group(teacher, "Chess")
        val student = makeUser("student")
        // The student's email matches the invited address, so the invitation can be read and
        // accepted as that student.
        call("PUT", "/users/${student.id}", mapOf("email" to "kid@example.com"), student.token)
        call("POST", "/group_invitations", mapOf("group_id" to chess.id(), "emails" to listOf("kid@example.com")), teacher.token)
        val invite = call("GET", "/group_invitations?group_id=${chess.id()}", token = student.token)[0]
        signIn(student)
        // The path group_invitations/<id> with an email parameter is the link shape that opens
        // GroupInvitationActivity with that id and email.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/group_invitations/${invite.id()}?email=kid@example.com"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java))
        assertTrue(nextActivity() is GroupInvitationActivity)
        waitFor("the invitation accepted") { chess.id() in Groups.groupIdsOf(server.store, student.id) }
        // Read again as the student, the invitation now has accepted set to true.
        assertTrue(call("GET", "/group_invitations?group_id=${chess.id()}", token = student.token)[0].path("accepted").asBoolean())
    }

    /**
     * A join/<code> link also opens the invitation screen. A bad code shows the server's text and
     * a good code joins.
     */
    @Test
    fun job48_joinLinkWithCode() {
        val chess = group(makeUser("teacher"), "Chess")
        val student = signIn("student")
        // Every link must open GroupInvitationActivity before its outcome is awaited.
        fun open(code: String) = start(Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/join/$code"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)).also { assertTrue(nextActivity() is GroupInvitationActivity) }
        open("zzzzzz")
        // This text differs from the one in job47 because here the server's own message is shown.
        waitFor("the server's own message") { ShadowToast.getTextOfLatestToast() == "Group code is invalid" }
        open(chess.path("code").asText())
        waitFor("the group joined") { chess.id() in Groups.groupIdsOf(server.store, student.id) }
    }

    /**
     * Creates a group with a subject, checks that it ranks first, then adds a small group from its
     * page.
     */
    @Test
    fun job49_createGroupAndSmallGroup() {
        val teacher = signIn("teacher")
        group(teacher, "Chess")
        val list = start(GroupListActivity.createIntent())
        waitFor("the groups") { "Chess" in texts(list) }
        list.findViewById<View>(R.id.fabCreate).performClick()
        val create = nextActivity()
        waitFor("the form") { all(create.window.decorView) { it is EditText }.isNotEmpty() }
        assertFalse("Unknown" in texts(create))
        (all(create.window.decorView) { it is EditText }.first() as EditText).setText("Drama")
        click(create, "Subject area")
        val subjects = nextActivity()
        // Science opens a subject list and Biology picks one, which the server stores as biology.
        click(subjects, "Science")
        click(subjects, "Biology")
        // The picker's result returns to the form before Create group is tapped.
        result(subjects, create)
        click(create, "Create group")
        waitFor("the group created") { server.store.table("groups").values.any { it.path("title").asText() == "Drama" } }
        val drama = server.store.table("groups").values.first { it.path("title").asText() == "Drama" }
        assertEquals("biology", drama.path("subject").asText())
        result(create, list)
        // Once the list receives the form's result, the new membership's ranking becomes 1.
        waitFor("the new group first") { Groups.membership(server.store, drama.path("id").asLong(), teacher.id)!!.path("ranking").asInt() == 1 }
        val detail = nextActivity()
        click(detail, "Small groups")
        click(detail, "Create a small group")
        enterInDialog("Team A")
        // A small group is a group whose parent_group_id is the class's id.
        waitFor("the small group") { server.store.table("groups").values.any { it.path("parent_group_id").asLong() == drama.path("id").asLong() } }
    }

    /**
     * Walks the class page's tabs, changes the class colour and checks where Upcoming leads.
     */
    @Test
    fun job50_openClassTabsAndColour() {
        val (teacher, student, cls) = classWithStudent()
        // The small group is made through the API so the Small groups tab has a row to show.
        call("POST", "/groups", mapOf("name" to "Team A", "parent_group_id" to cls.id()), teacher.token)
        val detail = start(GroupDetailActivity.createIntent(cls.id()))
        waitFor("the tabs") { listOf("Posts", "Folders", "Members", "Small groups").all { it in texts(detail) } }
        click(detail, "Folders")
        waitFor("the class's folders") { "Upload to folder" in texts(detail) }
        click(detail, "Small groups")
        waitFor("the small group") { "Team A" in texts(detail) }
        click(detail, "Members")
        waitFor("the student") { texts(detail).any { student.username in it } }
        shadowOf(detail).clickMenuItem(R.id.mnuMore)
        click(detail, "Edit group color")
        fun colours() = all(ShadowDialog.getLatestDialog().window!!.decorView) { it.id == R.id.classColorOptionItem }
        // The colour dialog offers ten options. The one at index 1 must save the hex value checked
        // below on the teacher's membership.
        waitFor("the colours") { colours().size == 10 }
        colours()[1].performClick()
        // The dialog is dismissed by hand; the colour is saved from the tap alone.
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("the colour saved") { Groups.membership(server.store, cls.id(), teacher.id)!!.path("hex_color").asText() == "#3949AB" }
        click(detail, "Upcoming")
        // Only the started intent's target is checked; the upcoming screen itself is never run.
        assertEquals(GroupUpcomingActivity::class.java.name, nextIntent().component!!.className)
    }

    /**
     * Picks a gallery picture, crops it, and checks the upload and the group's header image.
     */
    @Test
    fun job50_classCoverImage() {
        val (_, _, cls) = classWithStudent()
        // The cover image option appears only when this A/B test group is in the store.
        server.store.insert("ab_tests", Json.obj("name" to "classgroup-image-feature", "group" to "enabled"))
        // Reading external storage is granted up front so no permission prompt blocks the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val detail = start(GroupDetailActivity.createIntent(cls.id()))
        waitFor("the class") { "Members" in texts(detail) }
        shadowOf(detail).clickMenuItem(R.id.mnuMore)
        click(detail, "Add group image")
        click(detail, "Choose from gallery")
        // What the gallery picker hands back: a picture.
        var picker: ShadowActivity.IntentForResult? = null
        // Keeps the picker request so the result can be delivered against its intent.
        waitFor("the gallery") { shadowOf(detail).nextStartedActivityForResult?.also { picker = it } != null }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "cover.png").apply {
            // A real 300 by 200 PNG file is written to the cache and returned as the picked
            // picture.
            outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(detail).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = nextActivity()
        crop.findViewById<View>(R.id.buttonUse).performClick()
        // Cropping and uploading take longer, so this wait gets the larger limit of 20.
        waitFor("the crop", 20) { crop.isFinishing }
        returnResult(crop, detail)
        waitFor("the cover saved") { server.store.table("groups")[cls.id()]!!.path("header_image").asText().isNotEmpty() }
        val cover = server.store.table("groups")[cls.id()]!!.path("header_image").asText()
        // The upload is in the group-images bucket with stored bytes, and the saved header path
        // ends with its key.
        assertTrue(server.store.table("uploads").values.any { it.path("bucket").asText() == "group-images" && cover.endsWith(it.path("key").asText()) && it.has("bytes") })
        waitFor("the cover shown") { detail.findViewById<View>(R.id.imageViewGroupPicture).isShown }
    }

    /**
     * From the members tab, the message button opens a chat and a member's row opens that
     * student's options.
     */
    @Test
    fun job51_membersDetailAndMessage() {
        val (_, student) = classWithStudent()
        val members = membersTab()
        all(members.window.decorView) { it.id == R.id.tbMessages }.single().performClick()
        // Only the intent's target is compared; the chat screen is not started.
        assertEquals(ComposeChatRoomActivity::class.java.name, nextIntent().component!!.className)
        // exact = false matches any text that contains the username.
        click(members, student.username, exact = false)
        val detail = nextActivity()
        waitFor("the member's options") { listOf("Reset password", "Remove student from class").all { it in texts(detail) } }
    }

    /**
     * Choosing Read only in the role picker turns the membership into read_only_member, and the
     * detail screen shows the new role.
     */
    @Test
    fun job52_changeMemberRole() {
        val (_, student, cls) = classWithStudent()
        val detail = memberDetail(student)
        click(detail, "Change access role")
        val select = nextActivity()
        click(select, "Read only")
        result(select, detail)
        waitFor("the role changed") { Groups.membership(server.store, cls.id(), student.id)!!.path("type").asText() == "read_only_member" }
        waitFor("the role shown") { "Read only" in texts(detail) }
    }

    /**
     * The teacher sets a new password in the dialog. The toast confirms it, and the student can
     * then sign in with that password.
     */
    @Test
    fun job53_resetStudentPassword() {
        val (_, student) = classWithStudent()
        val detail = memberDetail(student)
        click(detail, "Reset password")
        enterInDialog("newpass99")
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "The student's password has been updated." }
        makeUserSignIn(student.username, "newpass99")
    }

    @Test
    fun job54_removeMember() {
        val (_, student, cls) = classWithStudent()
        val detail = memberDetail(student)
        click(detail, "Remove student from class")
        // -1 is DialogInterface.BUTTON_POSITIVE, the confirm button.
        dialogButton(-1)
        // The server drops the member before the app reads its answer and closes the screen.
        waitFor("the member removed") { Groups.membership(server.store, cls.id(), student.id) == null && detail.isFinishing }
    }

    /**
     * The invite screen shows the code and a join link. Locking, unlocking and the menu's reset
     * each reach the store.
     */
    @Test
    fun job55_inviteCodeLockUnlockReset() {
        val (_, _, cls) = classWithStudent()
        val members = membersTab()
        click(members, "Invite more members")
        val invite = nextActivity()
        val code = cls.path("code").asText()
        // The link is matched only by its ending, /join/<code>, whatever host comes before it.
        waitFor("the code and link") { code in texts(invite) && texts(invite).any { it.endsWith("/join/$code") } }
        click(invite, "Lock group code")
        // Waits for both the store's locked flag and the toast.
        waitFor("locked") { server.store.table("groups")[cls.id()]!!.path("locked").asBoolean() && ShadowToast.getTextOfLatestToast() == "Group code locked." }
        click(invite, "Unlock group code")
        waitFor("unlocked") { !server.store.table("groups")[cls.id()]!!.path("locked").asBoolean() }
        invite.findViewById<View>(R.id.ivMenu).performClick()
        // The menu opens as a popup window, and its text item asks the server for a new code.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tvText).performClick()
        // The new code must differ from the old one and appear on the screen.
        waitFor("a new code") { server.store.table("groups")[cls.id()]!!.path("code").asText().let { it != code && it in texts(invite) } }
    }

    /**
     * Join requests to a locked class wait for the teacher. The first request is approved and the
     * last is declined.
     */
    @Test
    fun job56_approveAndDeclineRequests() {
        val teacher = makeUser("teacher")
        val cls = makeClass(teacher)
        // Because the class is locked, the students' joins below become requests rather than
        // memberships.
        call("PUT", "/groups/${cls.id()}", mapOf("locked" to true), teacher.token)
        val (ann, bob) = listOf(makeUser("student"), makeUser("student"))
        listOf(ann, bob).forEach { call("POST", "/groups/join", mapOf("code" to cls.path("code").asText()), it.token) }
        signIn(teacher)
        val members = start(GroupDetailActivity.createIntent(cls.id()))
        click(members, "Members")
        members.findViewById<View>(R.id.tvPendingRequest).let { waitFor("the requests") { it.isShown }; it.performClick() }
        val pending = nextActivity()
        waitFor("the requests") { all(pending.window.decorView) { it.id == R.id.tvApprove }.size == 2 }
        // Index 0 must be the first student's request, since the wait below expects that student
        // approved; the last Decline then belongs to the second student.
        all(pending.window.decorView) { it.id == R.id.tvApprove }[0].performClick()
        waitFor("approved") { Groups.membership(server.store, cls.id(), ann.id)!!.path("type").asText() == "read_write_member" }
        all(pending.window.decorView) { it.id == R.id.tvDecline }.last().performClick()
        // A declined request leaves no membership row at all.
        waitFor("declined") { Groups.membership(server.store, cls.id(), bob.id) == null }
    }

    /**
     * Renames a class and archives it from the home's list. Then the student withdraws and the
     * teacher deletes the class.
     */
    @Test
    fun job57_editArchiveAndLeave() {
        val (teacher, student, cls) = classWithStudent()
        val settings = settings(cls.id())
        assertFalse("Unknown" in texts(settings))
        (all(settings.window.decorView) { it is EditText }.first() as EditText).setText("Biology 2")
        shadowOf(settings).clickMenuItem(R.id.menuSubmit)
        waitFor("the name saved") { server.store.table("groups")[cls.id()]!!.path("title").asText() == "Biology 2" }
        // Archived from its page, opened from the home's classes list, the class leaves that list.
        val home = start(NavigationTabActivity.createIntent(102))
        click(home, "Biology 2")
        val detail = nextActivity()
        // The settings overload that takes a screen opens settings from the class page already
        // shown.
        val archiving = settings(detail)
        click(archiving, "Archive group")
        dialogButton(-1)
        waitFor("archived") { server.store.table("groups")[cls.id()]!!.path("archived").asBoolean() }
        // Results go back one step at a time, settings to the class page and the class page to
        // home, so the home refreshes its list.
        result(archiving, detail)
        result(detail, home)
        waitFor("the home's list without it") { "Biology 2" !in texts(home) }
        // Unarchived through the API so the student's settings offer Withdraw from group.
        call("PUT", "/groups/${cls.id()}", mapOf("archived" to false), teacher.token)
        signIn(student)
        click(settings(cls.id()), "Withdraw from group")
        waitFor("left") { Groups.membership(server.store, cls.id(), student.id) == null }
        signIn(teacher)
        // Signed in as the teacher again, whose settings offer Delete class.
        click(settings(cls.id()), "Delete class")
        dialogButton(-1)
        waitFor("deleted") { server.store.table("groups")[cls.id()] == null }
    }

    /**
     * An archived class restored from the archived list shows on the home's classes list again.
     */
    @Test
    fun job58_restoreArchivedClass() {
        val (teacher, _, cls) = classWithStudent()
        call("PUT", "/groups/${cls.id()}", mapOf("archived" to true), teacher.token)
        val home = start(NavigationTabActivity.createIntent(102))
        click(home, "Archived classes")
        val archived = nextActivity() as ArchivedClassesActivity
        click(archived, "Unarchive")
        dialogButton(-1)
        waitFor("restored") { !server.store.table("groups")[cls.id()]!!.path("archived").asBoolean() }
        // Back on the home, its classes list shows the class again.
        archived.finish()
        returnResult(archived, home)
        waitFor("the class listed again") { "Biology" in texts(home) }
    }

    /**
     * With moderation on, the student's post and reply wait for the teacher, who approves one and
     * declines the other. The student is refused the list of waiting items.
     */
    @Test
    fun job59_moderatePendingPostsAndReplies() {
        val (teacher, student, cls) = classWithStudent()
        call("PUT", "/groups/${cls.id()}", mapOf("moderate_posts_and_replies" to true), teacher.token)
        fun post(account: Account, text: String) = call("POST", "/messages", mapOf("message_type" to "note", "text" to text,
            "recipients" to mapOf("groups" to listOf(mapOf("id" to cls.id())))), account.token)
        // The teacher's own post goes out at once, so the two pending items are the student's post
        // and reply.
        val lesson = post(teacher, "Read chapter 4")
        post(student, "Can I post this?")
        call("POST", "/replies", mapOf("message_id" to lesson.id(), "text" to "Finished it"), student.token)
        val detail = start(GroupDetailActivity.createIntent(cls.id()))
        waitFor("the class stream") { "Read chapter 4" in texts(detail) }
        // The stream shows the count of what waits a moment after it loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        click(detail, "2 pending posts")
        val pending = nextActivity()
        // Climbs from the view showing the text to the first ancestor that holds an approve
        // button, which is the item's row.
        fun row(text: String): View {
            waitFor("\"$text\" waiting") { find(pending.window.decorView, text) != null }
            var view: View = find(pending.window.decorView, text)!!
            while (view.findViewById<View>(R.id.btnApprove) == null) view = view.parent as View
            return view
        }
        row("Can I post this?").findViewById<View>(R.id.btnApprove).performClick()
        // After approval, no message keeps the moderated flag.
        waitFor("the post approved") { server.store.table("messages").values.none { it.path("moderated").asBoolean() } }
        row("Finished it").findViewById<View>(R.id.btnDecline).performClick()
        // A declined reply is removed from the replies table.
        waitFor("the reply declined") { server.store.table("replies").isEmpty() }
        // Only the class's admins see what waits.
        val refused = runCatching { call("GET", "/moderated_items?group_id=${cls.id()}", token = student.token) }.exceptionOrNull()
        // The call fails, and its message carries the 403 status.
        assertTrue(refused?.message.orEmpty().contains(": 403 "))
    }

    /**
     * An assignment due in one day, 86,400,000 ms, shows as a count of 1 on the class page and
     * appears in its upcoming list.
     */
    @Test
    fun job60_groupUpcomingItems() {
        val (teacher, _, cls) = classWithStudent()
        val due = Json.time(java.util.Date(System.currentTimeMillis() + 86_400_000L))
        call("POST", "/assignments", mapOf("title" to "Essay", "due_at" to due, "recipients" to mapOf("groups" to listOf(mapOf("id" to cls.id())))), teacher.token)
        val detail = start(GroupDetailActivity.createIntent(cls.id()))
        // The count is found as the text "1" among the page's texts.
        waitFor("the upcoming count") { "1" in texts(detail) }
        click(detail, "Upcoming")
        val upcoming = nextActivity()
        waitFor("the assignment") { "Essay" in texts(upcoming) }
    }

    /**
     * With the timeline insights A/B test on, the class calendar lists an assignment and an event
     * on tomorrow's page.
     */
    @Test
    fun job60_classCalendarShowsItemsOnTheirDay() {
        val (teacher, _, cls) = classWithStudent()
        server.store.insert("ab_tests", Json.obj("name" to "timeline-insights", "group" to "enabled"))
        // Starting the splash screen loads the A/B test groups that the next wait polls.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the A/B test groups") { ABTestUtils.isTimelineInsights() }
        // Tomorrow at noon, so the event's end one hour later, 3,600,000 ms, stays on the same
        // day.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 12) }.time
        val toClass = mapOf("groups" to listOf(mapOf("id" to cls.id())))
        call("POST", "/assignments", mapOf("title" to "Essay", "due_at" to Json.time(tomorrow), "recipients" to toClass), teacher.token)
        call("POST", "/events", mapOf("title" to "Field trip", "start_date" to Json.time(tomorrow),
            "end_date" to Json.time(Date(tomorrow.time + 3_600_000L)), "recipients" to toClass), teacher.token)
        val detail = start(GroupDetailActivity.createIntent(cls.id()))
        click(detail, "Calendar")
        val calendar = nextActivity() as ClassCalendarActivity
        // The day shown is the one page of the pager that is resumed.
        fun day() = texts(calendar.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single { it.isResumed }.requireView())
        // The first page shown is today, which has nothing due.
        waitFor("today's page") { "No assignments or quizzes" in day() }
        // Moves the pager one page on, to tomorrow.
        calendar.findViewById<ViewPager>(R.id.viewPager).let { it.currentItem = it.currentItem + 1 }
        waitFor("the assignment and the event on their day") { listOf("Essay", "Field trip").all { it in day() } }
    }

    /**
     * Creates a school group, reads its code and link, requires approval and opens its folders.
     * Then a colleague finds the group and asks to join.
     */
    @Test
    fun job61_schoolGroupCreateSettingsFindAndJoin() {
        val (owner, colleague) = listOf(makeUser("teacher"), makeUser("teacher"))
        inSchool(owner, colleague)
        signIn(owner)
        val list = start(GroupListActivity.createIntent())
        waitFor("the list") { list.findViewById<View>(R.id.fabCreate) != null }
        list.findViewById<View>(R.id.fabCreate).performClick()
        val create = nextActivity()
        create.findViewById<EditText>(R.id.etGroupName).setText("Robotics")
        create.findViewById<EditText>(R.id.etGroupDescription).setText("After school")
        shadowOf(create).clickMenuItem(R.id.mnuCreate)
        // The new group counts as a school group when its listing type is school_type.
        waitFor("the school group") { server.store.table("groups").values.any { Institutions.listing(it)?.path("listing_type")?.asText() == "school_type" } }
        val id = server.store.table("groups").keys.single()
        val detail = start(EnterpriseGroupDetailActivity.createIntent(id))
        // Waits until the add-member button is shown and has a listener, then opens its dialog.
        detail.findViewById<View>(R.id.ivAddMember).let { waitFor("the group") { it.isShown && it.hasOnClickListeners() }; it.performClick() }
        dialogView(R.id.tvJoinCode).performClick()
        val code = server.store.table("groups")[id]!!.path("code").asText()
        assertEquals(code, (dialogView(R.id.tvJoinCodeContent) as TextView).text.toString())
        dialogView(R.id.tvCopyJoinLink).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager::class.java)
        // The copied link ends with /join/<code>.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("/join/$code"))
        dialogView(R.id.clJoinSettings).performClick()
        dialogView(R.id.tvRequireApproved).performClick()
        // Requiring approval sets the group's locked flag.
        waitFor("approval required") { server.store.table("groups")[id]!!.path("locked").asBoolean() }
        detail.findViewById<View>(R.id.ecbFolder).performClick()
        val folders = nextActivity()
        waitFor("the group's folders") { "Upload to folder" in texts(folders) }
        signIn(colleague)
        val home = start(NavigationTabActivity.createIntent())
        home.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        val network = home.findViewById<View>(R.id.networkTextView)
        // The drawer entry gets its listener only after loading, so the click waits for it.
        waitFor("the drawer's groups entry") { network.hasOnClickListeners() }
        network.performClick()
        val pages = nextActivity()
        assertTrue(pages is EnterpriseGroupsAndPagesActivity)
        click(pages, "Find groups")
        click(pages, "Robotics")
        click(nextActivity(), "Join")
        // Because the group needs approval, the colleague's join becomes a pending_member
        // membership.
        waitFor("the request") { Groups.membership(server.store, id, colleague.id)?.path("type")?.asText() == "pending_member" }
    }

    /**
     * The more menu must appear even when the group loads after the toolbar menu was first built.
     */
    @Test
    fun job61_groupMenuShownOnceGroupLoads() {
        val owner = makeUser("teacher")
        val school = inSchool(owner)
        call("POST", "/open_groups", mapOf("name" to "Robotics", "institution_type" to "school", "institution_id" to school.id()), owner.token)
        val id = server.store.table("groups").keys.single()
        signIn(owner)
        // Opened by id alone; the server answers once the screen is up, so the group and the
        // membership load after the menu is first built.
        val detail = synchronized(server.store) {
            start(EnterpriseGroupDetailActivity.createIntent(id)).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        }
        waitFor("the group") { detail.findViewById<View>(R.id.ivAddMember).isShown }
        val toolbar = detail.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // Each check idles the main looper for 20 ms so a rebuilt menu is applied before the
        // lookup.
        waitFor("the more button", 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            toolbar.menu.findItem(R.id.mnuMore) != null
        }
    }

    /**
     * A colleague's request to a locked school group is listed on the owner's page and approved
     * there.
     */
    @Test
    fun job61_schoolGroupPendingMembersApproved() {
        val (owner, colleague) = listOf(makeUser("teacher"), makeUser("teacher"))
        val school = inSchool(owner, colleague)
        call("POST", "/open_groups", mapOf("name" to "Robotics", "institution_type" to "school", "institution_id" to school.id()), owner.token)
        val id = server.store.table("groups").keys.single()
        call("PUT", "/groups/$id", mapOf("locked" to true), owner.token)
        // The code is read from the store because the lock above makes this join a request.
        call("POST", "/groups/join", mapOf("code" to server.store.table("groups")[id]!!.path("code").asText()), colleague.token)
        signIn(owner)
        val detail = start(EnterpriseGroupDetailActivity.createIntent(id))
        detail.findViewById<View>(R.id.ecbPending).let { waitFor("the requests") { it.isShown && it.hasOnClickListeners() }; it.performClick() }
        val pending = nextActivity()
        waitFor("the request") { all(pending.window.decorView) { it.id == R.id.tvApprove }.size == 1 }
        all(pending.window.decorView) { it.id == R.id.tvApprove }[0].performClick()
        // Approval only has to move the type away from pending_member.
        waitFor("approved") { Groups.membership(server.store, id, colleague.id)!!.path("type").asText() != "pending_member" }
    }

    /**
     * With the invite-by-email A/B test on, the owner invites an address from the group page and
     * the server stores an invitation for the group.
     */
    @Test
    fun job61_schoolGroupInviteByEmail() {
        val owner = makeUser("teacher")
        val school = inSchool(owner)
        call("POST", "/open_groups", mapOf("name" to "Robotics", "institution_type" to "school", "institution_id" to school.id()), owner.token)
        val id = server.store.table("groups").keys.single()
        server.store.insert("ab_tests", Json.obj("name" to "open-group-invite-members", "group" to "enabled"))
        signIn(owner)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash screen above loads the A/B test groups; this wait makes sure the invite
        // option is enabled before the page opens.
        waitFor("the A/B test groups") { ABTestUtils.isOpenGroupInviteMembersEnable() }
        val detail = start(EnterpriseGroupDetailActivity.createIntent(id))
        detail.findViewById<View>(R.id.ivAddMember).let { waitFor("the group") { it.isShown && it.hasOnClickListeners() }; it.performClick() }
        dialogView(R.id.tvInviteByEmailName).performClick()
        val invite = nextActivity()
        invite.findViewById<EditText>(R.id.etEmail).setText("ada@northhigh.edu")
        invite.findViewById<View>(R.id.btnSend).performClick()
        waitFor("the invitation") { server.store.table("group_invitations").values.any { it.path("group_id").asLong() == id && it.path("email").asText() == "ada@northhigh.edu" } }
    }

    /**
     * From the groups and pages screen, the owner joins a colleague's group by code, creates a
     * school group and filters the list to private groups.
     */
    @Test
    fun job61_myGroupsJoinByCodeCreateAndPrivate() {
        val (owner, colleague) = listOf(makeUser("teacher"), makeUser("teacher"))
        inSchool(owner, colleague)
        // The colleague's group is a plain group outside the school, which the private filter
        // later keeps.
        val chess = group(colleague, "Chess")
        signIn(owner)
        val pages = start(EnterpriseGroupsAndPagesActivity.createIntent()) as FragmentActivity
        fun tabs() = pages.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        // The groups tab's fragment sits one manager down and must have its view before it is
        // used.
        waitFor("the groups tab") { tabs().any { it is EnterpriseGroupListFragment && it.view != null } }
        val groups = tabs().single { it is EnterpriseGroupListFragment }.requireView()
        // The colleague's private group, joined by its code from the round button's menu, opens and is listed.
        groups.findViewById<View>(R.id.fabJoin).performClick()
        enterInDialog(chess.path("code").asText())
        val joined = nextActivity() as EnterpriseGroupDetailActivity
        // Joining opens the joined group's own page straight away.
        assertEquals(chess.id(), joined.groupId)
        waitFor("the joined group listed") { "Chess" in texts(groups) }
        joined.onBackPressed()
        // Going back returns to the list, which then receives the detail screen's result.
        result(joined, pages)
        // A school group created there opens and is listed.
        groups.findViewById<View>(R.id.fabCreate).performClick()
        val create = nextActivity()
        create.findViewById<EditText>(R.id.etGroupName).setText("Robotics")
        create.findViewById<EditText>(R.id.etGroupDescription).setText("After school")
        shadowOf(create).clickMenuItem(R.id.mnuCreate)
        result(create, pages)
        // The page that opens next must belong to the Robotics row in the groups table.
        assertEquals(table("groups").single { it.path("title").asText() == "Robotics" }.id(), (nextActivity() as EnterpriseGroupDetailActivity).groupId)
        waitFor("the new group listed") { "Robotics" in texts(groups) }
        // The "Private" filter lists the private group only.
        groups.findViewById<Spinner>(R.id.spinnerInstitutionType).setSelection(1)
        waitFor("the private groups") { "Chess" in texts(groups) && "Robotics" !in texts(groups) }
    }

    /**
     * A teacher's school page lists its members and its groups, including a group owned by the
     * school.
     */
    @Test
    fun job62_63_groupsAndPagesAndSchoolPage() {
        val teacher = makeUser("teacher")
        val school = inSchool(teacher, makeUser("teacher"))
        // The school's own groups, which its administrators keep outside the app.
        server.store.table("groups")[group(teacher, "Chess club").id()]!!.put("owner_ref", "publishers/${school.id()}")
        signIn(teacher)
        val pages = start(GroupsAndPagesActivity.createIntent())
        click(pages, "My pages")
        click(pages, "North High")
        val page = nextActivity()
        waitFor("the school page") { "North High" in texts(page) }
        click(page, "Members")
        // Two teachers are in the school, so at least two texts must start with Teacher.
        waitFor("its members") { texts(page).count { it.startsWith("Teacher") } >= 2 }
        click(page, "Groups")
        waitFor("its groups") { "Chess club" in texts(page) }
        // The teacher's user record holds the school's id.
        assertEquals(school.path("id").asLong(), server.store.users[teacher.id]!!.path("school_id").asLong())
    }

    /**
     * The school page shows the school's announcement and its own event but not the district's.
     * The district page shows the district's event.
     */
    @Test
    fun job63_schoolAndDistrictPagesAnnouncementsAndEvents() {
        val teacher = makeUser("teacher")
        val school = inSchool(teacher).id()
        // What the school keeps outside the app: the announcements feature of its account, an announcement and an event.
        server.store.users[teacher.id]!!.set<JsonNode>("enterprise_features", Json.obj("announcement" to true))
        server.store.insert("announcements", Json.obj("school_id" to school, "text" to "School closes early on Friday", "creator_id" to teacher.id,
            "post_as" to "school", "created_at" to Json.time()))
        val district = server.store.insert("districts", Json.obj("name" to "Lake District"))
        server.store.table("schools")[school]!!.set<JsonNode>("district", district)
        // The district is attached both to the school and to the teacher's record.
        server.store.users[teacher.id]!!.put("district_id", district.id()).set<JsonNode>("district", district)
        val day = Json.time(Date(System.currentTimeMillis() + 86_400_000L))
        // Each event belongs to a community by id, school_<id> or district_<id>, which keeps it on
        // its own page.
        server.store.insert("events", Json.obj("title" to "Open house", "community_id" to "school_$school", "starts_at" to day, "ends_at" to day))
        server.store.insert("events", Json.obj("title" to "Board meeting", "community_id" to "district_${district.id()}", "starts_at" to day, "ends_at" to day))
        signIn(teacher)
        val page = start(CommunityDetailsActivity.createIntent(Session.usersSchoolCommunity))
        waitFor("the announcement") { "School closes early on Friday" in texts(page) }
        click(page, "Events")
        // The school's event is looked for inside the upcoming bar.
        waitFor("the event in the upcoming bar") { page.findViewById<View>(R.id.upcomingRecyclerView)?.let { "Open house" in texts(it) } == true }
        // The district's event must not leak onto the school page.
        assertFalse("Board meeting" in texts(page))
        val districtPage = start(CommunityDetailsActivity.createIntent(Session.usersDistrictCommunity))
        waitFor("the district page") { "Lake District" in texts(districtPage) }
        click(districtPage, "Events")
        waitFor("the district's event") { "Board meeting" in texts(districtPage) }
    }

    // Helpers: make data through the server, find and click what a user sees.

    /** A teacher's class with a student in it; the app is signed in as the teacher. */
    private fun classWithStudent(): Triple<Account, Account, JsonNode> {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val cls = makeClass(teacher, student, name = "Biology")
        // Signs in last, so the tests act as the teacher.
        signIn(teacher)
        return Triple(teacher, student, cls)
    }

    /**
     * A school that [accounts] belong to, in an institution account: what the institution's
     * administrators make and verify outside the app, so it is written to the server's store.
     */
    private fun inSchool(vararg accounts: Account): JsonNode {
        // The first account creates the school through the API; every account is then tied to it
        // in the store.
        val school = call("POST", "/schools", mapOf("name" to "North High", "city" to "Springfield"), accounts[0].token)
        server.store.table("schools")[school.id()]!!.put("is_enterprise", true)
        accounts.forEach {
            // Each account becomes a verified member of the school, with an institution account
            // attached.
            server.store.users[it.id]!!.put("school_id", school.id()).put("school_name", "North High").put("join_school_request_status", "verified")
                .set<JsonNode>("enterprise_account", Json.obj("id" to 7, "name" to "North District"))
        }
        return school
    }

    /** The members tab of the signed-in user's only class. */
    private fun membersTab(): Activity {
        // Takes the first group in the store, so it assumes the user has a single class.
        val id = server.store.table("groups").keys.first()
        val detail = start(GroupDetailActivity.createIntent(id))
        click(detail, "Members")
        // The messages buttons appear once the member rows are loaded.
        waitFor("the members") { all(detail.window.decorView) { it.id == R.id.tbMessages }.isNotEmpty() }
        return detail
    }

    /** The settings of the group [id], from its page's menu. */
    private fun settings(id: Long): Activity = settings(start(GroupDetailActivity.createIntent(id)))

    /**
     * The wait accepts either form the settings can take: fields for an admin, or a screen
     * offering Withdraw from group.
     */
    private fun settings(detail: Activity): Activity {
        waitFor("the group") { "Members" in texts(detail) }
        shadowOf(detail).clickMenuItem(R.id.mnuMore)
        click(detail, "Settings")
        return nextActivity().also { settings -> waitFor("the settings") { all(settings.window.decorView) { it is EditText }.isNotEmpty() || "Withdraw from group" in texts(settings) } }
    }

    private fun memberDetail(member: Account): Activity {
        click(membersTab(), member.username, exact = false)
        return nextActivity()
    }

    /** Signs [username] in on the server with [password] (a refused one fails). */
    private fun makeUserSignIn(username: String, password: String) =
        call("POST", "/oauth/authorize", mapOf("username" to username, "password" to password))

    /**
     * Polls the application for the next started intent. Each intent is handed out once, so this
     * one is used up.
     */
    private fun nextIntent(): Intent {
        var intent: Intent? = null
        waitFor("an activity to start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /**
     * Groups default to the teacher user type.
     */
    private fun group(owner: Account, name: String, userType: String = "teacher") =
        call("POST", "/groups", mapOf("name" to name, "group_user_type" to userType), owner.token)

    /**
     * Hands a screen's result on once that screen is finishing.
     */
    private fun result(from: Activity, to: Activity) {
        waitFor("a result") { from.isFinishing }
        returnResult(from, to)
    }

    private fun enterInDialog(text: String) {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Searches the dialog's views depth first for the first EditText.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText(text)
        dialogButton(-1)
    }
}
