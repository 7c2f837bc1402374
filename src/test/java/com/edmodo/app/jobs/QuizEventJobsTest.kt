/*
 * Drives end-to-end Robolectric tests of quizzes, events with Zoom or Teams meetings, library
 * previews and agendas against the in-memory server that JobTest provides. Each test builds its
 * users and class through the server, signs one of them in, starts a screen and acts on it through
 * views, menus, dialogs and sheets. It then checks both what the screen shows and the rows the
 * server stored. The private helpers share the teacher, student and group fields, so
 * classWithStudent must run before any helper that reads them. Screen searches skip views that are
 * not shown and ignore zero-width spaces around a text.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.os.Environment
import android.widget.CompoundButton
import android.text.Spanned
import android.text.style.ClickableSpan
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.page.chat.ChatActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.library.LibraryActivity
import com.edmodo.app.page.todo.TimelineItemPreviewActivity
import com.edmodo.app.util.ABTestUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.CloudDrives
import com.edmodo.apiserver.Json
import com.edmodo.apiserver.Quizzes
import com.edmodo.app.JobTest
import com.edmodo.app.model.datastructure.quizzes.QuizContent
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.agenda.AgendaDetailActivity
import com.edmodo.app.page.todo.agenda.CreateAgendaActivity
import com.edmodo.app.page.todo.event.EventCreationActivity
import com.edmodo.app.page.todo.quiz.QuizActivity
import com.edmodo.app.page.todo.quiz.QuizComposerActivity
import com.edmodo.app.page.todo.quiz.QuizFragment
import com.edmodo.app.util.timer.TimerClock
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import us.zoom.sdk.ZoomSDK

/** Quizzes, events, meetings and agendas (jobs 77-86): a teacher's class with a student. */
class QuizEventJobsTest : JobTest() {

    /**
     * Set by classWithStudent; a test that reads these fields before it runs fails with
     * UninitializedPropertyAccessException, so job81_previewAssignmentTemplateFromLibrary sets
     * only the teacher itself.
     */
    private lateinit var teacher: Account
    private lateinit var student: Account
    /**
     * The class as the server answered it; later helpers read its id, code, title and hex_color,
     * and it is also parsed into a Group for the screens that take one.
     */
    private lateinit var group: JsonNode

    /**
     * Creates the two accounts before the class, because makeClass takes both of them.
     */
    private fun classWithStudent() {
        teacher = makeUser("teacher")
        student = makeUser("student")
        group = makeClass(teacher, student)
    }

    /**
     * Jackson's path never returns null, so a missing id reads as 0 rather than throwing.
     */
    private fun groupId() = group.path("id").asLong()

    /** The server's JSON read as the app reads it. */
    private fun <T : Any> parse(json: JsonNode, type: Class<T>): T = JsonUtil.fromJson(json.toString(), type)!!

    /**
     * Multiplying the Int by a Long keeps the sum in Long, so large day counts cannot overflow;
     * later(1) is 24 hours from now and later(-1) is 24 hours ago, which makes a due date already
     * past.
     */
    private fun later(days: Int) = Json.time(Date(System.currentTimeMillis() + days * 86_400_000L))

    /** A quiz of several kinds of question in the teacher's library (6 points). */
    private fun quizContent(): ObjectNode = Quizzes.putContent(server.store, teacher.id, "Fractions", 1800, listOf(
        mapOf("type" to "multi_choice", "text" to "Half of one?", "points" to 2, "answers" to listOf(mapOf("text" to "1/2", "correct" to true), mapOf("text" to "1/3"))),
        mapOf("type" to "true_false", "text" to "2/4 is 1/2", "points" to 1, "answers" to listOf(mapOf("text" to "true", "correct" to true), mapOf("text" to "false"))),
        mapOf("type" to "multiple_answer", "text" to "Below one?", "points" to 1, "answers" to listOf(mapOf("text" to "3/4", "correct" to true), mapOf("text" to "5/4"))),
        mapOf("type" to "short_answer", "text" to "What is a fraction?", "points" to 2, "answers" to listOf(mapOf("text" to "A part of a whole")))))

    /** The teacher assigns [content] to the class, through the server; answers the quiz's id. */
    private fun assign(content: JsonNode): Long = call("POST", "/quizzes", mapOf("quiz_content_id" to content.id(), "due_at" to later(1),
        "time_limit" to 1800, "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))), "lock_after_due" to false,
        "save_to_gradebook" to true, "random_order" to false, "show_results" to true, "show_score" to true), teacher.token).id()

