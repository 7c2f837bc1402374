/*
 * Drives the app's library screens end to end under Robolectric against the test server that
 * JobTest provides. Each test seeds data through API calls, the server's store or CloudDrives
 * accounts, starts an activity, works it as a user would, and asserts on the texts shown or on
 * what the server stored. The helpers find views by the text they show, open a row's action sheet,
 * name folders, pick files, and pass results between activities with nextActivity and
 * returnResult. Order matters: a drive's token is set in SharedPref or Session before its tab is
 * tapped, and a form's result is returned to its opener only after its button is clicked. Screens
 * fill in after network calls, so checks poll through waitFor.
 */
package com.edmodo.app.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.apiserver.CloudDrives
import com.edmodo.apiserver.Json
import com.edmodo.app.JobTest
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.chat.ChatActivity
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.community.GroupsAndPagesActivity
import com.edmodo.app.page.group.enterprise.EnterpriseGroupFolderActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.library.LibraryActivity
import com.edmodo.app.page.library.LibrarySearchActivity
import com.edmodo.app.page.profile.settings.SettingsActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.util.ABTestUtils
import com.edmodo.library.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Date

/** Group G of the jobs (jobs.md): the library, with Google Drive and OneDrive. */
class LibraryJobsTest : JobTest() {

    /**
     * Creates a library folder through the API as [account], with parent 0 for the top level. It
     * returns the server's JSON, and callers read "id" from it to nest further folders or to share
     * the folder.
     */
    private fun folder(name: String, account: Account, parent: Long = 0) =
        call("POST", "/library_items", mapOf("type" to "folder", "parent_id" to parent, "item" to mapOf("name" to name)), account.token)

    /** Taps what shows [text] (in the dialog on top, if any), as a user does: the nearest view that takes a tap. */
    private fun Activity.tap(text: String) {
        // Set inside the wait's lambda, so that the climb to a clickable parent below can start
        // from the match.
        var view: View? = null
        // The description is built once, at call time, so the texts it lists are those shown
        // before the wait began.
        waitFor("\"$text\" in ${texts(this)}") {
            // A dialog counts only while it is still showing, since the latest dialog may already
            // be dismissed.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            // The dialog is searched first, so a label that also shows behind it is taken from the
            // dialog. Otherwise the activity's own window is searched.
            view = dialog?.let { find(it, text) } ?: find(window.decorView, text)
            view != null
        }
        // Climbs from the matched view through its parents to the first one with a click listener,
        // so a label inside a list row taps the whole row. If no parent has a listener, view ends
        // as null and the next line throws.
        while (view != null && !view!!.hasOnClickListeners()) view = view!!.parent as? View
        view!!.performClick()
        // The condition already holds, so waitFor makes a single pass after the click before the
        // caller goes on.
        waitFor("the tap") { true }
    }

    /**
     * Polls until [text] is among the texts the activity shows.
     */
    private fun Activity.waitForText(text: String) = waitFor("\"$text\" in ${texts(this)}") { text in texts(this) }

    @Test
    fun job98_browseLibraryAndDrives() {
        val teacher = signIn("teacher")
        val unit = folder("Unit 1", teacher)
        // Nests "Week 2" inside "Unit 1", so it shows only after the tap on Unit 1 below.
        folder("Week 2", teacher, unit.path("id").asLong())
        val library = start(LibraryActivity.createIntent())
        library.waitForText("Unit 1")
        library.tap("Unit 1")
        library.waitForText("Week 2")

        // Creates a Google account in the server's store and stores its token before the tab is
        // tapped, so the tab lists that account's files.
        val google = CloudDrives.signIn(server.store, teacher.id, "google")
        CloudDrives.put(server.store, google, "Essay.docx", "draft".toByteArray())
        SharedPref.set(SharedPrefKey.GOOGLE_ACCESS_TOKEN, google)
        library.tap("Google Drive")
        library.waitForText("Essay.docx")

        val office = CloudDrives.signIn(server.store, teacher.id, "office")
        // With null content, "Slides" acts as a folder; its returned value becomes the parent of
        // Intro.pptx on the next line.
        val slides = CloudDrives.put(server.store, office, "Slides", null)
        CloudDrives.put(server.store, office, "Intro.pptx", ByteArray(10), slides)
        // The OneDrive token goes into Session, not SharedPref as the Google one does.
        Session.office365AccessToken = office
        library.tap("OneDrive")
        library.waitForText("Slides")
        // Intro.pptx sits inside Slides, so it must not show at the top level of the drive.
        assertFalse("Intro.pptx" in texts(library))
        library.tap("Slides")
        library.waitForText("Intro.pptx")
    }

