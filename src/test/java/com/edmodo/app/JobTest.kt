/*
 * Base class for the job tests. Before each test it clears process-wide caches by reflection and
 * starts a fresh ApiServer. It records every activity built through start so @After can close them
 * before stopping the server. Data is set up by calling the server's HTTP endpoints directly
 * through call (registration, the OAuth code and token, groups), and signIn puts the tokens into
 * Session. The view helpers walk view trees and shown dialogs. Every wait goes through waitFor,
 * which idles the main looper between checks so results posted from background threads get
 * delivered.
 */
package com.edmodo.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.edmodo.apiserver.ApiServer
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.todo.quiz.taking.QuizSubmitter
import com.edmodo.app.util.ActivityStackUtil
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.network.ServiceFactory
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.node.TextNode
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * The job tests' shared helper (GUIDE, "The start and the jobs"): each test gets the API
 * server's stand-in on the app's base URL, started empty; it makes users of a role through the
 * server's own endpoints and signs the app in as one, waits (bounded) on the main looper for what
 * the screens do, and follows the activities they start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {

    /**
     * Replaced in every startServer; a test may assign a server started with a data file, and
     * stopServer stops whichever server is current.
     */
    lateinit var server: ApiServer

    /**
     * One client for all calls made through call; upload sends its storage request on a separate
     * client.
     */
    private val http = OkHttpClient()
    private val mapper = ObjectMapper()

    @Before
    fun startServer() {
        // Runs before the server starts and before any activity is built, so this test's screens
        // see none of the state that earlier tests left.
        forgetEarlierTests()
        server = ApiServer().start()
    }

    /**
     * What earlier tests leave in the process: FileProvider keeps the roots of the first data
     * folder it served (each test has its own), and ServiceFactory the proxy of each service made
     * first, with its handler (OneApiServicesTest's point at a server of its own). The service's
     * closing notice, which the first screen of a process shows, counts as shown: a job's screens
     * don't depend on which test came first. ActivityStackUtil follows only the first Application
     * it is given: it forgets earlier tests' activities and follows this test's Application, as
     * the app's own start (Edmodo.onCreate) has it. EventBus forgets the subscribers that earlier
     * tests' screens, never stopped, left registered. QuizSubmitter keeps the answers of each quiz
     * by its id, which the next test's quiz may have again.
     */
    private fun forgetEarlierTests() {
        BaseActivity.setLastTimeShutdownAlertShown()
        // The flag is cleared and the list emptied before init is called, so init starts over with
        // this test's Application.
        ActivityStackUtil::class.java.getDeclaredField("registered").apply { isAccessible = true }.set(null, false)
        (ActivityStackUtil::class.java.getDeclaredField("activities").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        ActivityStackUtil.init(RuntimeEnvironment.getApplication())
        // With the default instance set to null, the next EventBus.getDefault() builds a new bus
        // that has no subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (QuizSubmitter.Companion::class.java.getDeclaredField("submitterMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The cache object's own field named map holds the proxies, so the map is read through a
        // second reflective lookup on the object's runtime class.
        val proxies = ServiceFactory::class.java.getDeclaredField("serviceCache").apply { isAccessible = true }.get(null)
        (proxies.javaClass.getDeclaredField("map").apply { isAccessible = true }.get(proxies) as MutableMap<*, *>).clear()
    }

    /** The screens this test has built, in order. */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /**
     * runCatching swallows any failure while closing screens or stopping the server, so JUnit
     * reports the test's own outcome.
     */
    @After
    fun stopServer() {
        // The screens are closed first, the last one first: a chat screen's live connection would
        // answer the server's going away on the main looper when a later test has begun.
        screens.asReversed().forEach { runCatching { it.close() } }
        // The port is closed first; a connection the app still holds only delays the rest.
        runCatching { server.stop() }
    }

    /** Calls the stand-in directly, as a run makes what a job needs; answers its JSON (or text). */
    fun call(method: String, path: String, body: Any? = null, token: String? = null): JsonNode {
        // The path is appended to the server's base URL as given. A null body gives a request with
        // no body, which OkHttp does not accept for POST or PUT, so those calls always pass one.
        val builder = Request.Builder().url(server.url + path)
            .method(method, body?.let { mapper.writeValueAsString(it).toRequestBody("application/json".toMediaType()) })
        // A token, when given, is sent as a bearer header; the registration and OAuth calls are
        // made without one.
        if (token != null) builder.header("Authorization", "Bearer $token")
        val request = builder.build()
        http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Any non-2xx answer fails the test with the method, path, status and body;
            // signInRefused relies on this throw to detect a refusal.
            if (!response.isSuccessful) throw AssertionError("$method $path: ${response.code} $text")
            // An empty body answers an empty object, so callers' path() lookups find missing nodes
            // instead of failing. A JSON content type is parsed. Any other body is wrapped as a
            // text node.
            return when {
                text.isEmpty() -> mapper.createObjectNode()
                response.header("Content-Type")?.contains("json") == true -> mapper.readTree(text)
                else -> TextNode(text)
            }
        }
    }

    /** A user of [role] ("teacher", "student" or "parent") that has been through onboarding. */
    class Account(val user: ObjectNode, val password: String, val token: String) {
        /**
         * path() does not throw: a user record with no id reads as 0.
         */
        val id: Long get() = user.path("id").asLong()
        val username: String get() = user.path("username").asText()
    }

    /**
     * Signs up a user of [role] on the server, with a full profile, and signs in once, which ends
     * onboarding; answers its account with a token for [call].
     */
    fun makeUser(role: String, username: String = role + server.store.nextId(), password: String = "secret12"): Account {
        // Role names map to the server's user_type values; any other role makes getValue throw
        // NoSuchElementException.
        val type = mapOf("teacher" to 1, "student" to 2, "parent" to 3).getValue(role)
        call("POST", "/registrations", mapOf(
            "user_type" to type, "username" to username, "password" to password,
            "first_name" to role.replaceFirstChar { it.uppercase() }, "last_name" to username,
            "date_of_birth" to "1990-01-01"
        ))
        // The token from this first sign-in stays on the Account so later calls act as this user.
        val token = tokens(username, password).path("access_token").asText()
        // The Account keeps the answer of /users/me, not the registration answer, so its fields
        // are the ones the server reports for the signed-in user.
        return Account(call("GET", "/users/me", token = token) as ObjectNode, password, token)
    }

    private fun tokens(username: String, password: String): JsonNode {
        // Two steps: the password earns an authorization code, and the code is exchanged for the
        // token set of access token, refresh token and expiry.
        val code = call("POST", "/oauth/authorize", mapOf("username" to username, "password" to password))
        return call("POST", "/oauth/token", mapOf("code" to code.path("authorization_code").asText(), "grant_type" to "authorization_code"))
    }

    /** A class of [owner]'s that [members] have joined with its code; answers the class. */
    fun makeClass(owner: Account, vararg members: Account, name: String = "Class ${server.store.nextId()}"): JsonNode {
        // The class is created as the owner's; each member then joins with the group's code using
        // its own token, so membership goes through the server's join endpoint.
        val group = call("POST", "/groups", mapOf("name" to name, "group_user_type" to "student"), owner.token)
        members.forEach { call("POST", "/groups/join", mapOf("code" to group.path("code").asText()), it.token) }
        return group
    }

    /** Makes a user of [role] and signs the app in as that user, as the sign-in screen does. */
    fun signIn(role: String): Account = makeUser(role).also { signIn(it) }

    /**
     * A fresh token pair is fetched on every sign-in, so the app's session does not share tokens
     * with the Account's own.
     */
    fun signIn(account: Account) {
        val tokens = tokens(account.username, account.password)
        Session.refreshToken = tokens.path("refresh_token").asText()
        Session.expireInSecond = tokens.path("expires_in").asInt()
        Session.accessToken = tokens.path("access_token").asText()
        // With the tokens in Session, the current user is fetched off the main thread, the way the
        // app's network calls have to run.
        background { OneAPI.service.getMe() }
    }

    /** Runs [work] off the main thread, as the app's network calls must be, and answers its result. */
    fun <T> background(work: () -> T): T = Executors.newSingleThreadExecutor().let { executor ->
        try {
            // get() blocks until the work ends and rethrows its failure wrapped in an
            // ExecutionException. The executor is new for each call and is shut down in finally,
            // so no thread outlives the call.
            executor.submit(Callable { work() }).get()
        } finally {
            executor.shutdown()
        }
    }

    /** Idles the main looper until [condition] holds; fails after [seconds]. */
    fun waitFor(what: String, seconds: Int = 30, condition: () -> Boolean) {
        // The deadline is checked only after the condition, so the condition is tried at least
        // once even when seconds is 0; the default of 30 gives a 30000 ms bound.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // Each round first runs every task due on the main looper, which delivers callbacks
            // that background work has posted.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The next activity the app starts, built and shown. */
    fun nextActivity(): Activity {
        var intent: Intent? = null
        waitFor("an activity to start") {
            // nextStartedActivity removes the intent it returns, so each start is handed out once;
            // the intent is kept from the wait for use after it.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return start(intent!!)
    }

    /** Builds and shows the activity [intent] names. */
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The controller is recorded so that stopServer closes this screen after the test.
        return Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()
    }

    /** Hands the result [child] finished with to [parent], which started it for a result. */
    fun returnResult(child: Activity, parent: Activity) {
        val result = shadowOf(child)
        // The child's own launch intent is passed as the request intent; receiveResult matches it
        // against the parent's started-for-result records to find the request code.
        shadowOf(parent).receiveResult(child.intent, result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first view shown under [root] whose text is [text]. */
    fun find(root: View, text: String): View? = when {
        // A hidden TextView never matches, but the walk still goes into hidden groups, unlike
        // texts. The first match in depth-first child order wins.
        root is TextView && root.text?.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the clickable holder of [text] under [root]. */
    fun click(root: View, text: String) {
        var view = find(root, text) ?: throw AssertionError("No \"$text\" in ${texts(root)}")
        // Climbs to the nearest clickable ancestor, since a label usually sits inside the
        // clickable row or button.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** The views shown under [view] that pass [test]. */
    fun all(view: View, test: (View) -> Boolean): List<View> =
        listOfNotNull(view.takeIf { it.isShown && test(it) }) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), test) } } ?: emptyList())

    /** Clicks the (clickable holder of the) last view showing [text], in the screen or a dialog over it. */
    fun click(activity: Activity, text: String, exact: Boolean = true) {
        // A view qualifies when it is clickable itself or is a direct child of an AdapterView,
        // whose rows take clicks through the list. Otherwise its parents are tried, and null means
        // no ancestor qualifies.
        fun holder(v: View?): View? = if (v == null || v.isClickable || v.parent is AdapterView<*>) v else holder(v.parent as? View)
        // The activity's decor view comes first and then each dialog still showing, in the order
        // they were shown, so later matches are on dialogs shown later.
        fun views() = (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
            .flatMap { root -> all(root) { it is TextView && it.text?.toString()?.let { t -> if (exact) t == text else text in t } == true } }
        // When exact is false, the label only has to contain text; for example "Art" matches a
        // label reading "Art 1".
        waitFor("\"$text\"") { views().any { holder(it) != null } }
        // Taking the last match prefers a dialog over the screen behind it. An AdapterView row is
        // clicked through performItemClick with its position, so the list's item listener fires.
        val view = views().mapNotNull { holder(it) }.last()
        (view.parent as? AdapterView<*>)?.let { it.performItemClick(view, it.getPositionForView(view), 0) } ?: view.performClick()
    }

    /** The first shown view of [id] under [root]. */
    fun shown(root: View, id: Int): View? = when {
        // A hidden root answers null at once, so a view with the id inside a hidden group is never
        // found.
        !root.isShown -> null
        root.id == id -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), id) }
        else -> null
    }

    /** The shown view [id] on a dialog. */
    fun dialogView(id: Int): View {
        // Only dialogs still showing are searched, and only a shown view counts, so a view on a
        // dismissed dialog is ignored.
        fun find() = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf { v -> v.isShown } }
        waitFor("a dialog with its view") { find() != null }
        return find()!!
    }

    /** Clicks the dialog button [which] (DialogInterface.BUTTON_...) of the dialog shown last. */
    fun dialogButton(which: Int) {
        // Only the positive and negative buttons are mapped, to the framework ids button1 and
        // button2; any other value makes getValue throw.
        val id = mapOf(DialogInterface.BUTTON_POSITIVE to android.R.id.button1, DialogInterface.BUTTON_NEGATIVE to android.R.id.button2).getValue(which)
        // A wait indicator may come first; the dialog asked for is the one with the button.
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id)?.isShown == true } == true }
        // The latest dialog is read again here; it is the one the wait accepted as long as no
        // other dialog opened in between.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /**
     * A node with no id reads as 0 instead of throwing.
     */
    fun JsonNode.id() = path("id").asLong()

    /** The records of the stand-in's table [name]. */
    fun table(name: String) = server.store.table(name).values

    /**
     * Recurses into each fragment's child manager, so sheets opened by nested fragments are found
     * as well as top-level ones.
     */
    fun sheets(manager: FragmentManager): List<ListSelectionBottomSheetFragment> =
        manager.fragments.flatMap { listOfNotNull(it as? ListSelectionBottomSheetFragment) + sheets(it.childFragmentManager) }

    /** Picks [option] on the option sheet that shows it over [activity]. */
    fun choose(activity: Activity, option: String) {
        var sheet: View? = null
        waitFor("a sheet with \"$option\"") {
            // A sheet whose dialog has no window yet is skipped until a later round; when several
            // sheets show the option, the last one is taken.
            sheet = sheets((activity as FragmentActivity).supportFragmentManager).mapNotNull { it.dialog?.window?.decorView }
                .lastOrNull { find(it, option) != null }
            sheet != null
        }
        click(sheet!!, option)
    }

    /** Uploads [bytes] as [name] the way the app does (signed form, then the storage bucket); answers the signed form. */
    fun upload(account: Account, name: String, bytes: ByteArray): JsonNode {
        // The server answers the target URL and the form fields that have to go with the file; the
        // fields are added unchanged and before the file part.
        val params = call("GET", "/files/s3_upload_params?bucket=attachments&filename=$name", token = account.token)
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.path("upload_payload").fields().forEach { form.addFormDataPart(it.key, it.value.asText()) }
        form.addFormDataPart("file", name, bytes.toRequestBody())
        // The form goes to the URL the server named and not through call, so no bearer token is
        // sent.
        OkHttpClient().newCall(Request.Builder().url(params.path("url").asText()).post(form.build()).build()).execute().close()
        return params
    }

    /** Hands the file picker that [activity] has just started a file [name] holding [text]. */
    fun pickFile(activity: Activity, name: String, text: String) {
        // Reads and removes the latest start-for-result record; the picker activity is never
        // built, only answered.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(activity.cacheDir, name).apply { writeText(text) }
        // The result's data is a file URI in the activity's cache directory, as a picker would
        // return.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Starts what [activity] asked for a result, lets [work] act there, and hands its result back. */
    fun forResult(activity: Activity, work: (Activity) -> Unit) {
        var request: ShadowActivity.IntentForResult? = null
        // The record is kept from inside the wait, because reading it removes it.
        waitFor("a screen for a result") { shadowOf(activity).nextStartedActivityForResult?.also { request = it } != null }
        val screen = start(request!!.intent)
        work(screen)
        // The screen's result code and data are final only once it is finishing.
        waitFor("the result") { screen.isFinishing }
        shadowOf(activity).receiveResult(request!!.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // A condition that already holds idles the main looper once, so the parent handles the
        // result before this returns.
        waitFor("the result handled") { true }
    }

    /** The texts shown under [view]. */
    fun texts(view: View): List<String> = when {
        // A hidden view drops its subtree here, unlike find; blank texts are left out.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
