/*
 * Starts screens from the older library and the parents app using the intent their own
 * createIntent or startForResult builds, then checks what they show, load or return. Each test
 * seeds the JobTest server through call or its store, signs in, starts the screen and polls with
 * waitFor or waitShown. Web and video screens are checked through Robolectric shadows: the
 * WebView's last loaded URL or the VideoView's path. Pickers and the sketchpad are checked through
 * their result code and result intent. A fixed ANDROID_ID is written before every test, because
 * these screens' requests send it.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.provider.Settings
import android.webkit.WebView
import android.widget.VideoView
import com.edmodo.androidlibrary.AttachmentViewerActivity
import com.edmodo.androidlibrary.DateTimePickerActivity
import com.edmodo.androidlibrary.EdmodoWebViewActivity
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.SketchpadActivity
import com.edmodo.androidlibrary.VideoPlayerActivity
import com.edmodo.androidlibrary.chat.ChatMembersActivity
import com.edmodo.androidlibrary.datastructure.File
import com.edmodo.androidlibrary.datastructure.recipients.BaseRecipient
import com.edmodo.androidlibrary.recipients.AllRecipientsListActivity
import com.edmodo.androidlibrary.recipients.SelectRecipientsActivity
import com.edmodo.androidlibrary.recipients.ShareType
import com.edmodo.androidlibrary.datastructure.quizzes.Quiz as OldQuiz
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent as OldQuizContent
import com.edmodo.androidlibrary.datastructure.quizzes.QuizSubmission as OldQuizSubmission
import com.edmodo.androidlibrary.datastructure.recipients.User as OldUser
import com.edmodo.apiserver.Quizzes
import com.edmodo.app.JobTest
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.parents.AddChildActivity
import com.edmodo.parents.AgreementActivity
import com.edmodo.parents.MessageDetailActivity as ParentsMessageDetailActivity
import com.edmodo.parents.profile.ProfileActivity as ParentsProfileActivity
import com.edmodo.parents.quizzes.QuizContentPreviewActivity
import com.fasterxml.jackson.databind.JsonNode
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The older generation's screens in the build (jobs 133, 136-140), each started from the intent its
 * createIntent builds, as Android would deliver it, against the stand-in.
 */
