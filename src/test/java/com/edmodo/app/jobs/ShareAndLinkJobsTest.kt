/*
 * Drives the app end to end under Robolectric for two flows: content that another app shares into
 * the app, and web links that lead to the app's screens. Most tests build a teacher, a student and
 * a class, sign someone in, start the entry activity with a hand-made intent, and then walk each
 * screen it opens in turn by clicking views found by text or id. The checks read back the fake
 * server's tables (messages, assignments, chat messages, library items, memberships) as well as
 * what the screens show. The @Before hook clears FileProvider's static root cache so that each
 * test's own folders resolve.
 */
package com.edmodo.app.jobs

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Groups
import com.edmodo.app.JobTest
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.launch.DeepLinkActivity
import com.edmodo.app.page.launch.SharedItemActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.fasterxml.jackson.databind.JsonNode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Share into the app (job 131) and the app's links (job 132): a teacher's class "Math" with a student. */
class ShareAndLinkJobsTest : JobTest() {

    /**
     * Declared as a getter, so each use fetches Robolectric's application for the test that is
     * running instead of holding one captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by classWithStudent, so the sign-in-free and missing-post tests must not read
     * these, or the lateinit access throws.
     */
    private lateinit var teacher: Account
    private lateinit var student: Account
    private lateinit var group: JsonNode

    /** FileProvider keeps the roots of the first test's folders in a static cache; each test has folders of its own. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The users must exist before makeClass, which takes the student as a member; the class name
     * "Math" is the text that pickClass and job132 wait for and click.
     */
    private fun classWithStudent() {
        teacher = makeUser("teacher")
        student = makeUser("student")
        group = makeClass(teacher, student, name = "Math")
    }

    /**
     * Polls until find locates the text under the window's decor view; the label puts the text in
     * quotes, so a timeout names what never appeared.
     */
    private fun waitShown(activity: Activity, text: String) = waitFor("\"$text\"") { find(activity.window.decorView, text) != null }

    /** Picks the class on the recipients screen that [activity] has opened. */
    private fun pickClass(activity: Activity) = forResult(activity) { picker ->
        waitShown(picker, "Math")
        // Clicked only after waitShown, because the recipients list fills in asynchronously; the
        // Done menu item then confirms the pick on the picker screen.
        click(picker.window.decorView, "Math")
        shadowOf(picker).clickMenuItem(R.id.mnuDone)
    }

    /** Another app shares [extra] of [type]; answers the share screen, which shows its options. */
    private fun share(type: String, extra: (Intent) -> Intent): Activity {
        // Granted before the activity starts, so the permission is already in place for any check
        // the share screen makes on launch.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // setClass aims the ACTION_SEND intent straight at SharedItemActivity, so no intent
        // resolution is involved; the caller's lambda adds the payload extra.
        return start(extra(Intent(Intent.ACTION_SEND).setType(type).setClass(app, SharedItemActivity::class.java)))
    }

