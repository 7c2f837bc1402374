/*
 * Covers the planner, personal tasks and assignments between a teacher and a student of a class
 * named Biology, at a tall 400×1600 dp screen. Tests build data through call and straight inserts
 * into the server store, switch accounts with signIn, and start activities. They follow each newly
 * started activity with nextActivity, and check effects in the server's tables. teacher, student
 * and cls are lateinit and set only by classWithStudent; assign and quiz read cls, so it must run
 * first. Waits go through await, and the view helpers at the end look views up by id or click the
 * first clickable child.
 */
package com.edmodo.app.jobs

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Json
import com.edmodo.apiserver.Quizzes
import com.edmodo.app.JobTest
import com.edmodo.app.model.datastructure.Link
import android.content.Intent
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SharedItemActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.todo.assignment.AssignmentCenterActivity
import com.edmodo.app.page.todo.assignment.StudentCommentsDetailFragment
import com.edmodo.app.page.todo.assignment.TeacherReviewFragment
import com.edmodo.app.page.todo.assignment.TeacherReviewedFragment
import org.robolectric.RuntimeEnvironment
import com.edmodo.app.page.todo.PlannerAddClassDialogActivity
import com.edmodo.app.page.todo.TimelineFilterActivity
import com.edmodo.app.page.todo.calendar.PlannerCalendarFragment
import com.edmodo.app.page.todo.calendar.adapter.CalendarSpinnerAdapter
import com.edmodo.app.page.todo.calendar.adapter.PlannerCalendarAdapter
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.task.PlannerSettingsActivity
import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.edmodo.app.util.ABTestUtils
import com.fasterxml.jackson.databind.JsonNode
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 64-76 (jobs.md, group D): the planner, tasks, and assignments between a teacher and a student of one class. */
@Config(qualifiers = "w400dp-h1600dp")
class CourseworkJobsTest : JobTest() {

    private lateinit var teacher: Account
    private lateinit var student: Account
    /**
     * The class JSON as makeClass answers it; its id and code are read by assign, quiz and several
     * tests.
     */
    private lateinit var cls: JsonNode

    /** A teacher's class "Biology" with a student in it. */
    private fun classWithStudent() {
        teacher = makeUser("teacher")
        student = makeUser("student")
        // Tests that need a second class call makeClass again for the same pair.
        cls = makeClass(teacher, student, name = "Biology")
    }

    /** The teacher assigns [title] to the class, due in [days]. */
    private fun assign(title: String, days: Int = 1, lock: Boolean = false): Long = call("POST", "/assignments", mapOf("title" to title,
        "due_at" to Json.time(Date(System.currentTimeMillis() + days * 86_400_000L)), "lock_after_due" to lock,
        "recipients" to mapOf("groups" to listOf(mapOf("id" to cls.path("id").asLong())))), teacher.token).path("id").asLong()

    /** The teacher's quiz "Fractions" (one true-or-false question) for the class, due tomorrow. */
    private fun quiz(): Long {
        // Quiz content goes straight into the server store, not through the API. It has one
        // true_false question worth 1 point, with only "true" marked correct.
        val content = Quizzes.putContent(server.store, teacher.id, "Fractions", 600, listOf(mapOf("type" to "true_false", "text" to "2/4 is 1/2",
            "points" to 1, "answers" to listOf(mapOf("text" to "true", "correct" to true), mapOf("text" to "false")))))
        // Posts the quiz for the class, due one day (86_400_000 ms) from now, and answers its id.
        return call("POST", "/quizzes", mapOf("quiz_content_id" to content.path("id").asLong(), "due_at" to Json.time(Date(System.currentTimeMillis() + 86_400_000L)),
            "time_limit" to 600, "recipients" to mapOf("groups" to listOf(mapOf("id" to cls.path("id").asLong())))), teacher.token).path("id").asLong()
    }