    private fun findIgnoringZeroWidth(root: View, text: String): View? = when {
        !root.isShown -> null
        root is TextView && root.text?.toString()?.trim('\u200b') == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findIgnoringZeroWidth(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Collects the shown views of the type in pre-order, parent before children; a hidden group's
     * children are still visited but fail isShown, so the result matches what is on screen.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> = listOfNotNull(root.takeIf { it.isShown && type.isInstance(it) }?.let(type::cast)) +
        ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /** Clicks the clickable holder of [text] on [activity] or a dialog over it. */
    private fun clickIgnoringZeroWidth(activity: Activity, text: String) {
        // Rebuilt on every call because dialogs can appear or close while waitFor polls; the
        // activity's own window comes first, so a match there wins over one in a dialog.
        fun roots() = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        // The failure message lists every text currently on screen, to show what was there
        // instead.
        waitFor("\"$text\" in ${roots().flatMap { texts(it) }}") { roots().any { findIgnoringZeroWidth(it, text) != null } }
        var view = roots().firstNotNullOf { findIgnoringZeroWidth(it, text) }
        // Text usually sits inside a clickable row or button, so the loop climbs parents until it
        // reaches a clickable one and clicks that.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    private fun waitShown(activity: Activity, text: String) = waitFor("\"$text\" in ${texts(activity)}") { text in texts(activity) }

    /** Picks [option] on the option sheet over [activity]. */
    private fun chooseIgnoringZeroWidth(activity: Activity, option: String) {
        // Assigned inside the waitFor lambda so the sheet found by the last successful poll can be
        // used after the wait.
        var sheet: View? = null
        waitFor("a sheet with \"$option\"") {
            // When several sheets hold the option, the last one in the list is used.
            sheet = sheets((activity as FragmentActivity).supportFragmentManager).mapNotNull { it.dialog?.window?.decorView }.lastOrNull { findIgnoringZeroWidth(it, option) != null }
            sheet != null
        }
        var view = findIgnoringZeroWidth(sheet!!, option)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** Picks a date on the picker [activity] opened for a result ([days] from the one it shows), at the time it shows. */
    private fun pickDate(activity: Activity, days: Int = 0) = forResult(activity) {
        // The picker may open after the click returns, so this waits for a DatePickerDialog to be
        // the latest dialog.
        waitFor("the date picker") { ShadowDialog.getLatestDialog() is DatePickerDialog }
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Starts from the date the picker shows, not from today. Calendar.add rolls over months
        // and years, so a picker on January 31 with days = 1 gives February 1. DatePicker and
        // Calendar both count months from zero, so they can be passed through directly.
        val day = Calendar.getInstance().apply { set(date.datePicker.year, date.datePicker.month, date.datePicker.dayOfMonth); add(Calendar.DATE, days) }
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the date opens another dialog; the identity check waits until the latest
        // dialog is a different object, and that dialog is then confirmed with the time it shows.
        waitFor("the time picker") { ShadowDialog.getLatestDialog() !== date }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Only the most recent toast is compared, so a matching toast replaced by a newer one does not
     * count.
     */
    private fun toast(text: String) = waitFor("the toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /** The intent of the screen [activity] started for a result. */
    private fun requestedForResult(activity: Activity): Intent {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Robolectric removes each started-for-result entry as it is read, so the request is kept
        // in a variable rather than read a second time.
        waitFor("a screen for a result") { shadowOf(activity).nextStartedActivityForResult?.also { request = it } != null }
        return request!!.intent
    }

    /** The student opens a quiz assigned to the class and taps to take it; answers the quiz's detail screen. */
    private fun tapTakeQuiz(): Activity {
        classWithStudent()
        val quizId = assign(quizContent())
        signIn(student)
        val detail = start(TimelineItemDetailActivity.createIntent("quiz:$quizId"))
        waitShown(detail, detail.getString(R.string.take_quiz))
        detail.findViewById<View>(R.id.textViewQuizCta).performClick()
        return detail
    }

    /** The shown view [id] under [activity] of [type] (a page of a pager may hold one too). */
    private fun <T : View> shown(activity: Activity, id: Int, type: Class<T>): T {
        // Filters by id over shown views only, because findViewById could return a same-id view on
        // a page of the pager that is not on screen.
        waitFor("the view $id") { all(activity.window.decorView, type).any { it.id == id } }
        return all(activity.window.decorView, type).first { it.id == id }
    }

    /**
     * The student starts the quiz, answers its first two questions (2 of 6 points) and, given
     * [shortAnswer], the short answer that awaits the teacher; through the server.
     */
    private fun answerAndHandIn(quizId: Long, content: JsonNode, shortAnswer: String? = null) {
        // These questions come from the stored content, which carries question_type and answer ids
        // rather than the keys used to create it.
        val questions = content.path("questions")
        val submission = call("POST", "/quiz_submissions", mapOf("quiz_id" to quizId, "status" to "running"), student.token)
        // The pairs are (question, answer) indexes. The first answer of question 0, "1/2", is
        // correct for 2 points, and the second answer of question 1, "false", is wrong, so the
        // score is 2 of 6, as job79 expects.
        listOf(0 to 0, 1 to 1).forEach { (question, answer) ->
            call("POST", "/quiz_user_answers", mapOf("quiz_id" to quizId, "quiz_question_id" to questions[question].id(),
                "question_type" to questions[question].path("question_type").asText(), "answer_id" to questions[question].path("answers")[answer].path("id").asText()), student.token)
        }
        // When the short answer is sent, question 3 still needs the teacher's grade, which job80
        // reads as "(not fully graded)".
        shortAnswer?.let { call("POST", "/quiz_user_answers", mapOf("quiz_id" to quizId, "quiz_question_id" to questions[3].id(), "text" to it), student.token) }
        // The submission is opened as running and only then marked finished, after all the answers
        // are in.
        call("PUT", "/quiz_submissions/${submission.id()}", mapOf("status" to "finished"), student.token)
    }

    /** Posts an event to the class as the teacher, through the server; [meeting] is "zoom" or "teams" (or none). */
    private fun event(title: String, meeting: String? = null, recurring: Map<String, Any>? = null): Long = call("POST", "/events", mapOf("title" to title, "description" to "Meet at the gate",
        "start_date" to later(2), "end_date" to Json.time(Date(System.currentTimeMillis() + 2 * 86_400_000L + 3_600_000L)),
        "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))), "includes_lecture" to (meeting != null), "zoom_type" to meeting,
        "meeting_settings" to mapOf("require_password" to true), "recurring_settings" to recurring), teacher.token).id()

    /** The points line of the quiz overview on [activity]. */
    private fun points(activity: Activity, text: String) =
        waitFor("the points \"$text\"") { activity.findViewById<TextView>(R.id.tvPoints)?.text?.toString() == text }

    /**
     * Returns only after the title is on screen, so callers can act on the loaded event.
     */
    private fun openEvent(id: Long, title: String): Activity = start(TimelineItemDetailActivity.createIntent("event:$id")).also { waitShown(it, title) }

    /**
     * The A/B row is inserted before SplashActivity starts, so the launch sees the enabled group;
     * the wait then holds until the app's own flag reports it.
     */
    private fun enable(test: String, enabled: () -> Boolean) {
        server.store.insert("ab_tests", Json.obj("name" to test, "group" to "enabled"))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the A/B test groups") { enabled() }
    }

    @Test
    fun job77_createQuiz() {
        classWithStudent()
        signIn(teacher)
        // The composer gets the content as the app parses the server's GET answer, not the stored
        // node that quizContent returned.
        val content = parse(call("GET", "/quiz_contents/${quizContent().id()}", token = teacher.token), QuizContent::class.java)
        val composer = start(QuizComposerActivity.createIntent(content, parse(group, Group::class.java)))
        waitShown(composer, "Fractions")
        // Four questions, one for each entry in quizContent.
        assertEquals("4", composer.findViewById<TextView>(R.id.textViewNumOfQuestions).text.toString())
        // The composer's own check: a quiz needs a due date.
        shadowOf(composer).clickMenuItem(R.id.mnuCreateItem)
        toast(composer.getString(R.string.no_due_date_message))
        // The due date is set to one day after the date the picker shows.
        composer.findViewById<View>(R.id.linearLayoutDueDate).performClick()
        pickDate(composer, 1)
        shadowOf(composer).clickMenuItem(R.id.mnuCreateItem)
        // Exactly one quiz row shows that the first create, which failed the due-date check,
        // stored nothing.
        waitFor("the quiz") { server.store.table("quizzes").size == 1 }
        val quiz = server.store.table("quizzes").values.single()
        assertEquals(1800L, quiz.path("time_limit").asLong())
        assertEquals(groupId(), quiz.path("recipients").path("groups")[0].asLong())
        // Reading the quiz with the student's token shows that the class recipient can see all
        // four questions.
        assertEquals(4, call("GET", "/quizzes/${quiz.id()}", token = student.token).path("quiz_content").path("questions").size())
    }

    @Test
    fun job78_takeQuiz() {
        // Starts the quiz screen from the intent that the detail screen requested for a result.
        val quiz = start(requestedForResult(tapTakeQuiz()))
        waitShown(quiz, "Half of one?")
        clickIgnoringZeroWidth(quiz, "1/2")
        quiz.findViewById<View>(R.id.imageviewForward).performClick()
        // The true/false buttons may also exist on other pages of the pager, so the shown one is
        // looked up.
        shown(quiz, R.id.radiobuttonTrue, View::class.java).performClick()
        quiz.findViewById<View>(R.id.imageviewForward).performClick()
        clickIgnoringZeroWidth(quiz, "3/4")
        quiz.findViewById<View>(R.id.imageviewForward).performClick()
        shown(quiz, R.id.edittextShortAnswer, EditText::class.java).setText("A part of a whole")
        // Opens the collapsed submit bar first, then submits, then confirms with the dialog's
        // positive button.
        quiz.findViewById<View>(R.id.textviewCollapsedSubmit).performClick()
        quiz.findViewById<View>(R.id.tvSubmit).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Waits on any status other than running, because the final status depends on whether
        // grading is still pending.
        waitFor("the hand-in") { server.store.table("quiz_submissions").values.single().path("status").asText() != "running" }
        val submission = server.store.table("quiz_submissions").values.single()
        // Scored from the answers: 2 + 1 + 1 points, the short answer awaits the teacher.
        assertEquals(4.0, submission.path("score").asDouble(), 0.0)
        assertEquals("not_graded", submission.path("status").asText())
        waitFor("the quiz to close") { quiz.isFinishing }
    }

    @Test
    fun job78_countdownEndsWithQuizMadeAgain() {
        // Built through an ActivityController so the test can drive recreate and the later
        // lifecycle steps.
        val quiz = Robolectric.buildActivity(QuizActivity::class.java, requestedForResult(tapTakeQuiz())).setup()
        waitShown(quiz.get(), "Half of one?")
        // The device turns: the quiz made again takes the countdown over, then the student leaves it.
        quiz.recreate()
        // The question list restores at once; the answers show once the quiz is loaded again.
        waitFor("the answers") { findIgnoringZeroWidth(quiz.get().window.decorView, "1/2") != null }
        val fragment = quiz.get().supportFragmentManager.fragments.filterIsInstance<QuizFragment>().single()
        // Saves the fragment's state into a fresh Bundle to read the countdown's task id; after
        // pause, stop and destroy, TimerClock must no longer hold that task attached.
        val taskId = TimerClock.restore(Bundle().also(fragment::onSaveInstanceState))!!.taskId
        quiz.pause().stop().destroy()
        assertFalse(TimerClock.hasAttach(taskId))
    }

    @Test
    fun lockedQuizPastDueCannotBeStarted() {
        classWithStudent()
        val content = quizContent()
        // Due a day ago with lock_after_due true, which is the case the detail screen must refuse.
        val quizId = call("POST", "/quizzes", mapOf("quiz_content_id" to content.id(), "due_at" to later(-1), "time_limit" to 600,
            "recipients" to mapOf("groups" to listOf(mapOf("id" to groupId()))), "lock_after_due" to true), teacher.token).id()
        signIn(student)
        val detail = start(TimelineItemDetailActivity.createIntent("quiz:$quizId"))
        waitShown(detail, detail.getString(R.string.take_quiz))
        detail.findViewById<View>(R.id.textViewQuizCta).performClick()
        // Passes only when the latest dialog is showing and holds the past-due text.
        waitFor("the past-due notice") { ShadowDialog.getLatestDialog()?.let { it.isShowing && findIgnoringZeroWidth(it.window!!.decorView, detail.getString(R.string.quiz_is_past_due)) != null } == true }
        // No submission row means the refusal happened before any quiz was started.
        assertTrue(server.store.table("quiz_submissions").isEmpty())
    }

    @Test
    fun job79_viewQuizResults() {
        classWithStudent()
        val content = quizContent()
        val quizId = assign(content)
        // The quiz is handed in before the student opens it, so the call to action reads view
        // results instead of take quiz.
        answerAndHandIn(quizId, content)
        signIn(student)
        val detail = start(TimelineItemDetailActivity.createIntent("quiz:$quizId"))
        waitShown(detail, detail.getString(R.string.view_results))
        detail.findViewById<View>(R.id.textViewQuizCta).performClick()
        val results = nextActivity()
        points(results, "2 / 6 points")
    }

    @Test
    fun job80_71_quizSubmissionsPdfAndGradedAnswer() {
        classWithStudent()
        val content = quizContent()
        val quizId = assign(content)
        answerAndHandIn(quizId, content, "A part of a whole")
        signIn(teacher)
        // Enabled before the quiz page opens, so the results screen can offer the download menu
        // item.
        enable("print-quiz-submissions") { ABTestUtils.isPrintQuizSubmissionsEnable() }
        val page = start(TimelineItemDetailActivity.createIntent("quiz:$quizId"))
        waitShown(page, page.getString(R.string.view_results))
        page.findViewById<View>(R.id.textViewQuizCta).performClick()
        val submissions = nextActivity()
        // The submissions screen lists classes first; after tapping the class, the row holding the
        // student's last name is opened.
        clickIgnoringZeroWidth(submissions, group.path("title").asText())
        val name = student.user.path("last_name").asText()
        waitFor("the student's submission") { texts(submissions).any { name in it } }
        clickIgnoringZeroWidth(submissions, texts(submissions).first { name in it })
        val results = nextActivity()
        // 2 of 6 points with the short answer still pending, so the line is marked not fully
        // graded.
        points(results, "2 / 6 points (not fully graded)")
        shadowOf(results).clickMenuItem(R.id.menuDownload)
        // Waits for a non-empty .pdf in the app's external downloads folder.
        waitFor("the PDF") { results.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles()?.any { it.name.endsWith(".pdf") && it.length() > 0 } == true }
        val file = results.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles()!!.first { it.name.endsWith(".pdf") }
        // ISO-8859-1 maps every byte to one character, so reading the binary file never fails. In
        // a PDF string literal, parentheses are escaped with backslashes, which is why "(correct)"
        // is searched as "\(correct\)".
        val text = String(file.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF") && "Half of one?: 1/2 \\(correct\\)" in text)
        // Job 71: the teacher grades the short answer (1.5 of its 2 points), and the quiz's score and state follow.
        repeat(3) { results.findViewById<View>(R.id.imageviewForward).performClick() }
        val link = all(results.window.decorView) { it is TextView && it.text.startsWith(results.getString(R.string.add_grade)) }.single() as TextView
        (link.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.single().onClick(link)
        forResult(results) { grade ->
            grade.findViewById<EditText>(R.id.editTextGrade).setText("1.5")
            shadowOf(grade).clickMenuItem(R.id.mnuSaveGrading)
        }
        val submission = server.store.table("quiz_submissions").values.single()
        // The 2 points already earned plus the 1.5 given makes 3.5, and with nothing pending the
        // status becomes graded.
        assertEquals(listOf("graded", 3.5), listOf(submission.path("status").asText(), submission.path("score").asDouble()))
        waitFor("the grade shown") { texts(results).any { it.startsWith("1.5 out of 2") } }
    }

    @Test
    fun job81_previewQuizFromLibrary() {
        classWithStudent()
        signIn(teacher)
        quizContent()
        // Takes the first quiz_content item on page 1 of the teacher's library, which is the quiz
        // that quizContent just stored.
        val item = call("GET", "/library_items?page=1", token = teacher.token).first { it.path("type").asText() == "quiz_content" }
        val preview = start(TimelineItemPreviewActivity.createIntent(parse(item, EdmodoLibraryItem::class.java)))
        waitShown(preview, "Half of one?")
        // The preview shows the full 6 points, not a score.
        points(preview, "6 points")
    }

    @Test
    fun job81_previewAssignmentTemplateFromLibrary() {
        // Only a teacher is needed, since a library item is not sent to a class.
        teacher = makeUser("teacher")
        signIn(teacher)
        call("POST", "/library_items", mapOf("type" to "assignment", "item" to mapOf("title" to "Fraction poster", "description" to "Draw a fraction wall",
            "attachments" to mapOf("links" to listOf(mapOf("title" to "Wall chart", "link_url" to "https://example.org/wall"))))), teacher.token)
        val library = start(LibraryActivity.createIntent())
        click(library, "Fraction poster")
        val preview = nextActivity()
        // Title, description and the link's title must all show on the preview.
        listOf("Fraction poster", "Draw a fraction wall", "Wall chart").forEach { waitShown(preview, it) }
        shadowOf(preview).clickMenuItem(R.id.menuDeleteItem)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the delete") { server.store.table("library_items").isEmpty() }
    }

    @Test
    fun job82_createRecurringZoomEvent() {
        classWithStudent()
        signIn(teacher)
        // Opens the Zoom variant of the event form for the teacher's class.
        val create = start(EventCreationActivity.createZoomEventIntent(listOf(parse(group, Group::class.java)), EventCreationActivity.FROM_GROUP_PAGE))
        create.findViewById<EditText>(R.id.etEventName).setText("Fractions live")
        // The form's own check: an event needs a description.
        shadowOf(create).clickMenuItem(R.id.itemCreate)
        toast(create.getString(R.string.description_empty))
        create.findViewById<EditText>(R.id.description).setText("Bring your notes")
        create.findViewById<View>(R.id.recurringEventTitle).performClick()
        // The repetition screen runs for a result: repeating is switched on, the end date is set
        // 14 days after the date shown, and it is saved.
        forResult(create) { repeat ->
            repeat.findViewById<CompoundButton>(R.id.scRepeat).isChecked = true
            repeat.findViewById<View>(R.id.llEndDate).performClick()
            pickDate(repeat, 14)
            shadowOf(repeat).clickMenuItem(R.id.mnuCreateItem)
        }
        // Opened again, the repetition keeps its end date and saves as it is.
        create.findViewById<View>(R.id.recurringEventTitle).performClick()
        forResult(create) { repeat -> shadowOf(repeat).clickMenuItem(R.id.mnuCreateItem) }
        shadowOf(create).clickMenuItem(R.id.itemCreate)
        // The repetition stores several events; all must share the title, the Zoom lecture type
        // and one series_id.
        waitFor("the events") { server.store.table("events").size == 3 }
        val events = server.store.table("events").values
        assertTrue(events.all { it.path("title").asText() == "Fractions live" && it.path("lecture").path("type").asText() == "zoom" })
        assertEquals(1, events.map { it.path("series_id").asLong() }.distinct().size)
        // The form closes only after the save.
        waitFor("the screen to close") { create.isFinishing }
    }

    @Test
    fun job82_createTeamsEvent() {
        classWithStudent()
        signIn(teacher)
        // The teacher has linked a Microsoft account (its sign-in is not rebuilt).
        CloudDrives.signIn(server.store, teacher.id, "office")
        val create = start(EventCreationActivity.createTeamsEventIntent(listOf(parse(group, Group::class.java)), EventCreationActivity.FROM_GROUP_PAGE))
        create.findViewById<EditText>(R.id.etEventName).setText("Fractions on Teams")
        create.findViewById<EditText>(R.id.description).setText("Bring your notes")
        shadowOf(create).clickMenuItem(R.id.itemCreate)
        waitFor("the event") { server.store.table("events").size == 1 }
        val lecture = server.store.table("events").values.single().path("lecture")
        assertEquals("teams", lecture.path("type").asText())
        // The stored lecture carries a Teams join link of this form.
        assertTrue(lecture.path("join_web_url").asText().contains("/teams/l/meetup-join/"))
        waitFor("the screen to close") { create.isFinishing }
    }

    @Test
    fun job83_viewEditAndDeleteEvent() {
        classWithStudent()
        // A plain event with no meeting, so the detail page shows no join button.
        val id = event("Field trip")
        signIn(student)
        // The student opens it first, before the parent joins and does the same.
        openEvent(id, "Field trip")
        // A parent in the class messages the teacher from it.
        val parent = makeUser("parent")
        // The parent joins by the class's code, which makes the parent a member who can see the
        // event.
        call("POST", "/groups/join", mapOf("code" to group.path("code").asText()), parent.token)
        signIn(parent)
        val seen = openEvent(id, "Field trip")
        // The action can appear only after the event loads, so this waits until it is visible in
        // some toolbar.
        waitFor("the message-teacher action") { all(seen.window.decorView, Toolbar::class.java).any { it.menu.findItem(R.id.actionMessageTeacher)?.isVisible == true } }
        shadowOf(seen).clickMenuItem(R.id.actionMessageTeacher)
        assertEquals(ChatActivity::class.java.name, nextActivity().javaClass.name)
        // The chat room holds exactly the teacher and the parent.
        assertEquals(setOf(teacher.id, parent.id), server.store.table("chat_room_members").values.map { it.path("user_id").asLong() }.toSet())
        signIn(teacher)
        val detail = openEvent(id, "Field trip")
        shadowOf(detail).clickMenuItem(R.id.actionMoreInfo)
        // The option label is the edit string formatted with the word for event, as the sheet
        // builds it.
        chooseIgnoringZeroWidth(detail, detail.getString(R.string.edit_post_type, detail.getString(R.string.event)))
        forResult(detail) { edit ->
            edit.findViewById<EditText>(R.id.etEventName).setText("Museum trip")
            shadowOf(edit).clickMenuItem(R.id.itemSave)
        }
        // The detail page refreshes after the edit screen returns its result.
        waitShown(detail, "Museum trip")
        assertEquals("Museum trip", server.store.table("events").values.single().path("title").asText())
        shadowOf(detail).clickMenuItem(R.id.actionMoreInfo)
        chooseIgnoringZeroWidth(detail, detail.getString(R.string.delete_post_type, detail.getString(R.string.event)))
        // Deleting asks for confirmation, which the positive button gives.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the delete") { server.store.table("events").isEmpty() }
    }

    @Test
    fun job83_recurringDeleteChoiceSurvivesRotation() {
        classWithStudent()
        // Every weekday is switched on, so the series has an occurrence each day until its end
        // date.
        val everyDay = listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun").associateWith { true }
        // The series ends four days out; its occurrences are counted right after posting so the
        // check at the end can compare against them.
        val id = event("Choir", recurring = mapOf("recurring_end_date" to later(4), "days" to everyDay))
        val occurrences = server.store.table("events").size
        signIn(teacher)
        val detail = openEvent(id, "Choir")
        shadowOf(detail).clickMenuItem(R.id.actionMoreInfo)
        chooseIgnoringZeroWidth(detail, detail.getString(R.string.delete_post_type, detail.getString(R.string.event)))
        val title = detail.getString(R.string.delete_recurring_event)
        // Finds a dialog that is showing and holds the recurring-delete title; it is evaluated
        // again on each poll.
        val choice = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && title in texts(it.window!!.decorView) } }
        waitFor("the choice of occurrences") { choice() != null }
        // The device turns while the choice is open: the system makes the screen and its dialog again.
        detail.recreate()
        // The recreated screen replaces this one, so the old instance is destroyed and its choice
        // dialog is no longer showing.
        waitFor("the screen made again") { detail.isDestroyed && choice() == null }
        // The same number of occurrences means the rotation picked no choice and deleted nothing.
        assertEquals(occurrences, server.store.table("events").size)
    }

    @Test
    fun job84_joinAndStartZoomMeeting() {
        classWithStudent()
        val id = event("Zoom lesson", "zoom")
        val lecture = server.store.table("events").values.single().path("lecture")
        signIn(student)
        val joining = openEvent(id, "Zoom lesson")
        waitShown(joining, joining.getString(R.string.join_zoom_event))
        joining.findViewById<View>(R.id.btnJoinMeetingEvent).performClick()
        // The join flow shows a dialog before joining, answered here with its negative button.
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        // The student joins as a participant, so the join parameters must carry the lecture's
        // zoom_id.
        waitFor("the join") { ZoomSDK.getInstance().meetingService?.lastJoinParams?.meetingNo == lecture.path("zoom_id").asText() }
        val meetings = ZoomSDK.getInstance().meetingService
        // event() asks for a password, so the join must pass the one stored on the lecture.
        assertEquals(lecture.path("password").asText(), meetings.lastJoinParams.password)
        signIn(teacher)
        val host = openEvent(id, "Zoom lesson")
        waitShown(host, host.getString(R.string.join_zoom_event))
        host.findViewById<View>(R.id.btnJoinMeetingEvent).performClick()
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        // The teacher who owns the event starts the meeting instead of joining it, which needs a
        // non-empty access token.
        waitFor("the start") { meetings.lastStartParams?.meetingNo == lecture.path("zoom_id").asText() }
        assertTrue(meetings.lastStartParams.zoomAccessToken.isNotEmpty())
    }

    @Test
    fun job85_joinTeamsMeeting() {
        classWithStudent()
        val id = event("Teams lesson", "teams")
        val link = server.store.table("events").values.single().path("lecture").path("join_web_url").asText()
        signIn(student)
        val detail = openEvent(id, "Teams lesson")
        waitShown(detail, detail.getString(R.string.join_teams_event))
        detail.findViewById<View>(R.id.btnJoinMeetingEvent).performClick()
        var opened: Intent? = null
        waitFor("the meeting link") {
            // Reads started activities off the application until none is left and keeps the first
            // ACTION_VIEW; the others read along the way are used up.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.also { opened = it } != null
        }
        // The opened link must be the lecture's Teams join URL.
        assertEquals(link, opened!!.data.toString())
    }

    @Test
    fun job86_agendas() {
        classWithStudent()
        signIn(teacher)
        enable("agenda") { ABTestUtils.isAgendaEnable() }
        // Opens the agenda form in create mode with the class's color and the parsed Group.
        val create = start(CreateAgendaActivity.createIntent(group.path("hex_color").asText(), parse(group, Group::class.java), "create"))
        // The form's own check: an agenda needs a title.
        shadowOf(create).clickMenuItem(R.id.mnuCreateItem)
        toast(create.getString(R.string.title_empty))
        create.findViewById<EditText>(R.id.etAgendaTitle).setText("Monday lesson")
        // With a title set, create opens a scheduling dialog holding the start, end and schedule
        // controls.
        shadowOf(create).clickMenuItem(R.id.mnuCreateItem)
        dialogView(R.id.llStartAt).performClick()
        // The start and the end are each picked one day after the date their picker shows.
        pickDate(create, 1)
        dialogView(R.id.llEndAt).performClick()
        pickDate(create, 1)
        dialogView(R.id.btnSchedule).performClick()
        waitFor("the agenda") { server.store.table("agendas").size == 1 }
        val id = server.store.table("agendas").values.single().id()
        signIn(student)
        waitShown(start(AgendaDetailActivity.createIntent(id, "calendar")), "Monday lesson")
        // Opening the agenda as the student records the student among its viewers.
        waitFor("the view") { server.store.table("agendas").values.single().path("viewers").any { it.asLong() == student.id } }
        signIn(teacher)
        val detail = start(AgendaDetailActivity.createIntent(id, "calendar"))
        // One of the one student in the class has viewed it.
        waitShown(detail, detail.getString(R.string.x_of_y_viewed, "1", "1"))
        detail.findViewById<View>(R.id.tvStat).performClick()
        val viewers = nextActivity()
        val name = student.user.path("last_name").asText()
        waitFor("who viewed it") { texts(viewers).any { name in it } }
        // Delete is reached through the more menu, then a positive confirmation.
        shadowOf(detail).clickMenuItem(R.id.mnuMore)
        dialogView(R.id.tvDelete).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor("the delete") { server.store.table("agendas").isEmpty() }
    }

    @Test
    fun job86_editAgenda() {
        classWithStudent()
        signIn(teacher)
        enable("agenda") { ABTestUtils.isAgendaEnable() }
        // The agenda is posted through the server, so this test covers only editing.
        val id = call("POST", "/agendas", mapOf("group_id" to groupId(), "title" to "Monday lesson", "start_at" to later(1), "end_at" to later(2)), teacher.token).id()
        val detail = start(AgendaDetailActivity.createIntent(id, "calendar"))
        waitShown(detail, "Monday lesson")
        // The more item is added once the agenda loads, so the test waits for it in a toolbar
        // before clicking.
        waitFor("the more action") { all(detail.window.decorView, Toolbar::class.java).any { it.menu.findItem(R.id.mnuMore) != null } }
        shadowOf(detail).clickMenuItem(R.id.mnuMore)
        dialogView(R.id.tvEdit).performClick()
        val edit = nextActivity()
        waitFor("the agenda's title") { edit.findViewById<EditText>(R.id.etAgendaTitle)?.text?.toString() == "Monday lesson" }
        edit.findViewById<EditText>(R.id.etAgendaTitle).setText("Tuesday lesson")
        edit.findViewById<View>(R.id.btnAddSection).performClick()
        // The section screen runs for a result; its text block is the last EditText on screen once
        // one appears.
        forResult(edit) { section ->
            waitFor("the section's text block") { all(section.window.decorView, EditText::class.java).isNotEmpty() }
            all(section.window.decorView, EditText::class.java).last().setText("Warm-up: halves")
            section.findViewById<View>(R.id.btnSubmit).performClick()
        }
        shadowOf(edit).clickMenuItem(R.id.mnuCreateItem)
        // Saving an edit also goes through the scheduling dialog.
        dialogView(R.id.btnSchedule).performClick()
        waitFor("the edit") { server.store.table("agendas").values.single().path("title").asText() == "Tuesday lesson" }
        // The edit stored exactly one section, and its first block holds the text typed.
        val section = server.store.table("agendas").values.single().path("agenda_sections").single()
        assertEquals("Warm-up: halves", section.path("blocks")[0].path("content").path("text").asText())
    }
}