    @Test
    fun job131_shareTextAsPostAndAssignment() {
        classWithStudent()
        signIn(teacher)
        val url = "https://www.example.org/fractions"
        // One builder serves both shares, so the post and the assignment are checked against the
        // same link.
        val text = { intent: Intent -> intent.putExtra(Intent.EXTRA_TEXT, url) }
        val sheet = share("text/plain", text)
        // The sheet's option is found by its localized label, read from the sheet's own resources.
        choose(sheet, sheet.getString(R.string.share_to_a_class_or_group))
        val composer = nextActivity()
        // The recipient editor only exists once the composer has laid out, so the click waits for
        // it.
        waitFor("the composer") { composer.findViewById<View>(R.id.ivEditRecipient) != null }
        composer.findViewById<View>(R.id.ivEditRecipient).performClick()
        pickClass(composer)
        composer.findViewById<EditText>(R.id.editTextMessageBody).setText("Read this before Monday")
        shadowOf(composer).clickMenuItem(R.id.mnuSend)
        waitFor("the post") { table("messages").size == 1 }
        val post = table("messages").single()
        // The post must go to this class only by id, and the shared text must come out as a link
        // attachment rather than as body text.
        assertEquals(group.path("id").asLong(), post.path("recipients").path("groups")[0].asLong())
        assertEquals(url, post.path("attachments").path("links")[0].path("link_url").asText())

        // A second, fresh share screen checks the assignment path on its own, apart from the post
        // above.
        val again = share("text/plain", text)
        choose(again, again.getString(R.string.add_to_an_assignment))
        val form = nextActivity()
        waitFor("the assignment form") { form.findViewById<View>(R.id.editTextTitle) != null }
        form.findViewById<EditText>(R.id.editTextTitle).setText("Fractions")
        form.findViewById<View>(R.id.linearLayoutDueDate).performClick()
        // The due date takes two dialogs in order: confirming the date dialog leads to a time
        // dialog, which must be waited for before its own positive button is clicked.
        forResult(form) {
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("the time") { ShadowDialog.getLatestDialog() is TimePickerDialog }
            (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.findViewById<View>(R.id.linearLayoutRecipients).performClick()
        pickClass(form)
        // Creating the item needs a title, a due date and a recipient, all of which are set above.
        shadowOf(form).clickMenuItem(R.id.mnuCreateItem)
        waitFor("the assignment") { table("assignments").size == 1 }
        val assignment = table("assignments").single()
        assertEquals("Fractions", assignment.path("title").asText())
        assertEquals(group.path("id").asLong(), assignment.path("recipients").path("groups")[0].asLong())
        assertEquals(url, assignment.path("attachments").path("links")[0].path("link_url").asText())
    }

    @Test
    fun job131_shareImageToChatAndLibrary() {
        classWithStudent()
        signIn(teacher)
        // An 8 by 8 PNG in the app's cache is enough of an image to share; its file name is what
        // the chat and library checks look for.
        val file = File(app.cacheDir, "diagram.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Passed as a file URI in EXTRA_STREAM, the way an image share hands over content.
        val image = { intent: Intent -> intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)) }
        val sheet = share("image/png", image)
        choose(sheet, sheet.getString(R.string.send_as_a_message))
        val chat = nextActivity()
        // The chat list labels the student as "Student" followed by their username, the first name
        // this test expects makeUser("student") to give.
        val studentName = "Student ${student.username}"
        waitShown(chat, studentName)
        click(chat.window.decorView, studentName)
        chat.findViewById<View>(R.id.textViewPost).performClick()
        // Waiting for any row, and then taking single(), also checks that one image produces
        // exactly one chat message.
        waitFor("the image sent") { table("chat_messages").isNotEmpty() }
        val sent = table("chat_messages").single().path("content").path("attachments").path("files")[0]
        assertEquals("diagram.png", sent.path("file_name").asText())

        val again = share("image/png", image)
        choose(again, again.getString(R.string.save_to_library))
        nextActivity()
        // Matched through the item's whole JSON text, because the file name may sit at any depth
        // in the library item.
        waitFor("the image in the library") { table("library_items").any { it.toString().contains("diagram.png") } }
        // single() requires that exactly one library item exists, and that it belongs to the
        // teacher who shared it.
        assertEquals(teacher.id, table("library_items").single().path("owner_id").asLong())
    }

    @Test
    fun shareWithoutSignInClosesAtOnce() {
        // Nobody signs in here, so the share screen has no session to work with.
        val sheet = share("text/plain") { it.putExtra(Intent.EXTRA_TEXT, "https://www.example.org/fractions") }
        waitFor("the share screen closed") { sheet.isFinishing }
        // Checks that the screen closes without ever showing one of its sheets.
        assertTrue(sheets((sheet as FragmentActivity).supportFragmentManager).isEmpty())
    }

    /** Opens [path] on the app's web host, as a link another app hands on; answers the screen it leads to. */
    private fun open(path: String): Activity {
        // The host is fixed as localhost and only the path selects the screen; the method returns
        // the activity that DeepLinkActivity starts, not the link activity itself.
        start(Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost$path")).setClass(app, DeepLinkActivity::class.java))
        return nextActivity()
    }

    @Test
    fun job132_openLinks() {
        classWithStudent()
        // The post is made through the server as the teacher before the student signs in, so the
        // student reaches it only by the link.
        val post = call("POST", "/messages", mapOf("message_type" to "note", "text" to "Field trip on Friday",
            "recipients" to mapOf("groups" to listOf(mapOf("id" to group.path("id").asLong())))), teacher.token)
        // Art belongs to a different teacher and the student is not a member, so joining by its
        // code is the only thing that can add them.
        val art = makeClass(makeUser("teacher"), name = "Art")
        signIn(student)
        val detail = open("/post/${post.path("id").asLong()}")
        assertTrue(detail is MessageDetailActivity)
        waitShown(detail, "Field trip on Friday")
        val page = open("/groups/${group.path("id").asLong()}")
        assertTrue(page is GroupDetailActivity)
        waitShown(page, "Math")
        // An invitation code joins its class, whose page opens then.
        open("/join/${art.path("code").asText()}")
        // Membership is read straight from the server store, which confirms that the join request
        // took place before the class page is checked.
        waitFor("the class joined") { student.id in Groups.memberIds(server.store, art.path("id").asLong()) }
        waitShown(nextActivity(), "Art")
        // A profile and an assignment open their screens, which load them by id.
        val profile = open("/profile/${teacher.id}")
        assertTrue(profile is ProfileActivity)
        // The profile screen receives the id in the "user_id" extra; the default of 0 would show
        // up as a mismatch if the extra were missing.
        assertEquals(teacher.id, profile.intent.getLongExtra("user_id", 0))
        val assignment = call("POST", "/assignments", mapOf("title" to "Essay", "due_at" to "2031-05-06T12:00:00Z",
            "recipients" to mapOf("groups" to listOf(mapOf("id" to group.path("id").asLong())))), teacher.token)
        val item = open("/assignments/${assignment.path("id").asLong()}")
        assertTrue(item is TimelineItemDetailActivity)
        // The timeline id is built as "assignment:<assignment id>:<student id>"; for example,
        // assignment 5 for student 2 gives "assignment:5:2".
        assertEquals("assignment:${assignment.path("id").asLong()}:${student.id}", item.intent.getStringExtra("timeline_id"))
    }

    @Test
    fun job132_linkToMissingPost() {
        // This signIn overload takes a user type instead of an account; no post has been made in
        // this test, so a post with id 999 is not expected to exist.
        signIn("student")
        val detail = open("/post/999")
        // The screen stays open and shows the unavailable message, rather than closing or opening
        // a post.
        waitShown(detail, detail.getString(R.string.post_unavailable))
    }
}
