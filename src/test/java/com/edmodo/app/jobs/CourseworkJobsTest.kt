package com.edmodo.app.jobs

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import android.content.Intent
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.launch.NavigationTabActivity
import com.edmodo.app.page.launch.SharedItemActivity
import com.edmodo.app.page.todo.assignment.AssignmentCenterActivity
import com.edmodo.app.page.todo.calendar.PlannerCalendarActivity
import org.robolectric.RuntimeEnvironment
import com.edmodo.app.page.todo.PlannerAddClassDialogActivity
import com.edmodo.app.page.todo.TimelineFilterActivity
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.page.todo.task.PlannerSettingsActivity
import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.fasterxml.jackson.databind.JsonNode
import java.util.Date
import org.junit.Assert.assertEquals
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
    private lateinit var cls: JsonNode

    /** A teacher's class "Biology" with a student in it. */
    private fun classWithStudent() {
        teacher = makeUser("teacher")
        student = makeUser("student")
        cls = makeClass(teacher, student, name = "Biology")
    }

    /** The teacher assigns [title] to the class, due in [days]. */
    private fun assign(title: String, days: Int = 1, lock: Boolean = false): Long = call("POST", "/assignments", mapOf("title" to title,
        "due_at" to Json.time(Date(System.currentTimeMillis() + days * 86_400_000L)), "lock_after_due" to lock,
        "recipients" to mapOf("groups" to listOf(mapOf("id" to cls.path("id").asLong())))), teacher.token).path("id").asLong()

    private fun table(name: String) = server.store.table(name).values

    @Test
    fun job65_taskCreateEditCompleteDelete() {
        classWithStudent()
        signIn(student)
        val composer = start(TaskCreationActivity.createIntent())
        composer.findViewById<View>(R.id.textViewSave).performClick()
        waitFor("the empty title refused") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        composer.findViewById<EditText>(R.id.editTextTaskTitle).setText("Read chapter 3")
        composer.findViewById<View>(R.id.textViewSave).performClick()
        waitFor("the task") { table("tasks").size == 1 }
        val id = table("tasks").single().path("id").asLong()
        fun detail(title: String = "Read chapter 4") = start(TimelineItemDetailActivity.createIntent("task:$id")).also { waitFor("the task shown") { title in texts(it) } }
        var page = detail("Read chapter 3")
        page.findViewById<View>(R.id.imageViewEdit).performClick()
        click(page, "Edit")
        val edit = nextActivity()
        edit.findViewById<EditText>(R.id.editTextTaskTitle).setText("Read chapter 4")
        edit.findViewById<View>(R.id.textViewSave).performClick()
        waitFor("the task edited") { table("tasks").single().path("title").asText() == "Read chapter 4" }
        page = detail()
        page.findViewById<View>(R.id.textViewTaskCta).performClick()
        waitFor("the task done") { table("tasks").single().path("status").asText() == "complete" }
        page = detail()
        page.findViewById<View>(R.id.imageViewEdit).performClick()
        click(page, "Delete")
        waitFor("the task deleted") { table("tasks").isEmpty() }
    }

    @Test
    fun job66_plannerSettingsClassesAndReminder() {
        classWithStudent()
        signIn(student)
        val screen = Robolectric.buildActivity(PlannerSettingsActivity::class.java, PlannerSettingsActivity.createIntent(null, null)).setup()
        val settings = screen.get()
        waitFor("the class and the reminder") { "Biology" in texts(settings) && table("todo_notifications").size == 1 }
        val reminder = settings.findViewById<CheckBox>(R.id.checkBoxEnableNotifications)
        assertTrue(reminder.isChecked)
        settings.findViewById<View>(R.id.textViewAddClass).performClick()
        val add = nextActivity() as PlannerAddClassDialogActivity
        add.findViewById<EditText>(R.id.editTextName).setText("Piano")
        tapInside(add.findViewById(R.id.circle44))
        add.onOKClicked(add.findViewById(R.id.editTextName))
        waitFor("the custom class") { table("custom_classes").any { it.path("class_name").asText() == "Piano" } }
        returnResult(add, settings)
        waitFor("the class listed") { "Piano" in texts(settings) }
        reminder.performClick()
        screen.pause()
        waitFor("the reminder switched off") { table("notification_subscriptions").singleOrNull()?.path("status")?.asInt() == 0 }
    }

    @Test
    fun job67_filterTimelineByClass() {
        classWithStudent()
        val chess = makeClass(teacher, student, name = "Chess")
        signIn(student)
        val filter = start(TimelineFilterActivity.createIntent(false, null))
        waitFor("the classes") { "Chess" in texts(filter) && "Biology" in texts(filter) }
        val chessRow = all(filter.window.decorView) { it is TextView && it.text.toString() == "Chess" }.single().parent as View
        tapInside(chessRow)
        filter.findViewById<View>(R.id.filterButton).performClick()
        val chosen = shadowOf(filter).resultIntent.getSerializableExtra("filter") as Map<*, *>
        assertTrue(cls.path("id").asLong() in chosen.keys)
        assertTrue(chess.path("id").asLong() !in chosen.keys)
    }

    @Test
    fun job74_studentTurnsInAssignment() {
        classWithStudent()
        val id = assign("Essay")
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        waitFor("the response field") { all(page.window.decorView) { it is EditText }.isNotEmpty() }
        (all(page.window.decorView) { it is EditText }.first() as EditText).setText("Cells divide.")
        shadowOf(page).clickMenuItem(R.id.menuSubmit)
        waitFor("the turn-in") { table("assignment_submissions").size == 1 }
        assertEquals("Cells divide.", table("assignment_submissions").single().path("content").asText())
        signIn(teacher)
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        waitFor("the turn-in listed") { texts(review).any { student.username in it } }
    }

    @Test
    fun job70_71_teacherGradesAndStudentSeesGrade() {
        classWithStudent()
        val id = assign("Essay")
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        signIn(teacher)
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        click(review, student.user.path("first_name").asText() + " " + student.username)
        val submission = nextActivity()
        waitFor("the response") { "Cells divide." in texts(submission) }
        submission.findViewById<View>(R.id.buttonGrade).performClick()
        val grade = nextActivity()
        grade.findViewById<EditText>(R.id.editTextGrade).setText("8")
        grade.findViewById<EditText>(R.id.editTextTotal).setText("10")
        shadowOf(grade).clickMenuItem(R.id.mnuSaveGrading)
        waitFor("the grade") { table("grades").singleOrNull()?.path("score")?.asText() == "8" }
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        waitFor("the grade shown") { texts(page).any { "8" in it && "10" in it } }
    }

    @Test
    fun job75_commentOnSubmission() {
        classWithStudent()
        val id = assign("Essay")
        call("POST", "/assignment_submissions", mapOf("assignment_id" to id, "content" to "Cells divide."), student.token)
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        click(page, "Comments")
        comment(page, "Is it long enough?")
        waitFor("the student's comment") { table("assignment_submission_replies").size == 1 }
        signIn(teacher)
        val review = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        click(review, student.user.path("first_name").asText() + " " + student.username)
        val submission = nextActivity()
        click(submission, "Comments")
        waitFor("the student's comment shown") { "Is it long enough?" in texts(submission) }
        comment(submission, "Yes, well done.")
        waitFor("the teacher's comment") { table("assignment_submission_replies").size == 2 }
        assertEquals(listOf(student.id, teacher.id), table("assignment_submission_replies").map { it.path("creator_id").asLong() })
    }

    /** Writes [text] in the comment box shown on [page] and posts it. */
    private fun comment(page: Activity, text: String) {
        waitFor("the comment box") { all(page.window.decorView) { it.id == R.id.editTextComment }.isNotEmpty() }
        (all(page.window.decorView) { it.id == R.id.editTextComment }.single() as EditText).setText(text)
        all(page.window.decorView) { it.id == R.id.textViewPost }.single().performClick()
    }

    /** Clicks the first view under [view] that takes clicks. */
    private fun tapInside(view: View) {
        all(view) { it.hasOnClickListeners() }.first().performClick()
    }

    private fun all(view: View, test: (View) -> Boolean): List<View> =
        listOfNotNull(view.takeIf { it.isShown && test(it) }) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), test) } } ?: emptyList())

    /** Clicks the (clickable holder of the) last view showing [text], in the screen or a dialog over it. */
    private fun click(activity: Activity, text: String) {
        fun holder(v: View?): View? = if (v == null || v.isClickable || v.parent is AdapterView<*>) v else holder(v.parent as? View)
        fun views() = (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
            .flatMap { root -> all(root) { it is TextView && it.text?.toString() == text } }
        waitFor("\"$text\"") { views().any { holder(it) != null } }
        val view = views().mapNotNull { holder(it) }.last()
        (view.parent as? AdapterView<*>)?.let { it.performItemClick(view, it.getPositionForView(view), 0) } ?: view.performClick()
    }

    private fun dialogButton(which: Int) {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val id = mapOf(DialogInterface.BUTTON_POSITIVE to android.R.id.button1, DialogInterface.BUTTON_NEGATIVE to android.R.id.button2).getValue(which)
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }
}
