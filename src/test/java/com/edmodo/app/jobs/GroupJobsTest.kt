package com.edmodo.app.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.Groups
import com.edmodo.app.JobTest
import com.edmodo.app.page.group.GroupInvitationActivity
import com.edmodo.app.page.launch.DeepLinkActivity
import com.edmodo.app.page.group.ArchivedGroupsActivity
import com.edmodo.app.page.group.GroupListActivity
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 46-63 (jobs.md, group C): classes and groups, their members, codes and pages (a tall screen shows whole forms). */
@Config(qualifiers = "w400dp-h1600dp")
class GroupJobsTest : JobTest() {

    @Test
    fun job46_seeGroupsAndUnarchiveOne() {
        val teacher = signIn("teacher")
        group(teacher, "Chess")
        val drama = group(teacher, "Drama")
        call("PUT", "/groups/${drama.id()}", mapOf("archived" to true), teacher.token)
        val list = start(GroupListActivity.createIntent())
        waitFor("the groups") { "Chess" in texts(list) }
        assertFalse("Drama" in texts(list))
        click(list, "Archived groups")
        val archived = nextActivity() as ArchivedGroupsActivity
        click(archived, "Unarchive")
        dialogButton(android.content.DialogInterface.BUTTON_POSITIVE)
        waitFor("the group restored") { !server.store.table("groups")[drama.id()]!!.path("archived").asBoolean() }
    }

    @Test
    fun job47_joinWithCodeAndWrongCode() {
        val teacher = makeUser("teacher")
        val chess = group(teacher, "Chess")
        signIn("teacher")
        val list = start(GroupListActivity.createIntent())
        waitFor("the list") { list.findViewById<View>(R.id.fabJoin) != null }
        list.findViewById<View>(R.id.fabJoin).performClick()
        enterInDialog("zzzzzz")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This group code is not valid." }
        list.findViewById<View>(R.id.fabJoin).performClick()
        enterInDialog(chess.path("code").asText())
        waitFor("the group joined") { server.store.table("group_memberships").size == 2 }
        assertEquals("read_write_member", server.store.table("group_memberships").values.last().path("type").asText())
    }

    @Test
    fun job48_acceptEmailedInvitationLink() {
        val teacher = makeUser("teacher")
        val chess = group(teacher, "Chess")
        val student = makeUser("student")
        call("PUT", "/users/${student.id}", mapOf("email" to "kid@example.com"), student.token)
        call("POST", "/group_invitations", mapOf("group_id" to chess.id(), "emails" to listOf("kid@example.com")), teacher.token)
        val invite = call("GET", "/group_invitations?group_id=${chess.id()}", token = student.token)[0]
        signIn(student)
        start(Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/group_invitations/${invite.id()}?email=kid@example.com"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java))
        assertTrue(nextActivity() is GroupInvitationActivity)
        waitFor("the invitation accepted") { chess.id() in Groups.groupIdsOf(server.store, student.id) }
        assertTrue(call("GET", "/group_invitations?group_id=${chess.id()}", token = student.token)[0].path("accepted").asBoolean())
    }

    @Test
    fun job49_createGroupAndSmallGroup() {
        val teacher = signIn("teacher")
        group(teacher, "Chess")
        val list = start(GroupListActivity.createIntent())
        waitFor("the groups") { "Chess" in texts(list) }
        list.findViewById<View>(R.id.fabCreate).performClick()
        val create = nextActivity()
        waitFor("the form") { all(create.window.decorView) { it is EditText }.isNotEmpty() }
        (all(create.window.decorView) { it is EditText }.first() as EditText).setText("Drama")
        click(create, "Subject area")
        val subjects = nextActivity()
        click(subjects, "Science")
        click(subjects, "Biology")
        result(subjects, create)
        click(create, "Create group")
        waitFor("the group created") { server.store.table("groups").values.any { it.path("title").asText() == "Drama" } }
        val drama = server.store.table("groups").values.first { it.path("title").asText() == "Drama" }
        assertEquals("biology", drama.path("subject").asText())
        result(create, list)
        waitFor("the new group first") { Groups.membership(server.store, drama.path("id").asLong(), teacher.id)!!.path("ranking").asInt() == 1 }
        val detail = nextActivity()
        click(detail, "Small groups")
        click(detail, "Create a small group")
        enterInDialog("Team A")
        waitFor("the small group") { server.store.table("groups").values.any { it.path("parent_group_id").asLong() == drama.path("id").asLong() } }
    }

    // Helpers: make data through the server, find and click what a user sees.

    private fun group(owner: Account, name: String, userType: String = "teacher") =
        call("POST", "/groups", mapOf("name" to name, "group_user_type" to userType), owner.token)

    private fun com.fasterxml.jackson.databind.JsonNode.id() = path("id").asLong()

    private fun all(view: View, test: (View) -> Boolean): List<View> =
        listOfNotNull(view.takeIf { it.isShown && test(it) }) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), test) } } ?: emptyList())

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the (clickable holder of the) last view showing [text]. */
    private fun click(activity: Activity, text: String) {
        fun holder(v: View?): View? = if (v == null || v.isClickable || v.parent is AdapterView<*>) v else holder(v.parent as? View)
        waitFor("\"$text\"") { all(activity.window.decorView) { it is TextView && it.text?.toString() == text }.any { holder(it) != null } }
        val view = all(activity.window.decorView) { it is TextView && it.text?.toString() == text }.mapNotNull { holder(it) }.last()
        (view.parent as? AdapterView<*>)?.let { it.performItemClick(view, it.getPositionForView(view), 0) } ?: view.performClick()
    }

    /** Hands what [from] finished with to [to], which started it for a result. */
    private fun result(from: Activity, to: Activity) {
        waitFor("a result") { from.isFinishing }
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    private fun dialogButton(which: Int) {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val id = mapOf(-1 to android.R.id.button1, -2 to android.R.id.button2).getValue(which)
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    private fun enterInDialog(text: String) {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText(text)
        dialogButton(-1)
    }
}