    /** The folders of [group] as [account] sees them from the group's menu. */
    private fun groupFolders(account: Account, group: Long): Activity {
        // Takes the first membership the server returns for this group and user.
        val membership = call("GET", "/group_memberships?group_id=$group&user_id=${account.id}", token = account.token)[0]
        // Parses the server's JSON into the app's model, so the intent carries the same types the
        // app builds. The !! throws if parsing gives null.
        val parsed = JsonUtil.fromJson(membership.toString(), GroupMembership::class.java)
        return start(EnterpriseGroupFolderActivity.createIntent(parsed!!.group, parsed))
    }

    @Test
    fun job98_groupFolders() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val group = makeClass(teacher, student).path("id").asLong()
        val unit = folder("Readings", teacher)
        // Shares the teacher's folder with the group as a shared item owned by the group.
        call("POST", "/library_items", mapOf("type" to "shared_item", "owner_type" to "group", "owner_id" to group,
            "item" to mapOf("id" to unit.path("id"), "type" to "folder")), teacher.token)
        // The link is posted into the folder after it is shared, so the student reaches it only
        // through the shared folder.
        call("POST", "/library_items", mapOf("item_type" to "link", "parent_id" to unit.path("id"),
            "link" to mapOf("title" to "Syllabus", "link_url" to "https://example.org")), teacher.token)
        // Switches the session to the student once the teacher's data is in place.
        signIn(student)
        val folders = groupFolders(student, group)
        folders.tap("Readings")
        folders.waitForText("Syllabus")
    }

    /**
     * A premium organisation's folders: the library tab of the premium page of a school in an
     * institution account. The organisation keeps them outside the app, so they are written to the
     * store; the app shows them to its members with no purchase check.
     */
    @Test
    fun job98_premiumFolders() {
        val teacher = makeUser("teacher")
        val school = call("POST", "/schools", mapOf("name" to "North High"), teacher.token).path("id").asLong()
        // The school is flagged directly in the store rather than through an API call.
        server.store.table("schools")[school]!!.put("is_enterprise", true)
        // Ties the teacher to the school with a verified join status; with that, the school is
        // listed under "My pages".
        server.store.users[teacher.id]!!.put("school_id", school).put("school_name", "North High").put("join_school_request_status", "verified")
        // Inserts a library item straight into the store, owned by the school as publisher and
        // open to members. It returns the new id, so one call's result can serve as the parent of
        // another.
        fun publisherItem(type: String, name: String, parent: Long = 0, item: Any? = null) = server.store.insert("library_items", Json.obj("parent_id" to parent,
            "type" to type, "owner_type" to "publisher", "owner_id" to school, "permission" to "members", "name" to name, "item" to item)).path("id").asLong()
        // The inner call creates the "Standards" folder first, and its id becomes the parent of
        // the link.
        publisherItem("link", "Pacing guide", publisherItem("folder", "Standards"), Json.obj("title" to "Pacing guide", "link_url" to "https://example.org/pacing"))
        signIn(teacher)
        val pages = start(GroupsAndPagesActivity.createIntent())
        click(pages, "My pages")
        pages.tap("North High")
        // Tapping the school starts a new activity, which nextActivity picks up.
        val community = nextActivity()
        click(community, "Library")
        community.waitForText("Standards")
        assertFalse("Pacing guide" in texts(community))
        community.tap("Standards")
        community.waitForText("Pacing guide")
    }

    /** Names a new folder in the create-folder screen [parent] opened, and hands the name back. */
    private fun nameFolder(parent: Activity, name: String) {
        // The create-folder screen is a separate activity started by [parent].
        val form = nextActivity()
        form.findViewById<EditText>(R.id.editTextFolderName).setText(name)
        form.findViewById<View>(R.id.buttonCreate).performClick()
        // Passes the form's result back to [parent], which then lists the new folder.
        returnResult(form, parent)
    }

    @Test
    fun job99_createFolderAndSharedGroupFolder() {
        val teacher = signIn("teacher")
        val library = start(LibraryActivity.createIntent())
        library.waitForText("Add files")
        library.tap("Add files")
        library.tap("Create folder")
        val form = nextActivity()
        val create = form.findViewById<View>(R.id.buttonCreate)
        // A name of spaces only must leave the create button disabled.
        form.findViewById<EditText>(R.id.editTextFolderName).setText("   ")
        assertFalse("a blank name can't be confirmed", create.isEnabled)
        form.findViewById<EditText>(R.id.editTextFolderName).setText("Unit 1")
        create.performClick()
        // The library shows Unit 1 only after the form's result reaches it.
        returnResult(form, library)
        library.waitForText("Unit 1")

        val student = makeUser("student")
        val group = makeClass(teacher, student).path("id").asLong()
        val folders = groupFolders(teacher, group)
        // The group's folder screen offers its own entry for adding a folder.
        folders.waitForText("Upload to folder")
        folders.tap("Upload to folder")
        nameFolder(folders, "Readings")
        folders.waitForText("Readings")
        // Checks, as the student, that the new folder was shared into the group's context and not
        // just kept in the teacher's library.
        val shared = call("GET", "/library_items?context_type=group&context_id=$group&page=1", token = student.token)
        assertEquals("Readings", shared[0].path("item").path("name").asText())
    }

    /** Adds a file of [size] bytes from the device, the system picker answering with it. */
    private fun pickFile(library: Activity, name: String, size: Int) {
        // The read permission is granted before "Add file", so that the flow goes on to the system
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        library.tap("Add files")
        library.tap("Add file")
        // Takes the picker intent the library started for a result, and checks it is an
        // open-document request.
        val picker = shadowOf(library).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Writes a file of [size] zero bytes into the cache directory as the picked document.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(size)) }
        // Answers that same intent with RESULT_OK and the file's URI, as the system picker would.
        shadowOf(library).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun job100_uploadFileAndAddLink() {
        val teacher = signIn("teacher")
        val library = start(LibraryActivity.createIntent())
        library.waitForText("Add files")
        pickFile(library, "Rubric.pdf", 2048)
        library.waitForText("Rubric.pdf")
        // Polls the server until one item exists, meaning the upload has finished.
        waitFor("the upload") { call("GET", "/library_items?page=1", token = teacher.token).size() == 1 }

        // The second item is added from the toolbar's add menu instead of the "Add files" button.
        shadowOf(library).clickMenuItem(R.id.mnuAdd)
        library.tap("Add link")
        val form = nextActivity()
        form.findViewById<EditText>(R.id.editTextUrl).setText("https://example.org/notes")
        form.findViewById<EditText>(R.id.editTextTitle).setText("Class notes")
        shadowOf(form).clickMenuItem(R.id.mnuAdd)
        returnResult(form, library)
        library.waitForText("Class notes")
        val items = call("GET", "/library_items?page=1", token = teacher.token)
        // The server lists the link first and the file second, which the size check below relies
        // on by taking index 1.
        assertEquals(listOf("Class notes", "Rubric.pdf"), items.map { it.path("name").asText() })
        // 2048 bytes stored means the whole picked file was uploaded.
        assertEquals(2048, items[1].path("item").path("size").asInt())
    }

    /** Opens the action sheet of the row showing [text]. */
    private fun Activity.more(text: String) {
        waitForText(text)
        var row = find(window.decorView, text)!!
        // Climbs to the direct child of the RecyclerView, which is the row. If the text is not
        // inside a list, the cast to View fails at the root.
        while (row.parent !is RecyclerView) row = row.parent as View
        // Each row carries its own ivMore button, which opens that row's action sheet.
        row.findViewById<View>(R.id.ivMore).performClick()
        waitFor("the sheet") { true }
    }

    @Test
    fun job101_moveCopyDeleteLibraryItems() {
        val teacher = signIn("teacher")
        val unit = folder("Unit 1", teacher).path("id").asLong()
        call("POST", "/library_items", mapOf("item_type" to "link", "link" to mapOf("title" to "Notes", "link_url" to "https://example.org")), teacher.token)
        val library = start(LibraryActivity.createIntent())
        library.more("Notes")
        library.tap("Move")
        val move = nextActivity()
        move.tap("Unit 1")
        // "Go back" shows once the move screen has entered Unit 1, so the move targets that
        // folder.
        move.waitForText("Go back")
        shadowOf(move).clickMenuItem(R.id.mnuMove)
        // The move screen finishes once the move is done.
        waitFor("the move") { move.isFinishing }
        val inUnit = call("GET", "/library_items?folder_id=$unit&page=1", token = teacher.token)
        assertEquals("Notes", inUnit[0].path("name").asText())

        // The library is still in the top level, so tapping Unit 1 enters the folder where Notes
        // now sits.
        library.tap("Unit 1")
        library.more("Notes")
        library.tap("Copy")
        val copy = nextActivity()
        copy.waitForText("Unit 1")
        // The copy screen shows the top level, so Notes is copied there while the original stays
        // in Unit 1.
        shadowOf(copy).clickMenuItem(R.id.actionCopy)
        waitFor("the copy") { copy.isFinishing }
        val top = call("GET", "/library_items?page=1", token = teacher.token)
        // The top level now holds Unit 1 and the copy of Notes.
        assertEquals(listOf("Unit 1", "Notes"), top.map { it.path("name").asText() })

        library.tap("Go back")
        library.waitForText("Unit 1")
        // After going back, "Notes" here is the top-level copy, so the delete leaves only Unit 1
        // at the top.
        library.more("Notes")
        library.tap("Delete")
        library.tap("OK")
        waitFor("the delete") { call("GET", "/library_items?page=1", token = teacher.token).size() == 1 }
    }

    @Test
    fun job101_driveItemsPermissionShareMoveDelete() {
        val teacher = signIn("teacher")
        val google = CloudDrives.signIn(server.store, teacher.id, "google")
        // Given a Google Docs mime type, this item is a native document rather than an uploaded
        // file.
        CloudDrives.put(server.store, google, "Lesson plan", ByteArray(3), mimeType = "application/vnd.google-apps.document")
        CloudDrives.put(server.store, google, "Old.txt", ByteArray(3))
        SharedPref.set(SharedPrefKey.GOOGLE_ACCESS_TOKEN, google)
        val library = start(LibraryActivity.createIntent())
        library.tap("Google Drive")
        library.tap("Lesson plan")
        // Opening the document adds one permission to it on the server, which means it is now
        // shared by link.
        waitFor("the document shared by link") { server.store.table("drive_items").values.any { it.path("permissions").size() == 1 } }
        library.more("Old.txt")
        library.tap("Delete")
        library.tap("OK")
        // Only the two Google items exist at this point, so one left means Old.txt is gone.
        waitFor("the delete") { server.store.table("drive_items").size == 1 }

        val office = CloudDrives.signIn(server.store, teacher.id, "office")
        CloudDrives.put(server.store, office, "Slides", null)
        CloudDrives.put(server.store, office, "Intro.pptx", ByteArray(10))
        Session.office365AccessToken = office
        library.tap("OneDrive")
        library.tap("Intro.pptx")
        // Opening the OneDrive file gives it a share link on the server.
        waitFor("the share link") { server.store.table("drive_items").values.any { it.has("share_link") } }
        library.more("Intro.pptx")
        library.tap("Move")
        val move = nextActivity()
        move.tap("Slides")
        shadowOf(move).clickMenuItem(R.id.mnuMove)
        waitFor("the move") { server.store.table("drive_items").values.any { it.path("name").asText() == "Intro.pptx" && it.path("parent").asText().startsWith("o") } }
    }

    @Test
    fun job102_searchLibrary() {
        val teacher = signIn("teacher")
        val unit = folder("Unit 1", teacher).path("id").asLong()
        folder("Fractions unit", teacher, unit)
        folder("Geometry", teacher)
        val library = start(LibraryActivity.createIntent())
        library.waitForText("Geometry")
        // Reaches the text field inside the SearchView through appcompat's search_src_text id.
        val box = library.findViewById<SearchView>(R.id.contentSearchView).findViewById<View>(androidx.appcompat.R.id.search_src_text)
        // A touch while the list still refreshes opens nothing: touched until the search opens.
        waitFor("the search to open") {
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            // Peeking leaves the started activity in place for nextActivity to take.
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
        }
        val search = nextActivity()
        // An upper-case query submitted at once; the assertions below check matching that ignores
        // case.
        search.findViewById<SearchView>(R.id.contentSearchView).setQuery("UNIT", true)
        search.waitForText("Fractions unit")
        // "Fractions unit" sits inside Unit 1 yet still matches, so the search covers nested
        // folders as well as the top level.
        assertEquals(listOf("Fractions unit", "Unit 1"), texts(search).filter { it.contains("unit", ignoreCase = true) }.sorted())
        assertFalse("Geometry" in texts(search))
    }

    @Test
    fun job102_oneDriveFooterRetryKeepsResults() {
        val teacher = signIn("teacher")
        val office = CloudDrives.signIn(server.store, teacher.id, "office")
        (1..51).forEach { CloudDrives.put(server.store, office, "Notes %02d.txt".format(it), ByteArray(1)) }
        Session.office365AccessToken = office
        val search = start(LibrarySearchActivity.createIntent(1, 0))
        search.findViewById<SearchView>(R.id.contentSearchView).setQuery("notes", true)
        search.waitForText("Notes 01.txt")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        // The sign-in has run out when the user drags to the end: the second page fails on the footer.
        Session.office365AccessToken = "expired"
        val start = android.os.SystemClock.uptimeMillis()
        // Sends a touch at the list's horizontal center, timed from a shared start, so the events
        // form one gesture.
        fun touch(action: Int, y: Float, time: Long) = list.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, list.width / 2f, y, 0))
        // Press near the bottom, then drag far above the top: a long upward drag that scrolls the
        // list to its end.
        touch(MotionEvent.ACTION_DOWN, list.height - 1f, 0)
        touch(MotionEvent.ACTION_MOVE, list.height - 100f, 20)
        touch(MotionEvent.ACTION_MOVE, -100000f, 40)
        touch(MotionEvent.ACTION_UP, -100000f, 60)
        // Looks up the footer's networkError view anew on each call, since the footer is recreated
        // as the list changes.
        val retry = { all(list) { it.id == R.id.networkError }.firstOrNull() }
        waitFor("the footer's retry") { retry() != null }
        // The token is restored before the retry, so the retried page loads.
        Session.office365AccessToken = office
        retry()!!.performClick()
        val adapter = list.adapter as com.edmodo.app.widget.adapter.BaseRecyclerAdapter<*>
        // 51 items means the retried page was appended to the results already shown, not swapped
        // in for them.
        waitFor("the second page added to the first", 10) { adapter.listSize == 51 }
    }

    @Test
    fun job103_saveReceivedFileToLibrary() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val group = makeClass(teacher, student).path("id").asLong()
        val readings = folder("Readings", teacher).path("id")
        call("POST", "/library_items", mapOf("type" to "shared_item", "owner_type" to "group", "owner_id" to group,
            "item" to mapOf("id" to readings, "type" to "folder")), teacher.token)
        val item = call("POST", "/library_items", mapOf("type" to "file", "parent_id" to readings,
            "item" to mapOf("file_name" to "Diagram.png", "s3_name" to upload(teacher, "Diagram.png", ByteArray(300)).path("filename").asText())), teacher.token)
        signIn(student)
        // Builds the app's File model from the item's inner JSON to open the preview.
        val file = JsonUtil.fromJson(item.path("item").toString(), com.edmodo.app.model.datastructure.File::class.java)
        val preview = start(ImagePreviewActivity.createIntent(file, 6))
        shadowOf(preview).clickMenuItem(R.id.mnuSaveToLibrary)
        val save = nextActivity()
        // The save screen finishes once the copy into the student's library is done.
        waitFor("the copy") { save.isFinishing }
        val backpack = call("GET", "/library_items?page=1", token = student.token)
        assertEquals("Diagram.png", backpack[0].path("name").asText())
        // The copy keeps the original's 300-byte size.
        assertEquals(300, backpack[0].path("item").path("size").asInt())
    }

    /** Picks [name] in the library picker that [from] opens, and hands it back. */
    private fun pick(from: Activity, name: String) {
        val picker = nextActivity()
        picker.tap(name)
        // The picker finishes on a pick, and only then is its result handed back.
        waitFor("the pick") { picker.isFinishing }
        returnResult(picker, from)
    }

    @Test
    fun job104_attachLibraryItemsToPost() {
        val teacher = signIn("teacher")
        call("POST", "/library_items", mapOf("item_type" to "link", "link" to mapOf("title" to "Notes", "link_url" to "https://example.org")), teacher.token)
        val google = CloudDrives.signIn(server.store, teacher.id, "google")
        CloudDrives.put(server.store, google, "Lesson plan", ByteArray(3), mimeType = "application/vnd.google-apps.document")
        SharedPref.set(SharedPrefKey.GOOGLE_ACCESS_TOKEN, google)
        val composer = start(ComposerActivity.createIntent(ComposerData()))
        // Each attachment round starts from the composer's non-media attachment button.
        composer.findViewById<View>(R.id.buttonAddNonMediaAttachment).performClick()
        composer.tap("From my Library")
        val picker = nextActivity()
        picker.tap("Google Drive")
        picker.tap("Lesson plan")
        waitFor("the pick") { picker.isFinishing }
        returnResult(picker, composer)
        composer.waitForText("Lesson plan")
        // The single drive item now has one permission, so attaching a Google document shares it
        // by link.
        assertTrue("shared by link to be attached", server.store.table("drive_items").values.single().path("permissions").size() == 1)

        composer.findViewById<View>(R.id.buttonAddNonMediaAttachment).performClick()
        composer.tap("From my Library")
        pick(composer, "Notes")
        composer.waitForText("Notes")
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun job104_attachLibraryItemToAssignmentTurnIn() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        val group = makeClass(teacher, student).path("id").asLong()
        // The due date is one day ahead: 86,400,000 ms is 24 × 60 × 60 × 1000.
        val id = call("POST", "/assignments", mapOf("title" to "Lab report", "due_at" to Json.time(Date(System.currentTimeMillis() + 86_400_000L)),
            "recipients" to mapOf("groups" to listOf(mapOf("id" to group)))), teacher.token).path("id").asLong()
        // The file belongs to the student's own library, so the student can pick it when turning
        // in.
        val file = call("POST", "/library_items", mapOf("type" to "file",
            "item" to mapOf("file_name" to "Lab.pdf", "s3_name" to upload(student, "Lab.pdf", ByteArray(40)).path("filename").asText())), student.token)
        signIn(student)
        val page = start(TimelineItemDetailActivity.createIntent("assignment:$id"))
        // The attach button may appear more than once in the hierarchy, so the first match is
        // clicked.
        waitFor("the attach button") { all(page.window.decorView) { it.id == R.id.buttonAttach }.isNotEmpty() }
        all(page.window.decorView) { it.id == R.id.buttonAttach }.first().performClick()
        choose(page, "File from Backpack")
        pick(page, "Lab.pdf")
        page.waitForText("Lab.pdf")
        shadowOf(page).clickMenuItem(R.id.menuSubmit)
        waitFor("the turn-in") { server.store.table("assignment_submissions").size == 1 }
        val attached = server.store.table("assignment_submissions").values.single().path("attachments").path("files")
        // The submission's attachment carries the library item's inner id, not the id of the
        // library entry.
        assertEquals(file.path("item").path("id").asLong(), attached.single().path("id").asLong())
    }

    @Test
    fun job104_attachLibraryItemToChat() {
        val teacher = makeUser("teacher")
        val student = makeUser("student")
        makeClass(teacher, student)
        // Opens a direct-message room between the teacher and the student.
        val room = call("POST", "/chat_rooms", mapOf("member_ids" to listOf(student.id), "chat_room_type" to "direct_message"), teacher.token).path("id").asLong()
        call("POST", "/library_items", mapOf("item_type" to "link", "link" to mapOf("title" to "Notes", "link_url" to "https://example.org/notes")), teacher.token)
        signIn(teacher)
        val chat = start(ChatActivity.createIntent(room))
        // The safe call covers the view not existing yet while the chat loads.
        waitFor("the attach button") { chat.findViewById<View>(R.id.imageViewAttach)?.isShown == true }
        chat.findViewById<View>(R.id.imageViewAttach).performClick()
        choose(chat, "File from Library")
        pick(chat, "Notes")
        // Picking from the library sends the message with no further tap.
        waitFor("the message") { server.store.table("chat_messages").size == 1 }
        val link = server.store.table("chat_messages").values.single().path("content").path("attachments").path("links").single()
        assertEquals("https://example.org/notes", link.path("link_url").asText())
    }

    @Test
    fun job105_libraryStorageUsage() {
        // Puts the user in the enabled group of the storage test before signing in.
        server.store.insert("ab_tests", Json.obj("name" to "library-storage-limitation", "group" to "enabled"))
        val teacher = signIn("teacher")
        // Runs SplashActivity through setup; the wait below polls until ABTestUtils reports the
        // test as enabled.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the A/B test groups") { ABTestUtils.isLibraryStorageLimitationEnable() }
        val library = start(LibraryActivity.createIntent())
        library.waitForText("Add files")
        pickFile(library, "Scan.pdf", 2560)
        waitFor("the upload") { call("GET", "/library_items?page=1", token = teacher.token).size() == 1 }
        val settings = start(SettingsActivity.createIntent())
        // 2560 bytes ÷ 1024 = 2.5 KB, the usage the settings screen should report.
        settings.waitForText("You have used 2.5 KB. Learn about storage")
    }
}
