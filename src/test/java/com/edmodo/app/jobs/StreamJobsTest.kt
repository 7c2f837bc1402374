/*
 * Drives the app's stream, post, reply, poll and announcement screens end to end under
 * Robolectric, against a test server whose store the tests read and write directly. Most tests
 * first seed the store or post through the server's API as one account, then sign in as another,
 * start an activity, act on its views, and wait until the store or the screen shows the outcome.
 * The shared state is the teacher, student and class set by classWithStudent; groupId, post,
 * postFiles and composer's default intent all read it, so it must run before them. Helpers find
 * views by their text or id and climb to a parent that takes clicks, and pickers are handed to
 * forResult with the screen that opened them. Screens load asynchronously, so most checks are
 * waitFor conditions rather than immediate assertions.
 */
package com.edmodo.app.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.AnnouncementDetailActivity
import com.edmodo.app.page.stream.detail.AuthorizedAppsActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.detail.MessageRepliesActivity
import com.edmodo.app.page.stream.detail.PhotoDetailActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.databind.JsonNode
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.core.PlayerState
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Streams and posts (jobs 26-45): a teacher's class with a student, posts, replies, likes and polls. */
class StreamJobsTest : JobTest() {

    /**
     * Set together by classWithStudent. Being lateinit, reading any of the three before that call
     * throws, and the job42 tests, which never call it, declare a local teacher of their own
     * instead.
     */
    private lateinit var teacher: Account
    private lateinit var student: Account
    /**
     * The class as makeClass returned it. Its id and title are read with path, so a missing field
     * reads as 0 rather than throwing.
     */
    private lateinit var group: JsonNode

    /**
     * Each call makes a new teacher and student and a class from them, replacing all three fields.
     */
    private fun classWithStudent() {
        teacher = makeUser("teacher")
        student = makeUser("student")
        group = makeClass(teacher, student)
    }

    /**
     * Read again on each call, so it always follows the current group.
     */
    private fun groupId() = group.path("id").asLong()

