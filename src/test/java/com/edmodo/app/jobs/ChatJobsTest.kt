/*
 * Drives the chat screens end to end under Robolectric against the test server. Each test first
 * builds its accounts, class and room through direct server calls (call, makeUser, makeClass). It
 * then signs in, starts an activity, acts on its views, and checks both what the screen shows and
 * the rows in the server's tables. teacher and student are lateinit and set only in classmates, so
 * every test must run it, directly or through room, before reading them or studentName. Every wait
 * goes through waitFor with a label and a condition that must come to hold; assertions read rows
 * with table and filter them by room id or user id.
 */
package com.edmodo.app.jobs

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Chat
import com.edmodo.app.JobTest
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.page.chat.ChatActivity
import com.edmodo.app.page.chat.ComposeChatRoomActivity
import com.edmodo.app.page.chat.ComposeChatRoomFragment
import com.edmodo.app.page.chat.HiddenChatRoomsActivity
import com.edmodo.app.page.chat.SharedItemChatActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.stream.poll.PollResultActivity
import com.edmodo.app.page.todo.agenda.insight.AgendaUserResultActivity
import com.edmodo.library.util.JsonUtil
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Chat (jobs 87-91): a teacher and a student of one class talk in a direct-message room. */
class ChatJobsTest : JobTest() {

    /**
     * Reading this before classmates has run throws UninitializedPropertyAccessException.
     */
    private lateinit var teacher: Account
    private lateinit var student: Account

    /**
     * The name the screens show for the student, built from the username the server gave. Being a
     * getter, it reads student each time it is used.
     */
    private val studentName get() = "Student ${student.username}"

    /** The teacher and the student, who share a class. */
    private fun classmates() {
        teacher = makeUser("teacher")
        student = makeUser("student")
        // Both accounts must exist before makeClass joins them. It makes the only class, which
        // later calls such as table("groups").single() rely on.
        makeClass(teacher, student)
    }

    /** The teacher's room with the student, made on the server; answers its id. */
    private fun room(type: String = "direct_message"): Long {
        // Makes fresh accounts and a class, so a test calls either room or classmates, never both:
        // a second call would replace teacher and student and add a second class.
        classmates()
        // The teacher creates the room with the student as the only listed member, and the id is
        // read from the JSON answer as a Long. type is direct_message unless a test passes
        // another, as job90 does with channel.
        return call("POST", "/chat_rooms", mapOf("member_ids" to listOf(student.id), "chat_room_type" to type), teacher.token).path("id").asLong()
    }

    /**
     * Posts a plain text message into roomId as account through the API, not the UI. When the
     * student is the account, the message arrives from the other side of the teacher's screen.
     */
    private fun say(account: Account, roomId: Long, text: String) =
        call("POST", "/chat_messages", mapOf("chat_room_id" to roomId, "message_type" to "text", "content" to mapOf("text" to text)), account.token)

    /**
     * Second precision plus an offset; the XXX letters print Z for a zero offset, so the UTC times
     * made below end in Z.
     */
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

    /**
     * All message rows of one room in table order; job88 compares texts in that order.
     */
    private fun messages(roomId: Long) = table("chat_messages").filter { it.path("chat_room_id").asLong() == roomId }

    /**
     * The teacher's membership row for roomId holds the hidden or visible state. first throws
     * NoSuchElementException if the teacher is not a member.
     */
    private fun visibility(roomId: Long) = table("chat_room_members")
        .first { it.path("chat_room_id").asLong() == roomId && it.path("user_id").asLong() == teacher.id }.path("visibility").asText()

    /**
     * Root view of the newest dialog; the !! fails the test if it has no window.
     */
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * True when find locates a view for text under the activity's root; used as a wait condition.
     */
    private fun shows(activity: Activity, text: String) = find(activity.window.decorView, text) != null