    @Test
    fun job65_taskCreateEditCompleteDelete() {
        classWithStudent()
        signIn(student)
        val planner = start(NavigationTabActivity.createIntent(106))
        // The first visit shows the intro; "+" waits for its OK.
        await("the intro") { planner.findViewById<View>(R.id.buttonTaskCreationIntro).isShown && "Add your own tasks here." in texts(planner) }
        planner.findViewById<View>(R.id.fab).performClick()
        // nextStartedActivity is null, so the + tap made while the intro was up started nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        planner.findViewById<View>(R.id.buttonTaskCreationIntro).performClick()
        // Its second step points to the settings; a tap on the dimmed screen closes it.
        await("the settings step") { planner.getString(R.string.planner_settings_intro) in texts(planner) }
        // A tap on the scrim closes the second step; the assertion below checks that both the
        // scrim and the text are gone.
        planner.findViewById<View>(R.id.scrim).performClick()
        assertTrue(!planner.findViewById<View>(R.id.scrim).isShown && planner.getString(R.string.planner_settings_intro) !in texts(planner))
        planner.findViewById<View>(R.id.fab).performClick()
        val composer = nextActivity() as TaskCreationActivity
        // Saving with an empty title brings up a dialog, which is dismissed.
        composer.findViewById<View>(R.id.textViewSave).performClick()
        await("the empty title refused") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        composer.findViewById<EditText>(R.id.editTextTaskTitle).setText("Read chapter 3")
        // The due date is set by choosing in_2_days from the add_due_date options.
        click(composer, composer.getString(R.string.add_due_date))
        click(composer, composer.getString(R.string.in_2_days))
        composer.findViewById<View>(R.id.textViewSave).performClick()
        // The row on the server comes first, then the title in the planner list.
        await("the task") { table("tasks").size == 1 }
        await("the task listed") { "Read chapter 3" in texts(planner) }
        val id = table("tasks").single().path("id").asLong()
        // Opens the detail screen by the item key task:<id> and waits for title. It defaults to
        // the edited title, since every later call comes after the edit.
        fun detail(title: String = "Read chapter 4") = start(TimelineItemDetailActivity.createIntent("task:$id")).also { await("the task shown") { title in texts(it) } }
        var page = detail("Read chapter 3")
        page.findViewById<View>(R.id.imageViewEdit).performClick()
        // Edit is chosen from the menu that imageViewEdit opens.
        click(page, "Edit")
        val edit = nextActivity()
        edit.findViewById<EditText>(R.id.editTextTaskTitle).setText("Read chapter 4")
        edit.findViewById<View>(R.id.textViewSave).performClick()
        await("the task edited") { table("tasks").single().path("title").asText() == "Read chapter 4" }
        // A fresh detail screen is started for each step.
        page = detail()
        // The task's call-to-action sets its status to complete.
        page.findViewById<View>(R.id.textViewTaskCta).performClick()
        await("the task done") { table("tasks").single().path("status").asText() == "complete" }
        page = detail()
        page.findViewById<View>(R.id.imageViewEdit).performClick()
        // The same menu offers Delete.
        click(page, "Delete")
        await("the task deleted") { table("tasks").isEmpty() }
    }

    @Test
    fun job65_teacherDeletesTaskFromMoreMenu() {
        // This local teacher shadows the field; a personal task needs no class.
        val teacher = makeUser("teacher")
        val id = call("POST", "/tasks", mapOf("title" to "Grade essays"), teacher.token).path("id").asLong()
        signIn(teacher)
        val page = start(TimelineItemDetailActivity.createIntent("task:$id"))
        await("the task shown") { "Grade essays" in texts(page) }
        // Waits until the more item is visible in the options menu before clicking it.
        await("the more item") { shadowOf(page).optionsMenu?.findItem(R.id.actionMoreInfo)?.isVisible == true }
        shadowOf(page).clickMenuItem(R.id.actionMoreInfo)
        click(page, "Delete")
        await("the task deleted") { table("tasks").isEmpty() }
    }

    @Test
    fun job65_taskTimeWithoutDateShowsTheDay() {
        classWithStudent()
        signIn(student)
        val composer = start(TaskCreationActivity.createIntent())
        // Tapping the due time with no date set opens a TimePickerDialog.
        composer.findViewById<View>(R.id.textViewDueTime).performClick()
        await("the time picker") { ShadowDialog.getLatestDialog() is TimePickerDialog }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // After a time alone is accepted, the add_due_date prompt no longer shows.
        assertTrue(composer.getString(R.string.add_due_date) !in texts(composer))
    }