class LegacyScreensTest : JobTest() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A device always has its id; the older generation's requests send it. */
    @Before
    fun deviceId() {
        // @Before runs this before every test, so the secure setting is always present when a
        // screen reads it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }


    /**
     * Wraps waitFor so that a timeout fails with the texts the screen does show, instead of
     * waitFor's own failure.
     */
    private fun waitShown(activity: Activity, text: String) = runCatching { waitFor(text) { find(activity.window.decorView, text) != null } }
        .onFailure { throw AssertionError("\"$text\" not in ${texts(activity)}") }

    /**
     * Returns the URL the shadowed WebView last loaded, or null if it loaded none. The default id
     * suits most screens; EdmodoWebViewActivity's view uses R.id.webView.
     */
    private fun loaded(activity: Activity, id: Int = R.id.web_view) = shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl

    /** A student of [teacher]'s class, with a parent linked by the student's parent code. */
    private fun childWithParent(teacher: Account): Triple<JsonNode, Account, Account> {
        val student = makeUser("student")
        val group = makeClass(teacher, student)
        val parent = makeUser("parent")
        // Links the parent by posting the student's parent code, read straight from the store.
        call("POST", "/relationships", mapOf("parent_code" to server.store.user(student.id).path("parent_code").asText()), parent.token)
        return Triple(group, student, parent)
    }

    @Test
    fun job133_parentOpensChildsPost() {
        val teacher = makeUser("teacher")
        val (group, _, parent) = childWithParent(teacher)
        // A note with one link attachment, sent to the class; the parent's screen must show both
        // its text and the link title.
        val id = call("POST", "/messages", mapOf("message_type" to "note", "text" to "Trip on Friday",
            "attachments" to mapOf("links" to listOf(mapOf("title" to "Trip form", "link_url" to "https://forms.example/trip"))),
            "recipients" to mapOf("groups" to listOf(mapOf("id" to group.id())))), teacher.token).id()
        signIn(parent)
        // Opened by id, as a link or a push opens it: the child's post with its attachment.
        val detail = start(ParentsMessageDetailActivity.createIntent(app, id))
        waitShown(detail, "Trip on Friday")
        waitShown(detail, "Trip form")
    }

    @Test
    fun job136_reviewChildQuizAnswers() {
        val teacher = makeUser("teacher")
        val (group, student, parent) = childWithParent(teacher)
        // A one-question true/false quiz worth 2 points, whose first answer is the correct one.
        val content = Quizzes.putContent(server.store, teacher.id, "Fractions", 0, listOf(mapOf("type" to "true_false",
            "text" to "1/2 is more than 1/3", "points" to 2, "answers" to listOf(mapOf("text" to "True", "correct" to true), mapOf("text" to "False")))))
        val quizId = call("POST", "/quizzes", mapOf("quiz_content_id" to content.path("id").asLong(), "due_at" to "2031-05-06T12:00:00Z", "time_limit" to 600,
            "recipients" to mapOf("groups" to listOf(mapOf("id" to group.path("id").asLong())))), teacher.token).path("id").asLong()
        // The student starts a submission, answers with the first (correct) answer, then marks it
        // finished.
        val submissionId = call("POST", "/quiz_submissions", mapOf("quiz_id" to quizId), student.token).path("id").asLong()
        val question = content.path("questions")[0]
        call("POST", "/quiz_user_answers", mapOf("quiz_id" to quizId, "quiz_question_id" to question.path("id").asLong(),
            "answer_id" to question.path("answers")[0].path("id").asText()), student.token)
        call("PUT", "/quiz_submissions/$submissionId", mapOf("status" to "finished"), student.token)
        signIn(parent)
        // What the parents app's quiz detail hands on: the quiz, the child's submission and the child.
        val child = OldUser(student.id, 2, student.username, null, null, "Student", student.username, null, null)
        // Hand-built older-model quiz and submission, as the parents app's quiz detail would pass
        // them on; the ids must match the server's records.
        val quiz = OldQuiz(quizId, null, Date(), 0, false, true, true, true, false, 1, 4,
            OldQuizContent(content.path("id").asLong(), null, "Fractions", null, Date(), Date(), 0, 1, 2, 0, false, true, null, null), null)
        val submission = OldQuizSubmission(submissionId, quizId, 4, 2, 2, 1, 1, Date(), Date(), Date(), child)
        // The student's id is passed alongside the submission.
        val preview = start(QuizContentPreviewActivity.createIntent(app, quiz, submission, student.id))
        // The student chose the correct answer to a 2-point question, so the screen must read 2
        // out of 2.
        waitShown(preview, preview.getString(R.string.points_x_out_of_y, "2", "2"))
        waitShown(preview, "1/2 is more than 1/3")
        assertTrue("Fractions" in texts(preview))
    }

    @Test
    fun job137_teacherProfileAndScheduleRequest() {
        val teacher = makeUser("teacher")
        val parent = childWithParent(teacher).third
        signIn(parent)
        // The profile of a teacher whose class has the parent's child.
        val profile = start(ParentsProfileActivity.createIntent(app, teacher.id))
        val request = profile.getString(R.string.request_schedule)
        waitShown(profile, request)
        click(profile.window.decorView, request)
        waitShown(profile, profile.getString(R.string.schedule_requested))
        // single() fails unless exactly one request was stored. That request must name the teacher
        // as profile and the parent as requester.
        val asked = server.store.table("profile_update_requests").values.single()
        assertEquals(listOf(teacher.id, parent.id), listOf(asked.path("profile_id").asLong(), asked.path("requester_id").asLong()))
        // Another parent, whose child is in none of the teacher's classes, may not view it.
        signIn("parent")
        val stranger = start(ParentsProfileActivity.createIntent(app, teacher.id))
        // Formats the message with an empty argument and trims it, then matches by suffix, so
        // whatever the screen fills in before that part is ignored.
        waitFor("the profile not viewable") { texts(stranger).any { it.endsWith(stranger.getString(R.string.profile_not_viewable, "").trim()) } }
    }

    /** The parent leaves the profile (home) before it has loaded; it loads in the background. */
    @Test
    fun job137_profileLoadsAfterLeaving() {
        val teacher = makeUser("teacher")
        signIn(childWithParent(teacher).third)
        // buildActivity gives step-by-step control over the lifecycle, which start does not.
        val screen = Robolectric.buildActivity(ParentsProfileActivity::class.java, ParentsProfileActivity.createIntent(app, teacher.id))
        try {
            // The server answers (it serves under the store's lock) only once the screen is stopped.
            val profile = synchronized(server.store) { screen.setup().pause().saveInstanceState(Bundle()).stop().get() }
            waitFor("the profile") { profile.supportFragmentManager.findFragmentById(R.id.profile_sections_container) != null }
        } finally { screen.close() }
    }

    @Test
    fun job138_addChildAndAgreement() {
        val parent = signIn("parent")
        // The agreement screen must load exactly the URL it was given.
        val terms = start(AgreementActivity.createIntent(app, server.url + "/terms", "Terms of service"))
        assertEquals(server.url + "/terms", loaded(terms))
        // Adding a child signs the web page in with a one-time token the server issued to the parent.
        AddChildActivity.startForResult(terms, 7)
        val add = nextActivity()
        // single() requires exactly one one-time token, and it must belong to this parent.
        val token = server.store.table("one_time_tokens").values.single()
        assertEquals(parent.id, token.path("user_id").asLong())
        // The add-child page is opened through the server's login path carrying that token, so it
        // opens already signed in.
        assertTrue(loaded(add)!!.startsWith(server.url + "/login?one_time_token=" + token.path("token").asText()))
        // The page leaves the parent pages once the child is added, which closes the screen.
        shadowOf(add.findViewById<WebView>(R.id.web_view)).webViewClient.onPageStarted(add.findViewById(R.id.web_view), server.url + "/home", null)
        // A page start outside the parent pages must finish the screen.
        assertTrue(add.isFinishing)
    }

    @Test
    fun job139_chatMembers() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        makeClass(teacher, student)
        // A direct-message room between the teacher and the student.
        val room = call("POST", "/chat_rooms", mapOf("member_ids" to listOf(student.id), "chat_room_type" to "direct_message"), teacher.token)
        signIn(teacher)
        val members = start(ChatMembersActivity.createIntent(app, room.path("id").asLong()))
        // Each member is listed as role plus username.
        waitShown(members, "Student ${student.username}")
        waitShown(members, "Teacher ${teacher.username}")
        // Each member is labelled with their role.
        waitShown(members, members.getString(R.string.student))
        waitShown(members, members.getString(R.string.teacher))
        // Tapping the student must launch ProfileActivity with the student's id under "user_id";
        // the default of 0 would fail the comparison.
        click(members.window.decorView, "Student ${student.username}")
        val profile = shadowOf(app).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(student.id, profile.getLongExtra("user_id", 0))
    }

    @Test
    fun job140_attachmentViewerAndPlayer() {
        val teacher = signIn("teacher")
        // Uploads bytes to the server and keeps the URL it returns for the file.
        val url = upload(teacher, "lesson.mp4", "video bytes".toByteArray()).path("file_url").asText()
        val file = File(1, "lesson.mp4", url, null)
        val viewer = start(AttachmentViewerActivity.createIntent(app, file))
        // The attachment viewer, the web view screen and the player must all point at that same
        // URL.
        assertEquals(url, loaded(viewer))
        val web = start(EdmodoWebViewActivity.createIntent(app, "Lesson", url, null))
        assertEquals(url, loaded(web, R.id.webView))
        val player = start(VideoPlayerActivity.createIntent(app, file, 0))
        assertEquals(url, shadowOf(player.findViewById<VideoView>(R.id.video_view)).videoPath)
        // Fetching the URL's path back through the server returns the uploaded bytes unchanged.
        assertEquals("video bytes", call("GET", url.removePrefix(server.url), token = teacher.token).asText())
    }

    @Test
    fun job140_dateTimePickerAndSketchpad() {
        signIn("teacher")
        // Starts from the epoch; the date dialog comes first, then the time dialog.
        val picker = start(DateTimePickerActivity.createIntent(app, Date(0)))
        waitFor("the date") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2031, 4, 6)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the time") { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the time dialog finishes the picker with its result.
        waitFor("the result") { picker.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Date.getYear counts from 1900, so the chosen year must read 131 here.
        assertEquals(2031 - 1900, (shadowOf(picker).resultIntent.getSerializableExtra("date") as Date).year)

        val pad = start(SketchpadActivity.createIntent(app, "note"))
        // Saving from the menu finishes the pad with RESULT_OK and a content URI in its result.
        shadowOf(pad).clickMenuItem(R.id.actionSave)
        assertTrue(pad.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pad).resultCode)
        // The URI must be readable through the content resolver and hold at least one byte.
        assertTrue(app.contentResolver.openInputStream(shadowOf(pad).resultIntent.data!!)!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun job140_recipientsPickerAndList() {
        val teacher = makeUser("teacher")
        makeClass(teacher, name = "Math")
        signIn(teacher)
        // Opens the class picker with nothing preselected.
        val picker = start(SelectRecipientsActivity.createIntent(app, ShareType.CLASS, arrayListOf(), false, true))
        waitShown(picker, "Math")
        click(picker.window.decorView, "Math")
        shadowOf(picker).clickMenuItem(R.id.action_continue)
        assertTrue(picker.isFinishing)
        // The result carries the chosen recipients under "recipients", here only the Math class.
        val chosen = shadowOf(picker).resultIntent.getParcelableArrayListExtra<BaseRecipient>("recipients")!!
        assertEquals(listOf("Math"), chosen.map { it.name })
        // Hands the chosen list straight back to the list screen, which must show the class.
        val list = start(AllRecipientsListActivity.createIntent(app, chosen, false))
        waitShown(list, "Math")
    }
}