    /** Posts [text] to the class as [account], through the server. */
    private fun post(account: Account, text: String): JsonNode = call("POST", "/messages", mapOf(
        "message_type" to "note", "text" to text, "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId())))), account.token)

    /**
     * The store's messages table, read live. The tests take first() as the oldest post and last()
     * as the newest, and compare its size against the number of posts sent so far.
     */
    private fun messages() = server.store.table("messages").values

    /** Posts [text] with the uploaded files [names] to the class as [account]. */
    private fun postFiles(account: Account, text: String, vararg names: String): Long = call("POST", "/messages", mapOf(
        "message_type" to "note", "text" to text, "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))),
        "attachments" to mapOf("files" to names.map { mapOf("file_name" to it, "s3_name" to upload(account, it, "bytes of $it".toByteArray()).path("filename").asText()) })),
        account.token).path("id").asLong()

    /** Clicks [text] under [root], or the nearest parent that takes clicks ([row]: the parent of that id). */
    private fun click(root: View, text: String, row: Int) {
        // find gives null when no view under root shows the text; the failure message then lists
        // every text that was shown, so a wrong label shows what the screen held.
        var view = find(root, text) ?: throw AssertionError("No \"$text\" in ${texts(root)}")
        // With a row id, it climbs until it reaches the view with that id, ignoring clickability;
        // with 0, it climbs to the first clickable ancestor. Reaching the top of the tree without
        // a match fails on the cast to View.
        while (if (row != 0) view.id != row else !view.isClickable) view = view.parent as View
        // The click goes to the matched ancestor, not to the view showing the text.
        view.performClick()
    }

    /** Picks the class [name] on the recipients screen that [from] has opened. */
    private fun pickClass(from: Activity, name: String) = forResult(from) { picker ->
        waitShown(picker, name)
        // The class must be ticked before Done is pressed, or the picker returns with nothing
        // chosen.
        click(picker.window.decorView, name)
        // Done is a menu item, so it is pressed through the shadow's menu click rather than
        // through a view.
        shadowOf(picker).clickMenuItem(R.id.mnuDone)
    }

    /** Opens the post [id] as the signed-in user and waits for [text] on it. */
    private fun openPost(id: Long, text: String): Activity =
        start(MessageDetailActivity.createIntent(id)).also { waitShown(it, text) }

    /** Replies [text] to the post [id] as [account], through the server. */
    private fun reply(account: Account, id: Long, text: String): JsonNode =
        call("POST", "/replies", mapOf("message_id" to id, "text" to text), account.token)

    /** Clicks the post's menu: the shown one of its two menu icons that takes clicks. */
    private fun menu(activity: Activity) {
        // A lambda rather than a value: the icons are looked up afresh on each call, because the
        // one found during the wait may not be the one on screen when it is clicked. Of the two
        // ids, the first one with a click listener wins.
        val menu = { all(activity.window.decorView) { (it.id == R.id.imageViewMenu || it.id == R.id.imageViewMenu2) && it.hasOnClickListeners() }.firstOrNull() }
        // Waits until one of the icons has a listener; one that is shown but has none does not
        // count.
        waitFor("the post's menu") { menu() != null }
        menu()!!.performClick()
    }

    /** Clicks [button] on the dialog that shows it. */
    private fun confirm(button: String) {
        // A missing dialog, a hidden one, or one without the button all count as not yet ready, so
        // the wait continues through the time before the dialog is built.
        waitFor("the dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, button) != null } == true }
        // Reads the latest dialog again; the wait above has already proven that it is showing and
        // holds the button.
        click(ShadowDialog.getLatestDialog().window!!.decorView, button)
    }

    /**
     * A single check made at once; waitShown repeats it under a label that names the text.
     */
    private fun shows(activity: Activity, text: String) = texts(activity).contains(text)

    private fun waitShown(activity: Activity, text: String) = waitFor("\"$text\"") { shows(activity, text) }

    /**
     * Which posts each home stream shows. The student and the teacher of the class each see the
     * other's post; a teacher whose only class is another one sees that class's post and neither
     * of these; a brand-new teacher sees only the new-post row and the card to create or join a
     * class. signIn is called before each start, so every home loads as the account just signed
     * in.
     */
    @Test
    fun job26_readHomeStream() {
        classWithStudent()
        post(student, "A question from the student")
        post(teacher, "Welcome to class")
        signIn(teacher)
        // Interests chosen before: no card asks for them above the posts.
        SharedPref.set(SharedPrefKey.USER_INTERESTS_SET, true)
        waitShown(start(NavigationTabActivity.createIntent()), "A question from the student")
        signIn(student)
        val studentHome = start(NavigationTabActivity.createIntent())
        waitShown(studentHome, "Welcome to class")
        // A student in a class gets no card to create or join one.
        assertFalse(shows(studentHome, studentHome.getString(R.string.create_a_classroom)))
        // A teacher outside the class sees their own class's posts, not these.
        val outsider = makeUser("teacher")
        // A class made with its owner alone, so the outsider teaches a class that this test's
        // student is not in.
        val own = makeClass(outsider, name = "Own class")
        call("POST", "/messages", mapOf("message_type" to "note", "text" to "In my own class",
            "recipients" to mapOf("groups" to listOf(mapOf("id" to own.path("id").asLong())))), outsider.token)
        signIn(outsider)
        val home = start(NavigationTabActivity.createIntent())
        waitShown(home, "In my own class")
        // Both texts must be absent; either one on this home fails the test.
        assertFalse(shows(home, "Welcome to class") || shows(home, "A question from the student"))
        // A new teacher's home, with no class or post yet, offers the new-post row and the card to create or join a class.
        signIn(makeUser("teacher"))
        val empty = start(NavigationTabActivity.createIntent())
        // The wait on the new-post prompt comes first, so the later check is on a home that has
        // finished loading rather than on an empty screen.
        waitShown(empty, empty.getString(R.string.share_a_resource_photo_or_article))
        waitShown(empty, empty.getString(R.string.create_a_classroom))
    }

    /**
     * Unfolding one post must not unfold the others. Ten posts of 20 lines each give enough long,
     * folded bodies that scrolling puts other posts into the rows already used, including the row
     * of the unfolded post.
     */
    @Test
    fun job26_unfoldedPostLeavesOtherPostsFolded() {
        classWithStudent()
        ('A'..'J').forEach { name -> post(teacher, (1..20).joinToString("\n") { "Line $it of post $name" }) }
        signIn(student)
        val home = start(NavigationTabActivity.createIntent())
        // The label of the link that ends each folded body; a body counts as folded when its text
        // ends with this label.
        val more = home.getString(R.string.more)
        // A lambda, so each call reads the bodies bound at that moment; the set changes as the
        // list scrolls.
        val bodies = { all(home.window.decorView) { it.id == R.id.textViewMessageBody }.map { it as TextView } }
        waitFor("a folded post") { bodies().any { it.text.endsWith(more) } }
        // "more" unfolds the top post.
        val body = bodies().first { it.text.endsWith(more) }
        val unfolded = body.text.lineSequence().first()
        (body.text as Spanned).let { text ->
            text.getSpans(0, text.length, ClickableSpan::class.java).single { text.getSpanStart(it) == text.length - more.length }.onClick(body)
        }
        waitFor("the post unfolded") { !body.text.endsWith(more) && body.text.contains("Line 20 of") }
        // Scrolled on, the rows that show the other posts (the unfolded one's row among them) keep them folded.
        val list = generateSequence(body.parent) { it.parent }.filterIsInstance<RecyclerView>().first()
        // Sixty scrolls of 100 pixels each, 6000 in all, so rows leave the screen and take on
        // other posts.
        repeat(60) {
            list.scrollBy(0, 100)
            // Waits for the layout pass after each scroll, so bodies() reads rows that are bound
            // to their new posts.
            waitFor("the rows laid out") { !list.isLayoutRequested }
            // Each body other than the unfolded post must still end with the link; its text is the
            // assertion message, so a failure shows which body was not folded.
            bodies().filter { !it.text.startsWith(unfolded) }.forEach { assertTrue(it.text.toString(), it.text.endsWith(more)) }
        }
    }

    /** The class page as its new teacher sees it: the class setup checklist first, its steps in the server's words, folded to leave room for the posts. */
    private fun classPage(): Activity = start(GroupDetailActivity.createIntent(groupId())).also { detail ->
        waitShown(detail, "Post an agenda")
        // The checklist step is waited on first so that the second menu icon is there; clicking it
        // folds the checklist, and job27 then finds that folded state saved on the server.
        shown(detail.window.decorView, R.id.imageViewMenu2)!!.performClick()
    }

    /**
     * The class page for its teacher: a student's post shows under the setup checklist, which
     * classPage has folded. The server's checklist row for the teacher must record the fold.
     */
    @Test
    fun job27_readClassStream() {
        classWithStudent()
        post(student, "A question from the student")
        signIn(teacher)
        val detail = classPage()
        waitShown(detail, "A question from the student")
        // Polls the server's checklist rows until one belongs to the teacher and has collapsed
        // set, so the fold has reached the server and not only the screen.
        waitFor("the checklist kept folded") { table("onboarding_checklists").any { it.path("user_id").asLong() == teacher.id && it.path("collapsed").asBoolean() } }
        // Folded, it shows how far the setup is (a class with a student: 2 of 6 steps), with its bar.
        waitShown(detail, detail.getString(R.string.x_by_y_completed, 2, 6))
        // The bar holds the count of steps done, not a percentage: 2 here, to match "2 of 6",
        // rather than 33.
        assertEquals(2, (shown(detail.window.decorView, R.id.progressbarProcess) as ProgressBar).progress)
        // Unfolded again, its help link opens the help centre.
        shown(detail.window.decorView, R.id.imageViewMenu2)!!.performClick()
        click(detail.window.decorView, detail.getString(R.string.help))
        val help = nextActivity()
        assertEquals(EdmodoWebViewActivity::class.java, help.javaClass)
        // The help screen's web view must load the help-centre path from the current settings.
        waitFor("the help centre") { shadowOf(help.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl == AppSettings.current.helpCenterPath }
    }

    /** The composer, opened from the new-post row of the class stream (or of [stream]) as the signed-in [account]. */
    private fun composer(account: Account, stream: Intent = GroupDetailActivity.createIntent(groupId())): Activity {
        // Signs in first, so the stream and the composer both load as this account.
        signIn(account)
        val detail = start(stream)
        // A user_type of exactly "student" gets the question prompt; every other type gets the
        // share prompt. The prompt text is also what gets clicked.
        val prompt = detail.getString(if (account.user.path("user_type").asText() == "student") R.string.ask_a_question_or_start_a_discussion
            else R.string.share_a_resource_photo_or_article)
        waitShown(detail, prompt)
        click(detail.window.decorView, prompt)
        // The composer counts as ready once its body field exists; callers type into it straight
        // away.
        return nextActivity().also { composer ->
            waitFor("the composer") { composer.findViewById<EditText>(R.id.editTextMessageBody) != null }
        }
    }

    /** The edit texts under [root], in their order. */
    private fun edits(root: View): List<EditText> = when {
        // A subtree that is not shown contributes nothing, so hidden fields never take a place in
        // the list.
        !root.isShown -> emptyList()
        root is EditText -> listOf(root)
        // Depth-first, in child order. job30 relies on this order: with three fields shown, they
        // are the question, then the first answer, then the second.
        root is ViewGroup -> (0 until root.childCount).flatMap { edits(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Posting a note: from the class composer with a file from the device; then a blank composer
     * with no recipient, which is refused; then from the home composer to the teachers on the
     * network, to the teacher's connections, and to a class picked there. After each accepted
     * send, the message count grows by one, from 1 to 4.
     */
    @Test
    fun job28_postNoteWithAttachment() {
        classWithStudent()
        val composer = composer(teacher)
        // An empty note is refused by the composer itself.
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        assertEquals(0, messages().size)
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Homework for Monday")
        // The read permission is granted before the attach button is pressed, so the device option
        // can open a file.
        shadowOf(composer.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        composer.findViewById<View>(R.id.buttonAddNonMediaAttachment).performClick()
        choose(composer, composer.getString(R.string.from_my_device))
        pickFile(composer, "notes.txt", "Chapter 3, exercises 1-5")
        // Sending waits for an upload that holds bytes, so the note goes out with the file already
        // on the server.
        waitFor("the upload") { server.store.table("uploads").values.any { it.has("bytes") } }
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { messages().size == 1 }
        val note = messages().first()
        assertEquals("Homework for Monday", note.path("text").asText())
        assertEquals("notes.txt", note.path("attachments").path("files")[0].path("file_name").asText())
        // A note with no recipient is refused by the composer too.
        val blank = start(ComposerActivity.createIntent(ComposerData()))
        waitFor("the composer") { blank.findViewById<EditText>(R.id.editTextMessageBody) != null }
        blank.findViewById<EditText>(R.id.editTextMessageBody).setText("To nobody")
        shadowOf(blank).clickMenuItem(R.id.mnuSend)
        // The refusal is a dialog that holds the no-recipients text. The check is null-safe, so a
        // time with no dialog yet counts as not ready.
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, blank.getString(R.string.no_recipients_message)) != null } == true }
        // Still one message: the refused note never reached the server.
        assertEquals(1, messages().size)
        // From the home's composer, to the audience chosen there: the teachers on the network (to whom a verified email may post).
        server.store.user(teacher.id).put("email_verified", true)
        postFromHome("Tips for new teachers", R.string.teachers_on_edmodo)
        waitFor("the public post") { messages().size == 2 }
        // The server stores a post to the teachers' audience with public set.
        assertTrue(messages().last().path("public").asBoolean())
        // Or to the teacher's connections, whom a connected colleague then reads.
        val colleague = makeUser("teacher")
        // An active connection between the two teachers, added in the store directly.
        server.store.insert("connections", Json.obj("user1_id" to teacher.id, "user2_id" to colleague.id, "status" to "active"))
        postFromHome("Anyone tried this?", R.string.my_connections)
        waitFor("the post to connections") { messages().size == 3 }
        // The colleague reads the post through the API with their own token, so the check covers
        // what the server lets a connection see, not only what was stored.
        assertEquals("Anyone tried this?", call("GET", "/messages/${messages().last().path("id").asLong()}", token = colleague.token).path("content").path("text").asText())
        // And to a class picked there.
        val toClass = composer(teacher, NavigationTabActivity.createIntent())
        // Opens the share options as a popup window; the shadow application gives the latest one.
        toClass.findViewById<View>(R.id.linearLayoutShareContainer).performClick()
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        waitFor("the share options") { find(options, toClass.getString(R.string.post_to_class)) != null }
        // Climbs from the option's text to the view whose parent is the AdapterView, because
        // performItemClick needs the row itself and its position.
        val option = generateSequence(find(options, toClass.getString(R.string.post_to_class))) { it.parent as? View }.first { it.parent is AdapterView<*> }
        (option.parent as AdapterView<*>).let { it.performItemClick(option, it.getPositionForView(option), 0) }
        // Opens the recipient picker, which pickClass then drives.
        toClass.findViewById<View>(R.id.ivEditRecipient).performClick()
        pickClass(toClass, group.path("title").asText())
        toClass.findViewById<EditText>(R.id.editTextMessageBody).setText("Quiz on Friday")
        shadowOf(toClass).clickMenuItem(R.id.mnuSend)
        waitFor("the post to the class") { messages().size == 4 }
        // The recipients must be the picked class alone, as a one-item list of its id.
        assertEquals(listOf(groupId()), messages().last().path("recipients").path("groups").map { it.asLong() })
    }

    /** The teacher posts [text] from the home's composer to the [audience] chosen there. */
    private fun postFromHome(text: String, audience: Int) {
        // A fresh home composer for each post, signed in as the teacher.
        val home = composer(teacher, NavigationTabActivity.createIntent())
        home.findViewById<EditText>(R.id.editTextMessageBody).setText(text)
        // The "seen by" row opens the audience options; choose picks the one whose label is the
        // audience string.
        home.findViewById<View>(R.id.tvSeenBy).performClick()
        choose(home, home.getString(audience))
        shadowOf(home).clickMenuItem(R.id.mnuSend)
    }

    /**
     * A [kind] ("school" or "district") admin posts as the institution from its page's composer,
     * and a teacher of its school sees the post on their home stream.
     */
    private fun postAsAdmin(kind: String) {
        // Two teachers: the admin who posts, and a colleague in the same school who must then see
        // the post.
        val admin = makeUser("teacher")
        val colleague = makeUser("teacher")
        // The school is made through the API by the admin, while the district is inserted in the
        // store directly, and the school's district field is then set to point at it.
        val school = call("POST", "/schools", mapOf("name" to "North High"), admin.token).path("id").asLong()
        val district = server.store.insert("districts", Json.obj("name" to "North District")).path("id").asLong()
        server.store.table("schools")[school]!!.set<JsonNode>("district", Json.obj("id" to district, "name" to "North District"))
        // What the institution sets up outside the app: its verified teachers, its admin's rights, and its own account.
        listOf(admin, colleague).forEach {
            // Both teachers get the same school and district and a verified membership, so each
            // one's session links them to the institution.
            server.store.user(it.id).put("school_id", school).put("school_name", "North High").put("join_school_request_status", "verified")
                .put("verified_institution_member", true).put("district_id", district)
                .set<JsonNode>("district", Json.obj("id" to district, "name" to "North District"))
        }
        // The institution's id: the school's when kind is "school", the district's otherwise.
        val id = if (kind == "school") school else district
        // Rights are stored as the plural kind and the id, e.g. "schools/5" for kind "school" and
        // id 5, and the same string is used for the institution account below.
        server.store.user(admin.id).put("admin_rights_institution", "${kind}s/$id").put("admin_rights_institution_type", kind)
        // A separate user that stands for the institution itself; its type is the kind plus
        // "_admin", e.g. "school_admin".
        val account = server.store.insert("users", Json.obj("user_type" to "${kind}_admin", "first_name" to "North", "admin_rights_institution" to "${kind}s/$id"))
        signIn(admin)
        // The community page is chosen from the signed-in admin's session: the school's for
        // "school", the district's otherwise.
        val page = start(CommunityDetailsActivity.createIntent(if (kind == "school") Session.usersSchoolCommunity else Session.usersDistrictCommunity))
        val prompt = page.getString(R.string.share_a_resource_photo_or_article)
        waitShown(page, prompt)
        click(page.window.decorView, prompt)
        val composer = nextActivity()
        // The composer is only used once its admin toggle is shown, which marks that it can post
        // as the institution.
        waitFor("posting as the $kind") { composer.findViewById<View>(R.id.ivAdminToggle)?.isShown == true }
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Assembly at noon")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { messages().size == 1 }
        // The creator must be the institution account, not the admin who typed the post.
        assertEquals(account.path("id").asLong(), messages().first().path("creator_id").asLong())
        // Recipients are filed under the plural kind, e.g. "schools", with the institution's id as
        // the only entry.
        assertEquals(listOf(id), messages().first().path("recipients").path("${kind}s").map { it.asLong() })
        signIn(colleague)
        // Set after signIn and before home starts, as in job26.
        SharedPref.set(SharedPrefKey.USER_INTERESTS_SET, true)
        waitShown(start(NavigationTabActivity.createIntent()), "Assembly at noon")
    }

    /**
     * Posting as a school.
     */
    @Test
    fun job29_postAsSchoolAdmin() = postAsAdmin("school")

    /**
     * Posting as a district, with the same steps as for a school.
     */
    @Test
    fun job29_postAsDistrictAdmin() = postAsAdmin("district")

    /**
     * Making a poll from the composer. The poll form is started by hand from the recorded request,
     * because under Robolectric a started activity is only recorded, not run; its result is then
     * passed back to the composer.
     */
    @Test
    fun job30_createPoll() {
        classWithStudent()
        val composer = composer(teacher)
        composer.findViewById<View>(R.id.buttonAddPoll).performClick()
        val request = shadowOf(composer).nextStartedActivityForResult
        val form = start(request.intent)
        // Three shown fields: the question and two answers.
        waitFor("the poll form") { edits(form.window.decorView).size == 3 }
        // zip pairs each field with its text in the order that edits gives, and stops at the
        // shorter list.
        edits(form.window.decorView).zip(listOf("Favourite colour?", "Red", "Blue")).forEach { (edit, text) -> edit.setText(text) }
        // Attaching sets the form's result code and intent, which the next line passes on.
        shadowOf(form).clickMenuItem(R.id.mnuAttach)
        // Delivers the form's result to the composer as if the form had finished, using the
        // request's own intent.
        shadowOf(composer).receiveResult(request.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        waitShown(composer, "Favourite colour?")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the poll") { messages().size == 1 }
        // The server stores the poll under the message, with its answers in the order they were
        // typed.
        val poll = messages().first().path("poll")
        assertEquals("Favourite colour?", poll.path("text").asText())
        assertEquals(listOf("Red", "Blue"), poll.path("poll_answers").map { it.path("text").asText() })
    }

    /**
     * A student votes in a poll, then the teacher sees the count and, from it, who voted. The poll
     * is made through the API with two answers.
     */
    @Test
    fun job31_voteInPollAndSeeResults() {
        classWithStudent()
        val id = call("POST", "/messages", mapOf("message_type" to "poll", "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))),
            "poll" to mapOf("text" to "How do you feel today?", "poll_type" to "wellness", "poll_answers" to listOf(mapOf("text" to "Great"), mapOf("text" to "Tired")))),
            teacher.token).path("id").asLong()
        signIn(student)
        // Waits on an answer's text, since a poll's answers show before anyone votes.
        val detail = openPost(id, "Tired")
        click(detail.window.decorView, "Tired")
        // An answer is ticked first; only then does the action button submit the vote.
        shown(detail.window.decorView, R.id.buttonPollAction)!!.performClick()
        waitFor("the vote") { server.store.table("poll_votes").size == 1 }
        // The screen must show the count for the vote just stored in the store.
        waitShown(detail, "1 vote")
        signIn(teacher)
        val results = openPost(id, "1 vote")
        click(results.window.decorView, "1 vote")
        // Voters are listed by first name and username joined with a space.
        waitShown(nextActivity(), student.user.path("first_name").asText() + " " + student.username)
    }

    /**
     * A teacher outside the class shares a public post: first to another app, then reposted to
     * their own class. The post is made public, so the colleague can open it.
     */
    @Test
    fun job38_sharePost() {
        classWithStudent()
        val id = call("POST", "/messages", mapOf("message_type" to "note", "text" to "A lesson plan worth sharing", "public" to true,
            "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId())))), teacher.token).path("id").asLong()
        val colleague = makeUser("teacher")
        val other = makeClass(colleague, name = "Other class")
        signIn(colleague)
        val detail = openPost(id, "A lesson plan worth sharing")
        // Send it to another app: the system's chooser gets the post's link.
        shown(detail.window.decorView, R.id.relativeLayoutButtonShare)!!.performClick()
        choose(detail, detail.getString(R.string.share_more_option))
        // The shadow records the chooser intent, and the intent that goes to the other app is
        // inside it as EXTRA_INTENT.
        val chooser = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the post's link on the server, the server URL plus "/post/" and the
        // id.
        assertEquals(server.url + "/post/$id", chooser.getStringExtra(Intent.EXTRA_TEXT))
        // Repost it to the colleague's class.
        shown(detail.window.decorView, R.id.relativeLayoutButtonShare)!!.performClick()
        choose(detail, detail.getString(R.string.share_to_a_class_or_group))
        // Picking the class ends in a composer for the repost, which the next line takes.
        pickClass(detail, "Other class")
        val composer = nextActivity()
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Have a look")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the repost") { messages().size == 2 }
        val repost = messages().last()
        assertEquals(other.path("id").asLong(), repost.path("recipients").path("groups")[0].asLong())
        // The repost carries the original post as its first attached message.
        assertEquals(id, repost.path("attachments").path("messages")[0].path("id").asLong())
    }

    /**
     * Editing a post from its menu reopens the composer with the post's text and saves the change
     * on the same message.
     */
    @Test
    fun job32_editPost() {
        classWithStudent()
        val id = post(teacher, "Field trip on Friday").path("id").asLong()
        signIn(teacher)
        val detail = openPost(id, "Field trip on Friday")
        menu(detail)
        // The menu item's label is formatted with the word for a post, so the lookup matches the
        // label shown.
        choose(detail, detail.getString(R.string.edit_post_type, detail.getString(R.string.post)))
        val composer = nextActivity()
        // Waits until the composer holds the existing text before replacing it, so the change is
        // typed over the loaded post and not before it.
        waitFor("the post's text") { composer.findViewById<EditText>(R.id.editTextMessageBody)?.text?.toString() == "Field trip on Friday" }
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Field trip on Thursday")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        // The same message, the first and only one, now holds the new text.
        waitFor("the edit") { messages().first().path("text").asText() == "Field trip on Thursday" }
    }

    /**
     * A student saves a post to their backpack from its menu. The server gets a library item
     * created by the student that links to the post.
     */
    @Test
    fun job39_savePostToBackpack() {
        classWithStudent()
        val id = post(teacher, "Lab safety rules").path("id").asLong()
        signIn(student)
        val detail = openPost(id, "Lab safety rules")
        menu(detail)
        choose(detail, detail.getString(R.string.add_post_to_backpack))
        // Waits for an item made by the student, then asserts that it is the only one in the
        // table.
        waitFor("the post in the backpack") { server.store.table("library_items").values.any { it.path("creator_id").asLong() == student.id } }
        val saved = server.store.table("library_items").values.single()
        assertEquals("link", saved.path("type").asText())
        // Matches the post's path anywhere in the item's JSON, not in one named field.
        assertTrue(saved.toString().contains("/post/$id"))
    }

    /**
     * Deleting a post from its menu, after a confirmation dialog. The message must leave the
     * store, and the detail screen must set result code 801.
     */
    @Test
    fun job33_deletePost() {
        classWithStudent()
        val id = post(teacher, "Posted by mistake").path("id").asLong()
        signIn(teacher)
        val detail = openPost(id, "Posted by mistake")
        menu(detail)
        choose(detail, detail.getString(R.string.delete_post_type, detail.getString(R.string.post)))
        confirm(detail.getString(android.R.string.ok))
        // Both conditions are waited on together, so the wait ends only once the server and the
        // screen are both done.
        waitFor("the post deleted") { messages().isEmpty() && shadowOf(detail).resultCode == 801 }
    }

    /**
     * Opening a post from the class stream shows its replies, and a user outside the class is
     * refused.
     */
    @Test
    fun job34_openPostWithReplies() {
        classWithStudent()
        val id = post(teacher, "Read chapter 4").path("id").asLong()
        reply(student, id, "Which pages?")
        signIn(teacher)
        val detail = classPage()
        waitShown(detail, "Read chapter 4")
        // Climbs to the post's row by id rather than to the first clickable view, so the click
        // opens the post instead of acting on its text.
        click(detail.window.decorView, "Read chapter 4", R.id.rootView)
        val post = nextActivity()
        waitShown(post, "Which pages?")
        // Someone outside the class can't open it.
        signIn(makeUser("student"))
        val outside = start(MessageDetailActivity.createIntent(id))
        // A refusal means the post's text is absent and the screen's state view is shown in its
        // place.
        waitFor("the refusal") { !shows(outside, "Read chapter 4") && shown(outside.window.decorView, R.id.stateViewContainer) != null }
    }

    /**
     * Replying to a post, then replying inside that reply's thread. An empty reply must not reach
     * the server.
     */
    @Test
    fun job35_replyToPost() {
        classWithStudent()
        val id = post(teacher, "Questions welcome").path("id").asLong()
        signIn(student)
        val detail = openPost(id, "Questions welcome")
        // An empty reply is refused by the screen.
        detail.findViewById<View>(R.id.textViewPost).performClick()
        // Checked at once, since a refused reply sends nothing to wait for.
        assertEquals(0, server.store.table("replies").size)
        detail.findViewById<EditText>(R.id.editTextComment).setText("Is it due Monday?")
        detail.findViewById<View>(R.id.textViewPost).performClick()
        waitFor("the reply") { server.store.table("replies").size == 1 }
        assertEquals("Is it due Monday?", server.store.table("replies").values.single().path("text").asText())
        // The box must be empty and the reply shown, so the screen has taken the reply in and not
        // only sent it.
        waitFor("the reply shown") { detail.findViewById<EditText>(R.id.editTextComment).text.isEmpty() && shows(detail, "Is it due Monday?") }
        // The reply's thread opens under it, and takes a reply to the reply.
        val thread = openThread(detail, "Is it due Monday?", student)
        thread.findViewById<EditText>(R.id.editTextComment).setText("Yes, Monday")
        thread.findViewById<View>(R.id.textViewPost).performClick()
        // A missing parent_reply_id reads as 0, so only a reply made under another reply has a
        // value other than 0.
        waitFor("the reply in the thread") { server.store.table("replies").values.any { it.path("parent_reply_id").asLong() != 0L } }
    }

    /**
     * A thread started without the page it was opened from must still show the reply.
     */
    @Test
    fun job35_threadOpensWithoutFromPage() {
        classWithStudent()
        val id = post(teacher, "Questions welcome").path("id").asLong()
        reply(student, id, "Is it due Monday?")
        signIn(student)
        val thread = openThread(openPost(id, "Is it due Monday?"), "Is it due Monday?", student)
        // The thread's intent may leave out the page it was opened from.
        val bare = start(MessageRepliesActivity.createIntent(thread.intent.getParcelableExtra("reply"), false, null, false, false))
        waitShown(bare, "Is it due Monday?")
    }

    /** Opens the thread of [author]'s reply [text] on [detail] with its comment button; answers it, showing the reply and whose it is. */
    private fun openThread(detail: Activity, text: String, author: Account): Activity {
        // The reply's row, once it shows (the text may still stand in the reply box too).
        val row = { all(detail.window.decorView) { it.id == R.id.rootView && find(it, text) != null }.lastOrNull() }
        // A lambda, so the row is found again after the wait rather than kept from before it.
        waitFor("the reply's row") { row() != null }
        // The comment button inside that row opens the thread.
        row()!!.findViewById<View>(R.id.buttonComment).performClick()
        return nextActivity().also {
            waitShown(it, text)
            // The thread's header names the reply's author by first name and username.
            waitShown(it, it.getString(R.string.comment_on_x_post, author.user.path("first_name").asText() + " " + author.username))
        }
    }

    /** A GIF the picker offers under "Cheers", with the A/B group that offers the picker fetched at the start as [account]. */
    private fun gifFor(account: Account): Long {
        // Puts every user in the enabled group of this A/B test, so the app offers the GIF picker.
        server.store.insert("ab_tests", Json.obj("name" to "gif-picker-official", "group" to "enabled"))
        val cheers = server.store.insert("multimedia_item_categories", Json.obj("name" to "Cheers"))
        // One GIF of 200 by 100 under "Cheers", served from the test server.
        val gif = server.store.insert("multimedia_items", Json.obj("category_id" to cheers.path("id").asLong(), "url" to server.url + "/gifs/cheer.gif",
            "thumb_url" to server.url + "/gifs/cheer.gif", "width" to 200, "height" to 100, "item_type" to "gif"))
        signIn(account)
        // The splash screen is started so the app fetches its A/B groups at launch; nextActivity
        // takes the screen it moves on to.
        start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java))
        nextActivity()
        // The caller may only go on once the app reports the picker as enabled.
        waitFor("the A/B groups") { ABTestUtils.isGifPickerEnable() }
        return gif.path("id").asLong()
    }

    /** Picks the GIF under "Cheers" in the picker that [from] opened. */
    private fun pickGif(from: Activity) = forResult(from) { picker ->
        waitShown(picker, "Cheers")
        // Opens the "Cheers" category, whose GIFs then load.
        click(picker.window.decorView, "Cheers")
        waitFor("the GIFs") { shown(picker.window.decorView, R.id.ivGif) != null }
        var item = shown(picker.window.decorView, R.id.ivGif)!!
        // Climbs by click listeners rather than by clickability, until it reaches the view that
        // picks the GIF.
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
    }

    /**
     * Replying with a GIF, once from the class stream and once from the home, with the same post
     * each time.
     */
    @Test
    fun job35_replyWithGif() {
        classWithStudent()
        val id = post(teacher, "We won the match").path("id").asLong()
        val gif = gifFor(student)
        // From the class stream, then from the home.
        listOf(GroupDetailActivity.createIntent(groupId()), NavigationTabActivity.createIntent()).forEachIndexed { n, intent ->
            val stream = start(intent)
            waitShown(stream, "We won the match")
            click(stream.window.decorView, "We won the match", R.id.rootView)
            val detail = nextActivity()
            waitFor("the GIF button") { shown(detail.window.decorView, R.id.imageViewGif) != null }
            shown(detail.window.decorView, R.id.imageViewGif)!!.performClick()
            pickGif(detail)
            detail.findViewById<View>(R.id.textViewPost).performClick()
            // The reply count grows by one per pass: 1 after the first pass (n = 0) and 2 after
            // the second (n = 1).
            waitFor("the reply") { server.store.table("replies").size == n + 1 }
            // The newest reply carries the GIF made by gifFor as its first multimedia item.
            assertEquals(gif, server.store.table("replies").values.last().path("attachments").path("multimedia_items")[0].path("id").asLong())
        }
    }

    /**
     * The teacher deletes a student's reply from the reply's options. The reply must leave the
     * store and the screen.
     */
    @Test
    fun job36_deleteReply() {
        classWithStudent()
        val id = post(teacher, "Quiz tomorrow").path("id").asLong()
        reply(student, id, "Off-topic remark")
        signIn(teacher)
        val detail = openPost(id, "Off-topic remark")
        shown(detail.window.decorView, R.id.imageViewReplyOptions)!!.performClick()
        choose(detail, detail.getString(R.string.delete_comment))
        waitFor("the reply deleted") { server.store.table("replies").isEmpty() && !shows(detail, "Off-topic remark") }
    }

    /**
     * A student likes a post, and the teacher then opens the list of who liked it.
     */
    @Test
    fun job37_likePostAndSeeWhoLiked() {
        classWithStudent()
        val id = post(teacher, "Great work everyone").path("id").asLong()
        signIn(student)
        val detail = openPost(id, "Great work everyone")
        shown(detail.window.decorView, R.id.buttonLike)!!.performClick()
        // A like is one row in the reactions table.
        waitFor("the like") { server.store.table("reactions").size == 1 }
        signIn(teacher)
        val post = openPost(id, "Great work everyone")
        // The post may show first as the cache holds it, before the like.
        waitFor("who liked") { shown(post.window.decorView, R.id.textViewLikedPost) != null }
        shown(post.window.decorView, R.id.textViewLikedPost)!!.performClick()
        val likers = nextActivity()
        // The likers list names the student by first name and username.
        waitShown(likers, student.user.path("first_name").asText() + " " + student.username)
    }

    /**
     * Opening a post's first image shows the photo screen with the poster's name.
     */
    @Test
    fun job40_viewPhotos() {
        classWithStudent()
        // Two image files, uploaded and attached in one post.
        val id = postFiles(teacher, "Photos from the trip", "lake.png", "forest.jpg")
        signIn(student)
        val detail = openPost(id, "Photos from the trip")
        shown(detail.window.decorView, R.id.imageViewImageOne)!!.performClick()
        val photos = nextActivity()
        assertEquals(PhotoDetailActivity::class.java, photos.javaClass)
        waitShown(photos, teacher.user.path("first_name").asText() + " " + teacher.username)
    }

    /**
     * A post whose embed holds a player playlist with one source plays in the post and on the home
     * stream.
     */
    @Test
    fun job40_playVideo() {
        classWithStudent()
        val id = call("POST", "/messages", mapOf("message_type" to "note", "text" to "Watch before class", "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))),
            "attachments" to mapOf("embeds" to listOf(mapOf("title" to "The lesson", "content" to "<div id=\"jwplayer\"></div>",
                "jw_playlist" to listOf(mapOf("title" to "The lesson", "sources" to listOf(mapOf("file" to "https://cdn.jwplayer.com/videos/lesson.mp4", "type" to "video/mp4")))))))),
            teacher.token).path("id").asLong()
        signIn(student)
        val detail = openPost(id, "The lesson")
        shown(detail.window.decorView, R.id.imageViewPlayBtn)!!.performClick()
        // It plays in the post, in the video host's player, and so on the home stream.
        waitFor("the video playing") { (shown(detail.window.decorView, R.id.edmVideoPlayer) as? JWPlayerView)?.state == PlayerState.PLAYING }
        // One playlist entry, matching the one source sent with the post.
        assertEquals(1, (shown(detail.window.decorView, R.id.edmVideoPlayer) as JWPlayerView).playlist.size)
        val home = start(NavigationTabActivity.createIntent())
        waitShown(home, "The lesson")
        // Pressed on the home stream's own copy of the post's play button.
        shown(home.window.decorView, R.id.imageViewPlayBtn)!!.performClick()
        waitFor("the video playing on the home") { (shown(home.window.decorView, R.id.edmVideoPlayer) as? JWPlayerView)?.state == PlayerState.PLAYING }
    }

    /**
     * A post with a link and a file: the link opens in a web screen, and the file is downloaded
     * and opened.
     */
    @Test
    fun job41_openLinkAndFileAttachments() {
        classWithStudent()
        val id = call("POST", "/messages", mapOf("message_type" to "note", "text" to "Reading list", "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))),
            "attachments" to mapOf("links" to listOf(mapOf("title" to "The article", "link_url" to "https://www.example.org/articles/1")),
                "files" to listOf(mapOf("file_name" to "syllabus.pdf", "s3_name" to upload(teacher, "syllabus.pdf", "The syllabus".toByteArray()).path("filename").asText())))),
            teacher.token).path("id").asLong()
        signIn(student)
        val detail = openPost(id, "The article")
        // A link opens in a web page.
        click(detail.window.decorView, "The article")
        val page = nextActivity()
        // The web screen must load the link's own URL.
        waitFor("the page") { shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl == "https://www.example.org/articles/1" }
        // A file is downloaded from where it was uploaded, then opened.
        shadowOf(detail.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(detail.window.decorView, "syllabus.pdf")
        // The file counts as opened once an activity for its PDF type is started.
        waitFor("the file opened") { shadowOf(detail.application).nextStartedActivity?.type == "application/pdf" }
        // The app's external downloads folder, or its private files folder when there is no
        // external one.
        val folder = detail.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) ?: detail.filesDir
        // The saved file must hold exactly the bytes that were uploaded.
        assertEquals("The syllabus", File(folder, "syllabus.pdf").readText())
    }

    /**
     * Which pages a web screen opened from a post get the app's script bridge.
     * shouldOverrideUrlLoading is called directly on the screen's client, so each step checks the
     * bridge after one link.
     */
    @Test
    fun job41_otherSitesPageGetsNoJsBridge() {
        classWithStudent()
        val id = call("POST", "/messages", mapOf("message_type" to "note", "text" to "Reading list", "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))),
            "attachments" to mapOf("links" to listOf(mapOf("title" to "The article", "link_url" to "https://www.example.org/articles/1")))),
            teacher.token).path("id").asLong()
        signIn(student)
        val detail = openPost(id, "The article")
        click(detail.window.decorView, "The article")
        val web = nextActivity().findViewById<android.webkit.WebView>(R.id.webView)
        waitFor("the page") { shadowOf(web).lastLoadedUrl == "https://www.example.org/articles/1" }
        // Another site's page gets no bridge into the app; a link on to the app's own help page gets it, and one off it drops it.
        assertNull(shadowOf(web).getJavascriptInterface("NativeInterface"))
        web.webViewClient.shouldOverrideUrlLoading(web, AppSettings.current.helpCenterPath)
        // Following a link to the help page adds the bridge.
        assertNotNull(shadowOf(web).getJavascriptInterface("NativeInterface"))
        web.webViewClient.shouldOverrideUrlLoading(web, "https://www.example.org/articles/2")
        // Following a link from there to another site removes it again.
        assertNull(shadowOf(web).getJavascriptInterface("NativeInterface"))
    }

    /**
     * A school announcement, opened by a teacher of that school, takes a reply, a thread and a
     * like, and a teacher outside the school is refused. The teacher and the announcement get the
     * same school_id, which is what ties them.
     */
    @Test
    fun job42_schoolAnnouncement() {
        // Locals that hide the class fields; this test makes no class.
        val teacher = makeUser("teacher")
        val admin = makeUser("teacher")
        server.store.user(teacher.id).put("school_id", 77)
        val id = server.store.insert("announcements", Json.obj("school_id" to 77, "text" to "School closes early on Friday",
            "creator_id" to admin.id, "post_as" to "school", "created_at" to Json.time())).path("id").asLong()
        signIn(teacher)
        val detail = start(AnnouncementDetailActivity.createIntent(id))
        waitShown(detail, "School closes early on Friday")
        detail.findViewById<EditText>(R.id.editTextComment).setText("Thanks for letting us know")
        detail.findViewById<View>(R.id.textViewPost).performClick()
        // Replies to announcements go to their own table, separate from post replies.
        waitFor("the reply") { server.store.table("announcement_replies").size == 1 }
        // The like below is pressed on the announcement screen, still at hand after the thread
        // opens.
        openThread(detail, "Thanks for letting us know", teacher)
        shown(detail.window.decorView, R.id.buttonLike)!!.performClick()
        waitFor("the like") { server.store.table("announcement_reactions").size == 1 }
        // Someone of another school can't open it.
        signIn(makeUser("teacher"))
        val other = start(AnnouncementDetailActivity.createIntent(id))
        // Either the state view or the network-error view counts as a refusal.
        waitFor("the refusal") { shown(other.window.decorView, R.id.stateViewContainer) != null || shown(other.window.decorView, R.id.networkError) != null }
    }

    /**
     * A comment's thread pages its answers: eleven are posted, one more than the first page holds.
     */
    @Test
    fun job42_olderRepliesToAnnouncementComment() {
        val teacher = makeUser("teacher")
        server.store.user(teacher.id).put("school_id", 77)
        val id = server.store.insert("announcements", Json.obj("school_id" to 77, "text" to "School closes early on Friday",
            "creator_id" to makeUser("teacher").id, "post_as" to "school", "created_at" to Json.time())).path("id").asLong()
        val comment = call("POST", "/announcement_replies", mapOf("announcement_id" to id, "text" to "Which buses run?"), teacher.token).path("id").asLong()
        (1..11).forEach { call("POST", "/announcement_replies", mapOf("parent_reply_id" to comment, "text" to "Answer $it"), teacher.token) }
        signIn(teacher)
        val detail = start(AnnouncementDetailActivity.createIntent(id))
        waitShown(detail, "Which buses run?")
        // The last row that shows the comment's text, then its comment button, as openThread does.
        all(detail.window.decorView) { it.id == R.id.rootView && find(it, "Which buses run?") != null }.last().findViewById<View>(R.id.buttonComment).performClick()
        val thread = nextActivity()
        // The first page holds ten answers, at the bottom; the eleventh comes with the older ones, above them.
        waitShown(thread, "Answer 10")
        // Scrolls to the top, where the older-replies button sits above the first page.
        thread.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        waitFor("the older replies' button") { shown(thread.window.decorView, R.id.textViewViewPrevious) != null }
        shown(thread.window.decorView, R.id.textViewViewPrevious)!!.performClick()
        waitShown(thread, "Answer 11")
    }

    /**
     * A teacher saves a school announcement to the library, then hides it on the home stream.
     */
    @Test
    fun job42_hideAndSaveAnnouncement() {
        classWithStudent()
        post(teacher, "Welcome to class")
        // A verified teacher of a school in an institution account that has announcements.
        server.store.user(teacher.id).put("school_id", 77).put("join_school_request_status", "verified")
            .set<JsonNode>("enterprise_account", Json.obj("id" to 7, "name" to "North District"))
        // Turns on the announcement feature for the teacher's institution account.
        server.store.user(teacher.id).set<JsonNode>("enterprise_features", Json.obj("announcement" to true))
        val id = server.store.insert("announcements", Json.obj("school_id" to 77, "text" to "Library closed today",
            "creator_id" to makeUser("teacher").id, "post_as" to "school", "created_at" to Json.time())).path("id").asLong()
        signIn(teacher)
        SharedPref.set(SharedPrefKey.USER_INTERESTS_SET, true)
        val detail = start(AnnouncementDetailActivity.createIntent(id))
        waitShown(detail, "Library closed today")
        menu(detail)
        choose(detail, detail.getString(R.string.announce_add_to_library))
        // Matches the announcement's path anywhere in the saved item's JSON.
        waitFor("the announcement in the library") { server.store.table("library_items").values.any { it.toString().contains("/announcement/$id") } }
        // The home stream shows it above the posts, until it is hidden there.
        val home = start(NavigationTabActivity.createIntent())
        waitShown(home, "Welcome to class")
        // The home shows the announcement's own menu icon once the announcement is above the
        // posts.
        waitFor("the announcement") { shown(home.window.decorView, R.id.ivAnnounceMenu) != null }
        shown(home.window.decorView, R.id.ivAnnounceMenu)!!.performClick()
        choose(home, home.getString(R.string.hide))
        // Hiding puts the teacher's id in the announcement's hidden_by list on the server.
        waitFor("the announcement hidden") { server.store.table("announcements")[id]!!.path("hidden_by").any { it.asLong() == teacher.id } }
        waitFor("gone from the stream") { !shows(home, "Library closed today") }
    }

    /**
     * A note with a link attached through its form and a sketch saved from the sketch pad.
     */
    @Test
    fun job43_attachLinkAndSketch() {
        classWithStudent()
        val composer = composer(teacher)
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Today's material")
        composer.findViewById<View>(R.id.buttonAddNonMediaAttachment).performClick()
        choose(composer, composer.getString(R.string.link))
        forResult(composer) { form ->
            form.findViewById<EditText>(R.id.editTextUrl).setText("https://www.example.org/worksheet")
            form.findViewById<EditText>(R.id.editTextTitle).setText("Worksheet")
            // Adding ends the form, and forResult passes its result back to the composer.
            shadowOf(form).clickMenuItem(R.id.mnuAdd)
        }
        // The link's title shows in the composer once it is attached.
        waitShown(composer, "Worksheet")
        composer.findViewById<View>(R.id.buttonAddSketch).performClick()
        // The sketch is saved as soon as the pad opens, with nothing drawn.
        forResult(composer) { pad -> shadowOf(pad).clickMenuItem(R.id.actionSave) }
        // Sending waits for the sketch's upload, so it goes out with the note.
        waitFor("the sketch uploaded") { server.store.table("uploads").values.any { it.has("bytes") } }
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { messages().size == 1 }
        val attachments = messages().first().path("attachments")
        assertEquals("https://www.example.org/worksheet", attachments.path("links")[0].path("link_url").asText())
        assert(attachments.path("files")[0].path("file_name").asText().endsWith(".png"))
    }

    /**
     * A photo taken with the camera, then cropped, is attached and uploaded. Permissions and the
     * camera feature are set up first, so the gallery offers the camera.
     */
    @Test
    fun job43_takePhotoAndCrop() {
        classWithStudent()
        val composer = composer(teacher)
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Our experiment")
        shadowOf(composer.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        shadowOf(composer.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        composer.findViewById<View>(R.id.buttonAddMediaAttachment).performClick()
        // The media gallery offers the camera.
        val gallery = { (composer as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.firstNotNullOfOrNull {
            (it as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView?.findViewById<View>(R.id.imageViewTakePhoto) } }
        waitFor("the media gallery") { gallery() != null }
        gallery()!!.performClick()
        choose(composer, composer.getString(R.string.image))
        // The camera writes its photo where it is asked to.
        val camera = shadowOf(composer).nextStartedActivityForResult
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a 40 by 30 PNG to the URI the camera was asked to write to.
        composer.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // RESULT_OK with no data: the photo is found at the output URI rather than in the result.
        shadowOf(composer).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // Accepting the crop ends the crop screen, whose result goes back to the composer.
        forResult(composer) { crop -> crop.findViewById<View>(R.id.buttonUse).performClick() }
        waitFor("the photo uploaded") { server.store.table("uploads").values.any { it.has("bytes") } }
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { messages().size == 1 }
        // The cropped photo replaces the camera's, and is what was uploaded, byte for byte.
        val file = messages().first().path("attachments").path("files")[0]
        // The upload is named as a JPEG, even though a PNG was written.
        assertTrue(file.path("file_name").asText().endsWith(".jpg"))
        // The upload whose key ends with the attachment's stored name.
        val photo = server.store.table("uploads").values.single { it.path("key").asText().endsWith(file.path("s3_name").asText()) }.path("bytes").binaryValue()
        val cropped = composer.contentResolver.openInputStream(output)!!.use { it.readBytes() }
        assertTrue(cropped.isNotEmpty())
        // After cropping, the bytes at the output URI must equal the uploaded bytes exactly.
        assertArrayEquals(cropped, photo)
    }

    /**
     * The class's owner attaches a GIF from the picker to a post. gifFor runs before the composer
     * opens, so the A/B group is fetched first.
     */
    @Test
    fun job43_attachGif() {
        classWithStudent()
        val gif = gifFor(teacher)
        val composer = composer(teacher)
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Well done")
        // The class's owner may attach GIFs to its posts.
        waitFor("the GIF button") { composer.findViewById<View>(R.id.buttonAddGif).isShown }
        composer.findViewById<View>(R.id.buttonAddGif).performClick()
        pickGif(composer)
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { messages().size == 1 }
        assertEquals(gif, messages().first().path("attachments").path("multimedia_items")[0].path("id").asLong())
    }

    /**
     * A meeting recording in the teacher's library is shared to the class. The composer is started
     * with its recipients and attachment already set, as the library would hand them over.
     */
    @Test
    fun job44_shareZoomRecording() {
        classWithStudent()
        signIn(teacher)
        // A cloud recording of the teacher's meeting, which the meeting service puts in their library.
        val saved = server.store.insert("library_items", Json.obj("type" to "zoom_recording", "name" to "Monday's lesson", "owner_id" to teacher.id,
            "owner_type" to "user", "creator_id" to teacher.id, "parent_id" to 0, "permission" to "private",
            "item" to Json.obj("id" to 77, "title" to "Monday's lesson", "duration" to "45:00", "play_url" to server.url + "/recordings/77")))
        // The item is read back through the API and parsed into the app's library model, so the
        // composer gets the shape the app uses.
        val item = JsonUtil.fromJson(call("GET", "/library_items/${saved.path("id").asLong()}", token = teacher.token).toString(), EdmodoLibraryItem::class.java)!!
        // The class is parsed the same way, into the app's group model.
        val cls = JsonUtil.fromJson(call("GET", "/groups/${groupId()}", token = teacher.token).toString(), Group::class.java)!!
        val composer = start(ComposerActivity.createIntent(ComposerData(recipients = listOf(cls), attachments = listOf(item))))
        waitFor("the composer") { composer.findViewById<EditText>(R.id.editTextMessageBody) != null }
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Watch what you missed")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the shared recording") { messages().size == 1 }
        // The post carries the library item by its id, with the class as its only recipient.
        assertEquals(saved.path("id").asLong(), messages().first().path("attachments").path("library_items")[0].path("id").asLong())
        assertEquals(listOf(groupId()), messages().first().path("recipients").path("groups").map { it.asLong() })
    }

    /**
     * Opening an authorized app makes a one-time token for the teacher and loads the app's page
     * with that token and a return address.
     */
    @Test
    fun job45_openAuthorizedApp() {
        val teacher = signIn("teacher")
        server.store.insert("authorized_applications", Json.obj("user_id" to teacher.id, "name" to "Quiz Maker",
            "authorize_url" to server.url + "/apps/quiz-maker", "mobile_compatible" to "both"))
        val apps = start(AuthorizedAppsActivity.createIntent())
        waitShown(apps, "Quiz Maker")
        click(apps.window.decorView, "Quiz Maker")
        val page = nextActivity()
        // Exactly one token must exist, made by the click.
        val token = server.store.table("one_time_tokens").values.single()
        assertEquals(teacher.id, token.path("user_id").asLong())
        val url = Uri.parse(shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        // The loaded URL carries the token from the store as one_time_token.
        assertEquals(token.path("token").asText(), url.getQueryParameter("one_time_token"))
        // Only the part before any query string must equal the app's authorize URL.
        assertEquals(server.url + "/apps/quiz-maker", url.getQueryParameter("return_to")!!.substringBefore('?'))
    }
}