    @Test
    fun job66_plannerSettingsClassesAndReminder() {
        classWithStudent()
        signIn(student)
        val planner = start(NavigationTabActivity.createIntent(106))
        await("the settings item") { shadowOf(planner).optionsMenu?.findItem(R.id.actionPlannerSettings)?.isVisible == true }
        shadowOf(planner).clickMenuItem(R.id.actionPlannerSettings)
        // The settings activity is built from the intent the menu click queued on the application,
        // so the test drives its lifecycle through screen.
        val screen = Robolectric.buildActivity(PlannerSettingsActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val settings = screen.get()
        await("the class and the reminder") { "Biology" in texts(settings) && table("todo_notifications").size == 1 }
        val reminder = settings.findViewById<CheckBox>(R.id.checkBoxEnableNotifications)
        assertTrue(reminder.isChecked)
        settings.findViewById<View>(R.id.textViewAddClass).performClick()
        val add = nextActivity() as PlannerAddClassDialogActivity
        add.findViewById<EditText>(R.id.editTextName).setText("Piano")
        // Clicks the first clickable view inside circle44.
        tapInside(add.findViewById(R.id.circle44))
        // The dialog's single Button saves the class.
        all(add.window.decorView) { it is android.widget.Button }.single().performClick()
        await("the custom class") { table("custom_classes").any { it.path("class_name").asText() == "Piano" } }
        await("the dialog closed") { add.isFinishing }
        // Hands the finished dialog's result to settings.
        returnResult(add, settings)
        await("the class listed") { "Piano" in texts(settings) }
        (find(settings.window.decorView, "Piano")!!.parent as View).findViewById<View>(R.id.imageViewEditClass).performClick()
        // The edit control on Piano's row opens options; delete is chosen and then confirmed.
        choose(settings, settings.getString(R.string.delete))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        await("the custom class deleted") { table("custom_classes").isEmpty() }
        settings.findViewById<View>(R.id.timeContainer).performClick()
        await("the time picker") { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(7, 30)
        // Accepts the picker set to 7:30.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Unchecks the reminder box.
        reminder.performClick()
        // The settings screen is paused before the server checks below.
        screen.pause()
        // Status 0 on the single subscription row.
        await("the reminder switched off") { table("notification_subscriptions").singleOrNull()?.path("status")?.asInt() == 0 }
        await("the reminder's time") {
            // due_time is parsed with its offset and moved to the device's zone, so 7:30 local is
            // compared whatever offset was stored.
            java.time.OffsetDateTime.parse(table("todo_notifications").single().path("due_time").asText()).atZoneSameInstant(java.time.ZoneId.systemDefault())
                .let { it.hour == 7 && it.minute == 30 }
        }
    }

    @Test
    fun job67_filterTimelineByClass() {
        classWithStudent()
        val chess = makeClass(teacher, student, name = "Chess")
        signIn(student)
        val filter = start(TimelineFilterActivity.createIntent(false, null))
        await("the classes") { "Chess" in texts(filter) && "Biology" in texts(filter) }
        // The row is the parent of the TextView reading exactly Chess; single fails if that text
        // appears twice.
        val chessRow = all(filter.window.decorView) { it is TextView && it.text.toString() == "Chess" }.single().parent as View
        tapInside(chessRow)
        filter.findViewById<View>(R.id.filterButton).performClick()
        // The result intent carries a map keyed by class id. After the tap, Biology's id is among
        // its keys and Chess's is not.
        val chosen = shadowOf(filter).resultIntent.getSerializableExtra("filter") as Map<*, *>
        assertTrue(cls.path("id").asLong() in chosen.keys)
        assertTrue(chess.path("id").asLong() !in chosen.keys)
    }

    @Test
    fun job69_teacherCreatesAndEditsAssignment() {
        classWithStudent()
        signIn(teacher)
        val page = start(GroupDetailActivity.createIntent(cls.path("id").asLong()))
        await("the class's menu") { page.findViewById<View>(R.id.fabNewAssignment) != null }
        page.findViewById<View>(R.id.fabNewAssignment).performClick()
        val composer = nextActivity()
        composer.findViewById<EditText>(R.id.editTextTitle).setText("Essay")
        // Opens the due-date picker activity.
        composer.findViewById<View>(R.id.linearLayoutDueDate).performClick()
        val picker = nextActivity()
        // Confirms twice, keeping the defaults, before the picker finishes.
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        await("the due date") { picker.isFinishing }
        // Hands the picker's result back to the composer.
        returnResult(picker, composer)
        shadowOf(composer).clickMenuItem(R.id.mnuCreateItem)
        await("the assignment") { table("assignments").size == 1 }
        val id = table("assignments").single().path("id").asLong()
        // The item key is assignment:<id>.
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        await("the class's students") { texts(review).any { student.username in it } }
        shadowOf(review).clickMenuItem(R.id.actionMoreInfo)
        click(review, "Edit Assignment")
        val edit = nextActivity()
        edit.findViewById<EditText>(R.id.editTextTitle).setText("Essay on cells")
        shadowOf(edit).clickMenuItem(R.id.mnuCreateItem)
        await("the assignment edited") { table("assignments").single().path("title").asText() == "Essay on cells" }
        // The student must see the edited title under the class's Upcoming.
        signIn(student)
        val classPage = start(GroupDetailActivity.createIntent(cls.path("id").asLong()))
        click(classPage, "Upcoming")
        val upcoming = nextActivity()
        await("the student's assignment") { "Essay on cells" in texts(upcoming) }
    }

    @Test
    fun job74_studentTurnsInAssignment() {
        classWithStudent()
        val id = assign("Essay")
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        await("the response field") { all(page.window.decorView) { it is EditText }.isNotEmpty() }
        (all(page.window.decorView) { it is EditText }.first() as EditText).setText("Cells divide.")
        // The submit menu item posts the typed response.
        shadowOf(page).clickMenuItem(R.id.menuSubmit)
        await("the turn-in") { table("assignment_submissions").size == 1 }
        assertEquals("Cells divide.", table("assignment_submissions").single().path("content").asText())
        signIn(teacher)
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // The teacher's page counts one ungraded turn-in: the not_graded string followed by "
        // (1)".
        await("the turn-in listed") { review.getString(R.string.not_graded) + " (1)" in texts(review) }
    }

    @Test
    fun lockedAssignmentPastDueCannotBeTurnedIn() {
        classWithStudent()
        // days = -1 puts the due date one day (−86_400_000 ms) in the past, and lock sets
        // lock_after_due.
        val id = assign("Essay", days = -1, lock = true)
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // The locked page shows noDataView to the student.
        await("the locked page") { all(page.window.decorView) { it.id == R.id.noDataView }.isNotEmpty() }
        // No turn-in is offered once it is locked past its due date.
        assertTrue(shadowOf(page).optionsMenu.findItem(R.id.menuSubmit)?.isVisible != true)
    }

    @Test
    fun studentAskedToResubmitTurnsInAgain() {
        classWithStudent()
        val id = assign("Essay")
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        // Both the turn-in and the resubmission request are made over the API.
        call("POST", "/grades/resubmission_requests", mapOf("gradeable_id" to id, "submitter_id" to student.id), teacher.token)
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        await("the resubmit option") { shadowOf(page).optionsMenu?.findItem(R.id.menuResubmit)?.isVisible == true }
        shadowOf(page).clickMenuItem(R.id.menuResubmit)
        // The response field is any EditText other than the comment box.
        await("the response field") { all(page.window.decorView) { it is EditText && it.id != R.id.editTextComment }.isNotEmpty() }
        (all(page.window.decorView) { it is EditText && it.id != R.id.editTextComment }.first() as EditText).setText("Cells divide in two.")
        shadowOf(page).clickMenuItem(R.id.menuSubmit)
        // The resubmission adds a second row; last() is the new one.
        await("the second turn-in") { table("assignment_submissions").size == 2 }
        assertEquals("Cells divide in two.", table("assignment_submissions").last().path("content").asText())
        // Resubmitting clears the grade's request_resubmission flag.
        assertTrue(!table("grades").single().path("request_resubmission").asBoolean())
    }

    @Test
    fun job70_71_teacherGradesTurnInStudentSeesGradeThenDelete() {
        classWithStudent()
        val id = assign("Essay")
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        signIn(teacher)
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // The student's row is labelled with first name and username.
        click(review, student.user.path("first_name").asText() + " " + student.username)
        val submission = nextActivity()
        await("the response") { "Cells divide." in texts(submission) }
        submission.findViewById<View>(R.id.buttonGrade).performClick()
        val grade = nextActivity()
        grade.findViewById<EditText>(R.id.editTextGrade).setText("8")
        grade.findViewById<EditText>(R.id.editTextTotal).setText("10")
        shadowOf(grade).clickMenuItem(R.id.mnuSaveGrading)
        // The score is compared as the text "8".
        await("the grade") { table("grades").singleOrNull()?.path("score")?.asText() == "8" }
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // Some text must contain both 8 and 10.
        await("the grade shown") { texts(page).any { "8" in it && "10" in it } }
        signIn(teacher)
        val again = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        await("the class's students") { texts(again).any { student.username in it } }
        shadowOf(again).clickMenuItem(R.id.actionMoreInfo)
        click(again, "Delete Assignment")
        // Deleting the assignment also removes its grade row.
        await("the assignment deleted") { table("assignments").isEmpty() && table("grades").isEmpty() }
    }

    @Test
    fun job75_commentOnSubmission() {
        classWithStudent()
        val id = assign("Essay")
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // Opens the Comments tab.
        click(page, "Comments")
        comment(page, "Is it long enough?")
        await("the student's comment") { table("assignment_submission_replies").size == 1 }
        signIn(teacher)
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        click(review, student.user.path("first_name").asText() + " " + student.username)
        val submission = nextActivity()
        click(submission, "Comments")
        await("the student's comment shown") { "Is it long enough?" in texts(submission) }
        comment(submission, "Yes, well done.")
        await("the teacher's comment") { table("assignment_submission_replies").size == 2 }
        // The creators, in table order: the student first, then the teacher.
        assertEquals(listOf(student.id, teacher.id), table("assignment_submission_replies").map { it.path("creator_id").asLong() })
    }

    @Test
    fun job75_commentWithLinkLeavesPostOff() {
        classWithStudent()
        val id = assign("Essay")
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        click(page, "Comments")
        // Searches fragments and their child fragments depth-first, answering the first
        // StudentCommentsDetailFragment or null.
        fun comments(fragments: List<Fragment>): StudentCommentsDetailFragment? =
            fragments.firstNotNullOfOrNull { it as? StudentCommentsDetailFragment ?: comments(it.childFragmentManager.fragments) }
        val fragments = (page as FragmentActivity).supportFragmentManager
        await("the comments") { comments(fragments.fragments)?.view != null }
        // The link is attached by calling the fragment directly.
        comments(fragments.fragments)!!.onNonMediaAttachmentAdded(Link("Notes", "http://localhost:8080/notes"))
        comment(page, "See the notes")
        val box = all(page.window.decorView) { it.id == R.id.editTextComment }.single() as EditText
        // The box must be empty once the comment is on the server.
        await("the comment sent") { table("assignment_submission_replies").size == 1 && box.text.isEmpty() }
        // After the send, post is disabled.
        assertFalse(all(page.window.decorView) { it.id == R.id.textViewPost }.single().isEnabled)
    }

    @Test
    fun job76_attachSharedLinkToAssignment() {
        classWithStudent()
        val id = assign("Essay")
        signIn(student)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // An ACTION_SEND with the URL as plain text, aimed at SharedItemActivity.
        val share = start(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://localhost:8080/cells")
            .setClass(RuntimeEnvironment.getApplication(), SharedItemActivity::class.java))
        click(share, "Add to an assignment")
        val select = nextActivity()
        click(select, "Essay")
        val page = nextActivity()
        await("the shared link") { texts(page).any { "localhost:8080/cells" in it } }
        shadowOf(page).clickMenuItem(R.id.menuSubmit)
        await("the turn-in") { table("assignment_submissions").size == 1 }
        val links = table("assignment_submissions").single().path("attachments").path("links")
        // The stored link_url must be exactly the shared URL.
        assertEquals(listOf("http://localhost:8080/cells"), links.map { it.path("link_url").asText() })
        assertEquals(id, table("assignment_submissions").single().path("assignment_id").asLong())
    }

    @Test
    fun job64_68_plannerToDoAndFinishedAndMarkDone() {
        classWithStudent()
        assign("Essay")
        val poem = assign("Poem")
        // Only Poem has a turn-in, so Essay alone stays to do.
        call("POST", "/assignment_submissions", mapOf("assignment_id" to poem, "content" to "Roses"), student.token)
        signIn(student)
        val planner = start(NavigationTabActivity.createIntent(106))
        await("the to-do list") { "Essay" in texts(planner) }
        assertTrue("Poem" !in texts(planner))
        click(planner, "Essay")
        val item = nextActivity()
        await("the assignment") { item.findViewById<View>(R.id.imageViewEdit)?.isShown == true }
        item.findViewById<View>(R.id.imageViewEdit).performClick()
        click(item, "Mark as complete")
        // Marking the item complete adds a timeline_marks row.
        await("the assignment marked done") { table("timeline_marks").size == 1 }
        // Spinner position 1 switches the list, which must then show both the marked Essay and the
        // submitted Poem.
        planner.findViewById<android.widget.Spinner>(R.id.toolbarSpinner).setSelection(1)
        await("the finished list") { "Poem" in texts(planner) && "Essay" in texts(planner) }
    }

    @Test
    fun job68_markQuizDone() {
        classWithStudent()
        val quiz = quiz()
        signIn(student)
        val planner = start(NavigationTabActivity.createIntent(106))
        click(planner, "Fractions")
        val page = nextActivity()
        await("the quiz") { page.findViewById<View>(R.id.imageViewEdit)?.isShown == true }
        page.findViewById<View>(R.id.imageViewEdit).performClick()
        choose(page, page.getString(R.string.mark_as_complete))
        // The mark's item key is quiz:<id>, and the page finishes.
        await("the quiz marked done") { table("timeline_marks").singleOrNull()?.path("item")?.asText() == "quiz:$quiz" && page.isFinishing }
        planner.findViewById<android.widget.Spinner>(R.id.toolbarSpinner).setSelection(1)
        await("the quiz under Completed") { "Fractions" in texts(planner) }
    }

    @Test
    fun job64_plannerCalendarView() {
        classWithStudent()
        assign("Essay", days = 2)
        signIn(student)
        val planner = start(NavigationTabActivity.createIntent(106))
        await("the planner") { "Essay" in texts(planner) }
        // actionSwitch changes the planner to its calendar fragment.
        shadowOf(planner).clickMenuItem(R.id.actionSwitch)
        fun calendar(fragments: List<Fragment>): PlannerCalendarFragment? =
            fragments.firstNotNullOfOrNull { it as? PlannerCalendarFragment ?: calendar(it.childFragmentManager.fragments) }
        // The calendar's RecyclerView, or null until the fragment has a view.
        fun shown() = calendar((planner as FragmentActivity).supportFragmentManager.fragments)?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        await("the assignment on the calendar") { shown()?.let { "Essay" in texts(it) } == true }
        val days = shown()!!
        // The single visible row whose texts include Essay.
        val row = (0 until days.childCount).map { days.getChildAt(it) }.single { "Essay" in texts(it) }
        // The adapter item is a pair, and its second holds year, month and day.
        val day = (days.adapter as PlannerCalendarAdapter).getItem(days.getChildAdapterPosition(row)).second
        val due = Calendar.getInstance().apply { time = Date(System.currentTimeMillis() + 2 * 86_400_000L) }
        // Calendar counts months from 0, so 1 is added. A March due date gives MONTH 2, compared
        // with 3.
        assertEquals(listOf(due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, due.get(Calendar.DAY_OF_MONTH)),
            listOf(day.year, day.month, day.day))
    }

    @Test
    fun job64_plannerNoDueDateView() {
        classWithStudent()
        assign("Essay")
        // A task with no due date.
        call("POST", "/tasks", mapOf("title" to "Buy pencils"), student.token)
        signIn(student)
        val planner = start(NavigationTabActivity.createIntent(106))
        await("the planner") { "Essay" in texts(planner) }
        shadowOf(planner).clickMenuItem(R.id.actionSwitch)
        val dropdown = planner.findViewById<android.widget.Spinner>(R.id.toolbarSpinner)
        // Waits for the spinner to hold the calendar's adapter before selecting.
        await("the calendar's dropdown") { dropdown.adapter is CalendarSpinnerAdapter }
        dropdown.setSelection(1)
        await("the no-due-date list") { "Buy pencils" in texts(planner) }
        assertTrue("Essay" !in texts(planner))
        // Both calendar menu items must be visible before add is clicked.
        await("the add and settings items") { listOf(R.id.actionCalendarAdd, R.id.actionCalendarSettings).all { shadowOf(planner).optionsMenu?.findItem(it)?.isVisible == true } }
        shadowOf(planner).clickMenuItem(R.id.actionCalendarAdd)
        assertTrue(nextActivity() is TaskCreationActivity)
    }

    @Test
    fun job73_assignmentCentrePendingAndReviewed() {
        classWithStudent()
        val chess = makeClass(teacher, student, name = "Chess")
        assign("Essay")
        quiz()
        val lab = call("POST", "/assignments", mapOf("title" to "Lab report", "due_at" to Json.time(),
            "recipients" to mapOf("groups" to listOf(mapOf("id" to chess.path("id").asLong())))), teacher.token).path("id").asLong()
        // The Chess lab is marked reviewed with a PUT.
        call("PUT", "/assignments/$lab", mapOf("reviewed" to true), teacher.token)
        signIn(teacher)
        val centre = start(AssignmentCenterActivity.createIntent(null))
        // Texts of the first child of any top-level fragment that is an instance of type, or an
        // empty list when there is none.
        fun tab(type: Class<*>) = (centre as FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.firstOrNull { type.isInstance(it) }?.view?.let { texts(it) }.orEmpty()
        // The pending tab must list both Essay and the quiz, Fractions.
        await("the pending work") { tab(TeacherReviewFragment::class.java).containsAll(listOf("Essay", "Fractions")) }
        assertTrue("Lab report" !in tab(TeacherReviewFragment::class.java))
        click(centre, "Completed")
        await("the reviewed work") { "Lab report" in tab(TeacherReviewedFragment::class.java) }
        assertTrue("Essay" !in tab(TeacherReviewedFragment::class.java))
    }

    @Test
    fun job73_studentsAssignmentCentreOfOneClass() {
        classWithStudent()
        val chess = makeClass(teacher, student, name = "Chess")
        assign("Essay")
        call("POST", "/assignments", mapOf("title" to "Opening", "due_at" to Json.time(Date(System.currentTimeMillis() + 86_400_000L)),
            "recipients" to mapOf("groups" to listOf(mapOf("id" to chess.path("id").asLong())))), teacher.token)
        signIn(student)
        val classPage = start(GroupDetailActivity.createIntent(cls.path("id").asLong()))
        click(classPage, "Upcoming")
        val upcoming = nextActivity()
        // Opens the view_all_classwork link.
        click(upcoming, upcoming.getString(R.string.view_all_classwork))
        val centre = nextActivity()
        await("the class's work") { "Essay" in texts(centre.window.decorView) }
        // Chess's Opening is absent, so only Biology's work is listed.
        assertTrue("Opening" !in texts(centre.window.decorView))
    }

    @Test
    fun job72_remindStudentsWhoHaveNotSubmitted() {
        classWithStudent()
        val other = makeUser("student")
        // A second student joins with the class code.
        call("POST", "/groups/join", mapOf("code" to cls.path("code").asText()), other.token)
        val id = assign("Essay")
        // Only the first student turns in.
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        val review = newGradingScreen(id)
        val tip = review.findViewById<TextView>(R.id.tvReminderTip)
        await("the reminder bar") { tip.isShown }
        (tip.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.single().onClick(tip)
        // The tip's text holds one ClickableSpan, and calling its onClick directly opened the
        // screen taken here.
        val remind = nextActivity()
        // Only the student who has not turned it in (nor opened it) is offered.
        assertEquals(listOf("Student ${other.username}"), all(remind.window.decorView) { it is CheckBox }.map { (it as CheckBox).text.toString() })
        // Sends the reminder to the checked students.
        shadowOf(remind).clickMenuItem(R.id.mnuCreateItem)
        returnResult(remind, review)
        await("the reminder") { table("chat_messages").size == 1 }
        val room = table("chat_messages").single().path("chat_room_id").asLong()
        // The reminder's room holds only the teacher and the other student.
        assertEquals(setOf(teacher.id, other.id), table("chat_room_members").filter { it.path("chat_room_id").asLong() == room }.map { it.path("user_id").asLong() }.toSet())
        assertTrue("Essay" in table("chat_messages").single().path("content").path("text").asText())
    }

    @Test
    fun job70_lockVisibilityAndResubmissionOnNewGradingScreen() {
        classWithStudent()
        val id = assign("Essay")
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        val review = newGradingScreen(id)
        shadowOf(review).clickMenuItem(R.id.actionMoreInfo)
        // Waits until the options dialog shows its lock switch.
        await("the options") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.switchLockAfterDue)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.switchLockAfterDue).performClick()
        await("the lock after due") { table("assignments").single().path("lock_after_due").asBoolean() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.switchViewableInGradebook).performClick()
        // Flipping the gradebook switch sets viewable to false.
        await("the gradebook visibility") { !table("assignments").single().path("viewable").asBoolean() }
        ShadowDialog.getLatestDialog().dismiss()
        click(review, student.user.path("first_name").asText() + " " + student.username)
        val detail = nextActivity()
        await("the turn-in") { all(detail.window.decorView) { it.id == R.id.tvRequestResubmission }.isNotEmpty() }
        all(detail.window.decorView) { it.id == R.id.tvRequestResubmission }.single().performClick()
        // The grade row must carry request_resubmission true.
        await("the resubmission request") { table("grades").singleOrNull()?.path("request_resubmission")?.asBoolean() == true }
    }

    /** The teacher's grading screen of the newer design (its A/B group on), past its what's-new page. */
    private fun newGradingScreen(id: Long): Activity {
        // The A/B record is inserted before the sign-in and splash run; the wait below confirms
        // the app sees the group as enabled.
        server.store.insert("ab_tests", Json.obj("name" to "new-assignment-grading", "group" to "enabled"))
        signIn(teacher)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        await("the A/B test groups") { ABTestUtils.isNewAssignmentGradingEnable() }
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // The what's-new page must be passed with its continue button.
        await("the what's new page") { page.findViewById<View>(R.id.btnContinue)?.isShown == true }
        page.findViewById<View>(R.id.btnContinue).performClick()
        await("the class's students") { texts(page).any { student.username in it } }
        return page
    }

    /** Writes [text] in the comment box shown on [page] and posts it. */
    private fun comment(page: Activity, text: String) {
        await("the comment box") { all(page.window.decorView) { it.id == R.id.editTextComment }.isNotEmpty() }
        (all(page.window.decorView) { it.id == R.id.editTextComment }.single() as EditText).setText(text)
        // The comment box and post control are each looked up by id, and each must be the only
        // match.
        all(page.window.decorView) { it.id == R.id.textViewPost }.single().performClick()
    }

    /** Waits (bounded, generously for a loaded machine) until [condition] holds. */
    private fun await(what: String, condition: () -> Boolean) = waitFor(what, 30, condition)

    /** Clicks the first view under [view] that takes clicks. */
    private fun tapInside(view: View) {
        // first() throws NoSuchElementException when nothing found has a click listener.
        all(view) { it.hasOnClickListeners() }.first().performClick()
    }
}
