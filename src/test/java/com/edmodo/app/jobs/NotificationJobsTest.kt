/*
 * Exercises the notifications screen and push delivery under Robolectric against the test server.
 * Tests seed posts, replies, requests, invitations or waiting posts through the API or straight
 * into server.store, sign in, open the notifications screen, act on rows, and then check the
 * store. The pager's second page holds the requests with accept and decline buttons, so tests
 * switch to it with tab before looking for those rows. Rows are found by their text through rows
 * and row, which poll every RecyclerView in the window. The push test builds the messaging
 * service, gives it a token and a message, and follows the posted notification's intent.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import com.edmodo.app.application.FcmNotificationService
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.group.GroupModeratedPostsActivity
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.google.firebase.messaging.RemoteMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Jobs 92-97 (jobs.md, group F): the notifications the server makes for a user, the requests answered from them, and push; and job 130. */
class NotificationJobsTest : JobTest() {

    @Test
    fun job92_activityAndRequestNotifications() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val cls = makeClass(teacher, student)
        val post = call("POST", "/messages", mapOf("text" to "Read chapter 3", "recipients" to mapOf("groups" to listOf(mapOf("id" to cls.id())))), teacher.token)
        call("POST", "/replies", mapOf("message_id" to post.id(), "text" to "Done reading"), student.token)
        // A second teacher asks to connect with this teacher. The request is written into the
        // store by connectionRequest.
        connectionRequest(makeUser("teacher"), teacher)
        signIn(teacher)
        // A teacher's tabs hold no notifications: the home's action opens them.
        val home = start(NavigationTabActivity.createIntent())
        // The home's options menu must hold the notifications action before it is clicked.
        assertNotNull(shadowOf(home).optionsMenu.findItem(R.id.actionNotifications))
        shadowOf(home).clickMenuItem(R.id.actionNotifications)
        val screen = nextActivity() as NotificationsActivity
        val reply = row(screen, "Done reading")
        // Clicking the reply's row marks its notification read for the teacher and opens the post
        // that was replied to.
        reply.performClick()
        waitFor("the notification read") { server.store.table("notification_reads").values.any { it.path("user_id").asLong() == teacher.id } }
        val detail = nextActivity() as MessageDetailActivity
        waitFor("the replied post") { "Read chapter 3" in texts(detail) }
        // Page 1 holds the requests, where the connection shows as wants to connect.
        tab(screen, 1)
        row(screen, "wants to connect")
    }

    @Test
    fun job93_notificationSettingsOpenTheWebPage() {
        signIn("teacher")
        val screen = notifications()
        waitFor("the list") { texts(screen).isNotEmpty() }
        shadowOf(screen).clickMenuItem(R.id.actionSettings)
        val web = nextActivity() as OneTimeTokenWebViewActivity
        val view = web.findViewById<WebView>(R.id.webView)
        // The shadow WebView records the last URL it was asked to load, and the test polls for
        // that.
        waitFor("the page loaded") { shadowOf(view).lastLoadedUrl != null }
        val url = shadowOf(view).lastLoadedUrl
        // Exactly one one-time token must exist, and the loaded URL must carry it.
        val token = server.store.table("one_time_tokens").values.single().path("token").asText()
        assertTrue(url, token in url)
        // The sign-in with the token leads on to the settings page, which the server serves.
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        assertTrue(page, "Notification settings" in page)
    }

    @Test
    fun job94_acceptAndDeclineConnectionRequests() {
        val teacher = makeUser("teacher")
        val asker = makeUser("teacher")
        val other = makeUser("teacher")
        val accepted = connectionRequest(asker, teacher)
        val declined = connectionRequest(other, teacher)
        signIn(teacher)
        val screen = notifications()
        tab(screen, 1)
        row(screen, asker.username).findViewById<View>(R.id.buttonAccept).performClick()
        // Polls the status on the returned connection record: active after Accept, and ignored
        // after Decline.
        waitFor("the connection accepted") { accepted.path("status").asText() == "active" }
        row(screen, other.username).findViewById<View>(R.id.buttonDecline).performClick()
        waitFor("the connection declined") { declined.path("status").asText() == "ignored" }
        // The app's approved label must show on the screen once the answers are in.
        waitFor("the answers shown") { screen.getString(R.string.request_approved) in texts(screen) }
    }

    @Test
    fun job95_acceptAndDeclineGroupInvitations() {
        val teacher = makeUser("teacher")
        val chess = call("POST", "/groups", mapOf("name" to "Chess", "group_user_type" to "teacher"), teacher.token)
        val drama = call("POST", "/groups", mapOf("name" to "Drama", "group_user_type" to "teacher"), teacher.token)
        val student = makeUser("student")
        // Gives the student the email the invitations are sent to.
        call("PUT", "/users/${student.id}", mapOf("email" to "sam@example.com"), student.token)
        listOf(chess, drama).forEach { call("POST", "/group_invitations", mapOf("group_id" to it.id(), "emails" to listOf("sam@example.com")), teacher.token) }
        signIn(student)
        val screen = notifications()
        tab(screen, 1)
        row(screen, "Drama").findViewById<View>(R.id.buttonDecline).performClick()
        // Declining removes that invitation, so one of the two is left.
        waitFor("the Drama invitation declined") { server.store.table("group_invitations").size == 1 }
        row(screen, "Chess").findViewById<View>(R.id.buttonAccept).performClick()
        // Accepting opens the group's detail screen and shows a toast naming Chess.
        assertTrue(nextActivity() is GroupDetailActivity)
        assertEquals(screen.getString(R.string.you_are_now_part_of_x, "Chess"), ShadowToast.getTextOfLatestToast())
        // The student must end with a single membership, and it must be in Chess.
        val membership = server.store.table("group_memberships").values.single { it.path("user_id").asLong() == student.id }
        assertEquals(chess.id(), membership.path("group_id").asLong())
    }

    @Test
    fun job95_approveAndDeclineJoinRequests() {
        val teacher = makeUser("teacher")
        val cls = makeClass(teacher)
        // The class is locked, so joining by code leaves requests for the teacher to answer.
        call("PUT", "/groups/${cls.id()}", mapOf("locked" to true), teacher.token)
        val approved = makeUser("student")
        val declined = makeUser("student")
        listOf(approved, declined).forEach { call("POST", "/groups/join", mapOf("code" to cls.path("code").asText()), it.token) }
        signIn(teacher)
        val screen = notifications()
        tab(screen, 1)
        row(screen, approved.username).findViewById<View>(R.id.buttonAccept).performClick()
        val memberships = server.store.table("group_memberships").values
        // An approved request becomes a read_write_member membership. A declined one leaves no
        // membership at all.
        waitFor("the request approved") { memberships.any { it.path("user_id").asLong() == approved.id && it.path("type").asText() == "read_write_member" } }
        row(screen, declined.username).findViewById<View>(R.id.buttonDecline).performClick()
        waitFor("the request declined") { memberships.none { it.path("user_id").asLong() == declined.id } }
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun job96_approveAndDeclinePendingPostsFromANotification() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val cls = makeClass(teacher, student)
        // With moderation on, the student's two posts wait for the teacher's approval.
        call("PUT", "/groups/${cls.id()}", mapOf("moderate_posts_and_replies" to true), teacher.token)
        val to = mapOf("groups" to listOf(mapOf("id" to cls.id())))
        val approved = call("POST", "/messages", mapOf("text" to "Can I bring snacks?", "recipients" to to), student.token)
        val declined = call("POST", "/messages", mapOf("text" to "Spam spam spam", "recipients" to to), student.token)
        signIn(teacher)
        val screen = notifications()
        tab(screen, 1)
        // One notification per waiting post must be listed before either one is opened.
        waitFor("the waiting posts' notifications") { rows(screen).size == 2 }
        // The spam post's row is awaited too, to show that both notifications use the
        // moderated_message label.
        row(screen, screen.getString(R.string.moderated_message_x, "Spam spam spam"))
        row(screen, screen.getString(R.string.moderated_message_x, "Can I bring snacks?")).performClick()
        val waiting = nextActivity() as GroupModeratedPostsActivity
        row(waiting, "Can I bring snacks?").findViewById<View>(R.id.btnApprove).performClick()
        // Approving clears the message's moderated flag. Declining removes the message from the
        // store.
        waitFor("the post approved") { !server.store.table("messages")[approved.id()]!!.path("moderated").asBoolean() }
        row(waiting, "Spam spam spam").findViewById<View>(R.id.btnDecline).performClick()
        waitFor("the post declined") { server.store.table("messages")[declined.id()] == null }
    }

    /**
     * Job 97 (jobs.md, group F): Firebase hands the app's messaging service a new token (the
     * test's, through [ParentsJobsTest.FirebaseToken]), then a push about a post; the tap on its
     * notification opens the post.
     */
    @Test
    @Config(shadows = [ParentsJobsTest.FirebaseToken::class], instrumentedPackages = ["com.google.firebase.iid"])
    fun job97_registerForPushAndOpenAPushedPost() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val post = call("POST", "/messages", mapOf("text" to "Field trip on Friday", "recipients" to mapOf("groups" to listOf(mapOf("id" to makeClass(teacher, student).id())))), teacher.token)
        signIn(student)
        val service = Robolectric.buildService(FcmNotificationService::class.java).create().get()
        // The shadowed token is set to the same value onNewToken receives, so both report one
        // token.
        ParentsJobsTest.FirebaseToken.token = "fcm-token-2"
        service.onNewToken("fcm-token-2")
        waitFor("the device registered") { table("fcm_registrations").isNotEmpty() }
        val registration = table("fcm_registrations").single()
        assertEquals("fcm-token-2", registration.path("fcm_token").asText())
        // The registration must name classroom as the app and the signed-in student as the user.
        assertEquals("classroom", registration.path("mobile_app").asText())
        assertEquals(student.id, registration.path("user_id").asLong())
        // The push as it comes over the wire: its data, and the notification's "gcm.n." keys.
        service.onMessageReceived(RemoteMessage(bundleOf("notification_type" to "message_posted", "resource_type" to "message",
            "resource_id" to post.id().toString(), "delivery_id" to "delivery-1", "user_id" to student.id.toString(),
            "gcm.n.e" to "1", "gcm.n.title" to "New post", "gcm.n.body" to "Field trip on Friday")))
        val app = RuntimeEnvironment.getApplication()
        // Exactly one notification is posted, and its text comes from the gcm.n.body key.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Field trip on Friday", shown.extras.getString(Notification.EXTRA_TEXT))
        // Sending the content intent first starts the splash screen, which then opens the post's
        // detail screen.
        shown.contentIntent.send()
        assertTrue(nextActivity() is SplashActivity)
        val detail = nextActivity() as MessageDetailActivity
        waitFor("the pushed post") { "Field trip on Friday" in texts(detail) }
        // Opening the post also records an open event against delivery-1.
        waitFor("the open tracked") { table("fcm_events").any { it.path("delivery_id").asText() == "delivery-1" && it.path("event_type").asText() == "open" } }
    }

    /** Job 130 (jobs.md, group J): a teacher invites a student's parent by email, from the class's members. */
    @Test
    fun job130_teacherInvitesParentByEmail() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val cls = makeClass(teacher, student)
        signIn(teacher)
        val detail = start(GroupDetailActivity.createIntent(cls.id()))
        // clickText taps the clickable holder of the last view whose text holds the label.
        clickText(detail, "Members")
        clickText(detail, student.username)
        val member = nextActivity()
        // The invite entry is matched by the app's own string, so the test follows the app's text.
        clickText(member, member.getString(R.string.invite_parents_to_edmodo))
        val invite = nextActivity()
        invite.findViewById<EditText>(R.id.etEmail).setText("parent@example.com")
        invite.findViewById<View>(R.id.btnSendEmail).performClick()
        // The stored invitation must link the student to the email entered.
        waitFor("the invitation") { server.store.table("parent_invitations").isNotEmpty() }
        val invitation = server.store.table("parent_invitations").values.single()
        assertEquals(student.id, invitation.path("student_id").asLong())
        assertEquals("parent@example.com", invitation.path("email").asText())
    }

    // Helpers: what happens outside the app, and finding the rows a user sees.

    /** A connection [from] asked of [to]: teachers connect on the web, so it is written to the server's store. */
    private fun connectionRequest(from: Account, to: Account) = server.store.insert("connections",
        Json.obj("user1_id" to from.id, "user2_id" to to.id, "status" to "pending", "created_at" to Json.time()))

    /**
     * Opens the notifications screen directly, without going through the home screen.
     */
    private fun notifications(): Activity = start(Intent(RuntimeEnvironment.getApplication(), NotificationsActivity::class.java))

    private fun tab(screen: Activity, position: Int) {
        // Switches the pager page directly, with no swipe. Rows on the new page are then awaited
        // by row.
        screen.findViewById<ViewPager>(R.id.pager).currentItem = position
    }

    /** The rows of the lists [screen] shows. */
    private fun rows(screen: Activity) =
        all(screen.window.decorView) { it is RecyclerView }.flatMap { list -> (0 until (list as RecyclerView).childCount).map { list.getChildAt(it) } }

    /** The row of the lists shown whose text holds [text]. */
    private fun row(screen: Activity, text: String): View {
        // Matches by substring, unlike waitForText's exact match. The wait ends once any row holds
        // the text.
        waitFor("a row with \"$text\"") { rows(screen).any { row -> texts(row).any { text in it } } }
        // Returns the first matching row in list order, across every list in the window.
        return rows(screen).first { row -> texts(row).any { text in it } }
    }

    /** Clicks the clickable holder of the last view showing a text that holds [text]. */
    private fun clickText(screen: Activity, text: String) {
        // Climbs from a view to the first clickable ancestor, or to the view itself if it is
        // clickable, and gives null if none is clickable.
        fun holder(v: View?): View? = if (v == null || v.isClickable) v else holder(v.parent as? View)
        // Recomputed on every poll and again for the click, so the views tapped are the current
        // ones.
        fun views() = all(screen.window.decorView) { it is TextView && text in it.text.toString() }.mapNotNull { holder(it) }
        waitFor("\"$text\"") { views().isNotEmpty() }
        views().last().performClick()
    }
}