    /** Swipes the list row showing [text] to the left, as far as the list is wide. */
    private fun swipeLeft(activity: Activity, text: String) {
        // The !! fails the test if text is not on screen.
        var row = find(activity.window.decorView, text)!!
        // Climbs from the matching view until its parent is a RecyclerView, so row ends as the
        // list's row. If no list encloses it, the cast to View throws at the top of the tree.
        while (row.parent !is RecyclerView) row = row.parent as View
        val list = row.parent as RecyclerView
        // Every event shares this down time, so the list sees a single gesture; event times are
        // offsets from it.
        val start = SystemClock.uptimeMillis()
        // Touches run along the row's vertical middle. row.top is in the list's coordinates,
        // because the row is its direct child.
        val y = row.top + row.height / 2f
        // Builds a MotionEvent with metaState 0 at (x, y) and hands it straight to the list, not
        // through the window.
        fun touch(action: Int, x: Float, time: Long) = list.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, x, y, 0))
        // The down lands at width − 1 so it stays inside the list's bounds.
        touch(MotionEvent.ACTION_DOWN, list.width - 1f, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, list.width * (1 - it / 10f), it * 20L) }
        // The ten moves before this go left a tenth of the width every 20 ms. For a 400 px list, x
        // runs 360, 320, … 0 at times 20 … 200; the up then comes at x 0, 20 ms after the last
        // move.
        touch(MotionEvent.ACTION_UP, 0f, 220)
        // Moves the main looper's clock forward a second so the animation and its result run
        // before the caller's wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun job87_hideAndUnhideConversation() {
        // room() also makes the accounts and the class.
        val roomId = room()
        // The student's message leaves the room unread for the teacher, which the indicator check
        // below relies on.
        say(student, roomId, "See you in class")
        signIn(teacher)
        val home = start(NavigationTabActivity.createIntent(103))
        // Both the last message and the student's name must show, so the row is fully bound before
        // it is swiped.
        waitFor("the room list") { shows(home, "See you in class") && shows(home, studentName) }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.unreadIndicator).visibility)

        // A full left swipe hides the room; the wait checks the server row and the list together.
        swipeLeft(home, "See you in class")
        waitFor("the room hidden") { visibility(roomId) == "hidden" && !shows(home, "See you in class") }

        val hidden = start(HiddenChatRoomsActivity.createIntent(false))
        waitFor("the hidden rooms") { shows(hidden, "See you in class") }
        // On the hidden list the same gesture sets the room back to visible.
        swipeLeft(hidden, "See you in class")
        waitFor("the room shown again") { visibility(roomId) == "visible" && !shows(hidden, "See you in class") }
    }

    @Test
    fun job88_chatInRoom() {
        val roomId = room()
        say(student, roomId, "Hello, teacher")
        signIn(teacher)
        val chat = start(ChatActivity.createIntent(roomId))
        // The teacher must also be among the server's connected users. This makes sure the live
        // connection is up before the next message is sent.
        waitFor("the room's messages, live") { shows(chat, "Hello, teacher") && teacher.id in Chat.connectedUsers(server.store) }

        // What the student sends now shows up with no reload, through the live connection.
        say(student, roomId, "Live from the student")
        waitFor("the live message") { shows(chat, "Live from the student") }

        // The send control refuses an empty message.
        val post = chat.findViewById<View>(R.id.textViewPost)
        assertFalse(post.isEnabled)
        // Typed text enables post. The count of 3 below is the student's two messages plus this
        // one.
        chat.findViewById<EditText>(R.id.editTextComment).setText("Hello, student")
        post.performClick()
        waitFor("the sent message") { messages(roomId).size == 3 && shows(chat, "Hello, student") }

        // Delete the teacher's own message: select it, then confirm. The list shows the message at
        // once; it holds the server's copy (with its id) once the send has returned.
        Thread.sleep(1000)
        // Real time passes, then queued main-thread work runs, so the send's reply is applied
        // before the long click.
        shadowOf(Looper.getMainLooper()).idle()
        // A long click selects the message, the delete action acts on it, and the positive button
        // confirms.
        find(chat.window.decorView, "Hello, student")!!.performLongClick()
        chat.findViewById<View>(R.id.actionDelete).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the message deleted") { !shows(chat, "Hello, student") }
        // Only the teacher's message is gone from the server; the student's two remain, in order.
        assertEquals(listOf("Hello, teacher", "Live from the student"), messages(roomId).map { it.path("content").path("text").asText() })
    }

    @Test
    fun job88_sendFileInRoom() {
        val roomId = room()
        signIn(teacher)
        val chat = start(ChatActivity.createIntent(roomId))
        // ?. lets the attach control be missing while the screen loads.
        waitFor("the room") { chat.findViewById<View>(R.id.imageViewAttach)?.isShown == true }
        // The attach flow runs with read access to external storage already granted.
        shadowOf(chat.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chat.findViewById<View>(R.id.imageViewAttach).performClick()
        // Takes the option whose label is the file_from_device string.
        choose(chat, chat.getString(R.string.file_from_device))
        pickFile(chat, "notes.txt", "Chapter 3, exercises 1-5")
        waitFor("the file sent") { messages(roomId).isNotEmpty() && shows(chat, "notes.txt") }
        // single() asserts the file went as exactly one message; its first attached file is
        // checked.
        val sent = messages(roomId).single().path("content").path("attachments").path("files")[0]
        assertEquals("notes.txt", sent.path("file_name").asText())
        // The download URL is absolute. Stripping server.url turns it into a path that call can
        // fetch, and the body must equal the picked content.
        assertEquals("Chapter 3, exercises 1-5", call("GET", sent.path("download_url").asText().removePrefix(server.url)).asText())
    }

    /**
     * Sends [text] from the new-chat screen [compose]; checks that it opens the new room of the
     * teacher and the student, with the message.
     */
    private fun startChat(compose: Activity, text: String) {
        // The preview may show before the search for a room of these members answers, or before the
        // list of people (loading again once the box takes the member) does; an answer after the
        // send would take the new room away from the preview.
        val search = (compose as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ComposeChatRoomFragment>().single()
        // Three conditions: the compose box is shown, the fragment's mGetChatRoomsJob is null, and
        // its loadingIndicator is not shown. A missing indicator counts as not shown.
        waitFor("the new chat") {
            compose.findViewById<View>(R.id.editTextComment)?.isShown == true && search.mGetChatRoomsJob == null &&
                search.requireView().findViewById<View>(R.id.loadingIndicator)?.isShown != true
        }
        compose.findViewById<EditText>(R.id.editTextComment).setText(text)
        compose.findViewById<View>(R.id.textViewPost).performClick()

        // Sending starts the chat screen, taken here as the next activity.
        val chat = nextActivity()
        waitFor("the chat room") { shows(chat, text) && shows(chat, studentName) }
        // single() asserts the compose flow made exactly one room.
        val room = table("chat_rooms").single().path("id").asLong()
        // Collected across all rooms, the members are exactly these two, so no room with anyone
        // else was made.
        assertEquals(setOf(teacher.id, student.id), table("chat_room_members").map { it.path("user_id").asLong() }.toSet())
        assertEquals(text, messages(room).single().path("content").path("text").asText())
    }

    @Test
    fun job89_startChatWithMember() {
        classmates()
        signIn(teacher)
        // The student's server JSON becomes the app's User through JsonUtil; the !! fails if
        // parsing gives null.
        val member = JsonUtil.fromJson(student.user.toString(), User::class.java)!!
        startChat(start(ComposeChatRoomActivity.createIntent(listOf(member))), "About tomorrow")
    }

    @Test
    fun job89_startChatWithPollVoter() {
        classmates()
        val groupId = table("groups").single().path("id").asLong()
        // The teacher posts a poll with two answers to the one class.
        val poll = call("POST", "/messages", mapOf("message_type" to "poll", "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId))),
            "poll" to mapOf("text" to "Trip to the museum?", "poll_answers" to listOf(mapOf("text" to "Yes"), mapOf("text" to "No")))),
            teacher.token).path("content")
        // The student votes for the first answer, using its server id from the poll's content.
        call("POST", "/poll_votes", mapOf("user_id" to student.id, "poll_answer_id" to poll.path("poll_answers")[0].path("id").asLong()), student.token)
        signIn(teacher)
        val results = start(PollResultActivity.createIntent(JsonUtil.fromJson(poll.toString(), Poll::class.java), 0))
        waitFor("the voter") { shows(results, studentName) }
        // There is exactly one message control, since only one person voted.
        all(results.window.decorView) { it.id == R.id.tvMessageStudent }.single().performClick()
        startChat(nextActivity(), "About your vote")
    }

    @Test
    fun job89_startChatWithAgendaViewer() {
        classmates()
        // The agenda runs from now to a day later, in UTC.
        val now = OffsetDateTime.now(ZoneOffset.UTC)
        val agenda = call("POST", "/agendas", mapOf("group_id" to table("groups").single().path("id").asLong(), "title" to "Monday lesson",
            "start_at" to now.format(time), "end_at" to now.plusDays(1).format(time)), teacher.token)
        // The student's PUT to view_status is what puts them among the viewers.
        call("PUT", "/agendas/${agenda.path("id").asLong()}/view_status", emptyMap<String, Any>(), student.token)
        signIn(teacher)
        val viewers = start(AgendaUserResultActivity.createIntent(JsonUtil.fromJson(agenda.toString(), Agenda::class.java), "calendar"))
        waitFor("the viewer") { shows(viewers, studentName) }
        all(viewers.window.decorView) { it.id == R.id.btnMessage }.single().performClick()
        startChat(nextActivity(), "About the lesson")
    }

    @Test
    fun job89_messageTeacherAboutItem() {
        classmates()
        call("POST", "/assignments", mapOf("title" to "Essay on frogs", "due_at" to OffsetDateTime.now(ZoneOffset.UTC).plusDays(1).format(time),
            "recipients" to mapOf("groups" to listOf(mapOf("id" to table("groups").single().path("id").asLong())))), teacher.token)
        val parent = makeUser("parent")
        // The parent links to the student with the parent_code read straight from the server
        // store.
        call("POST", "/relationships", mapOf("parent_code" to server.store.users[student.id]!!.path("parent_code").asText()), parent.token)
        signIn(parent)
        // The splash screen is built and set up; the activity it starts is taken as home.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = nextActivity()
        // Page 1 of the home pager is selected before the title is clicked.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        click(home, "Essay on frogs")
        val detail = nextActivity()
        waitFor("the item's teacher") { detail.findViewById<View>(R.id.tvMsgTeacher)?.isShown == true }
        detail.findViewById<View>(R.id.tvMsgTeacher).performClick()

        // The room with the teacher opens with a reply about the item ready to send.
        val chat = nextActivity()
        // The room opened from the item holds only the parent and the teacher.
        assertEquals(setOf(parent.id, teacher.id), table("chat_room_members").map { it.path("user_id").asLong() }.toSet())
        // The expected draft is the app's reply template filled with the title, so it follows the
        // string resource.
        val draft = chat.getString(R.string.lib_assignment_reply_message, "Essay on frogs")
        waitFor("the reply") { chat.findViewById<EditText>(R.id.editTextComment)?.text?.toString() == draft }
        chat.findViewById<View>(R.id.textViewPost).performClick()
        // singleOrNull is null unless exactly one message exists, so this holds only for one
        // message carrying the draft.
        waitFor("the reply sent") { table("chat_messages").singleOrNull()?.path("content")?.path("text")?.asText() == draft }
    }

    @Test
    fun job90_chatInfo() {
        // A channel-type room this time.
        val roomId = room("channel")
        // The teacher posts a link message, which the info screen later lists among shared items.
        call("POST", "/chat_messages", mapOf("chat_room_id" to roomId, "message_type" to "link",
            "content" to mapOf("attachments" to mapOf("links" to listOf(mapOf("title" to "Class notes", "link_url" to "http://localhost:8080/notes"))))), teacher.token)
        signIn(teacher)
        val chat = start(ChatActivity.createIntent(roomId))
        // The info screen is opened with the room the chat screen has loaded (its title shows).
        waitFor("the room") { shows(chat, "Class notes") && shows(chat, studentName) }
        // Opens the info screen from the chat's options menu.
        shadowOf(chat).clickMenuItem(R.id.mnuChatInfo)
        val info = nextActivity()
        waitFor("the members") { shows(info, studentName) && shows(info, "Teacher ${teacher.username}") }
        // The people section is closed to make room for the shared items; the server's members,
        // which may come after those the room brought, open it again once.
        val people = info.findViewById<View>(R.id.fragmentContainerMembersSection)
        waitFor("the shared items") {
            // On each pass, if the student shows inside the people section, its uppercased header
            // is clicked to close it. A later member load that reopens the section is handled on
            // the next pass.
            if (find(people, studentName) != null) click(people, info.getString(R.string.people).uppercase())
            shows(info, "Class notes")
        }

        // The settings control opens a dialog whose delete option is then confirmed.
        info.findViewById<View>(R.id.imageviewSettings).performClick()
        waitFor("the options") { find(dialog(), info.getString(R.string.delete)) != null }
        click(dialog(), info.getString(R.string.delete))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Both the room row gone from the server and the info activity finishing must hold.
        waitFor("the room deleted") { table("chat_rooms").isEmpty() && info.isFinishing }
    }

    @Test
    fun job91_sendSharedItemIntoChat() {
        classmates()
        signIn(teacher)
        // The share screen starts with a Link as its item.
        val share = start(SharedItemChatActivity.createIntent(Link("Class notes", "http://localhost:8080/notes")))
        waitFor("the people to chat with") { shows(share, studentName) }
        click(share.window.decorView, studentName)
        share.findViewById<View>(R.id.textViewPost).performClick()
        // The share screen finishes once the item is sent.
        waitFor("the item sent") { table("chat_messages").isNotEmpty() && share.isFinishing }
        val link = table("chat_messages").single().path("content").path("attachments").path("links")[0]
        assertEquals("Class notes", link.path("title").asText())
        // No room existed before, so the send made one holding just these two.
        assertEquals(setOf(teacher.id, student.id), table("chat_room_members").map { it.path("user_id").asLong() }.toSet())
    }
}
