/*
 * Runs the service interfaces built by ServiceFactory against a local MockWebServer and checks the
 * requests they send. The tests then check how the answers are read back. A shared handler points
 * the factory at the server's address, which is reset before each test. Calls run on a single
 * worker thread, and each test queues a reply before a call and then inspects the recorded
 * request.
 */
package com.edmodo.app.model.network.service.oneapi

import android.net.Uri
import com.edmodo.app.application.env.AppSettings
import com.edmodo.network.ServiceFactory
import com.edmodo.network.ServiceHandler
import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The service interfaces, run through ServiceFactory against a local server, send the requests
 * their callers mean.
 */
@RunWith(RobolectricTestRunner::class)
class OneApiServicesTest {

    /**
     * The token is fixed and the URI methods are stubs; only base changes, set in setUp.
     */
    class Handler : ServiceHandler {
        var base = ""
        override val baseUrl get() = base
        override val bareToken get() = "t"
        override fun getMimeType(uri: Uri) = "text/plain"
        override fun getFileName(uri: Uri) = ""
        override fun openInputStream(uri: Uri): InputStream = throw UnsupportedOperationException()
    }

    companion object {
        /**
         * One handler is shared by every test and given to ServiceFactory each time, so setUp must
         * refresh its base for the new server.
         */
        val handler = Handler()
        /**
         * A single worker thread runs every call in turn.
         */
        val worker = Executors.newSingleThreadExecutor()
    }

    private inline fun <reified T> service(): T = ServiceFactory.getOrCreate(T::class.java, handler)

    /**
     * JUnit makes a new instance per test, so each test gets a fresh server.
     */
    private val server = MockWebServer()

    /** Requests are refused on the main thread, which is the test's own. */
    private fun <T> offMain(call: () -> T): T = worker.submit(Callable(call)).get()

    @Before fun setUp() {
        server.start()
        // The server picks a new port on each start; the trailing slash is trimmed so paths join
        // cleanly.
        handler.base = server.url("/").toString().trimEnd('/')
    }

    @After fun tearDown() = server.shutdown()

    @Test fun pathQueryAndBodyFollowTheCallers() {
        // The reply is queued before the call, because the server hands out queued replies in
        // order.
        server.enqueue(MockResponse().setBody("""{"status": "text_sent"}"""))
        offMain { service<AccountRecoveriesService>().resetAccountRecovery("r1", "text_me_instructions", "555") }
        server.takeRequest().run {
            assertEquals("PUT /account_recoveries/r1 HTTP/1.1", requestLine)
            // The id goes into the path, and the action and phone number go into a JSON body.
            assertEquals("""{"action":"text_me_instructions","phone_number":"555"}""", body.readUtf8())
        }

        server.enqueue(MockResponse().setBody("[]"))
        // The top-level helper fixes resource_type to "reply".
        offMain { getReplyPermissionByMessageId(service(), 5) }
        assertEquals("/permissions?message_id=5&resource_type=reply", server.takeRequest().path)

        server.enqueue(MockResponse().setBody("""{"url": "http://files.example"}"""))
        // isLargeAvatar becomes avatar_size=large alongside avatar=true.
        offMain { service<FilesService>().getAvatarS3UploadParams("png", isLargeAvatar = true) }
        assertEquals(
            "/files/s3_upload_params?avatar=true&avatar_format=png&avatar_size=large",
            server.takeRequest().path
        )
        server.enqueue(MockResponse().setBody("{}"))
        offMain { getAttachmentS3UploadParams(service(), "a b.pdf") }
        // The bucket is read from AppSettings and encoded the same way, so the check does not
        // depend on its value.
        val bucket = URLEncoder.encode(AppSettings.current.s3UploadBucket, "UTF-8")
        assertEquals("/files/s3_upload_params?bucket=$bucket&filename=a+b.pdf", server.takeRequest().path)
    }

    @Test fun answersAreReadIntoTheShapesCallersUse() {
        server.enqueue(MockResponse().setBody("""[{"action": "destroy", "granted": true}, {"action": "update"}]"""))
        val permissions = offMain { service<PermissionsService>().getEventPermission(9) }
        assertEquals("/permissions?resource_id=9&resource_type=event", server.takeRequest().path)
        // An entry without "granted" reads as false.
        assertEquals(listOf(true, false), permissions?.map { it.isGranted })

        server.enqueue(MockResponse().setBody("""{"valid": false, "error": {"check": ["email exists"]}}"""))
        val check = offMain { service<EmailsService>().verifyEmail("a@b.example") }
        // "@" is percent-encoded, and parent_email is false by default.
        assertEquals("/emails/check?email=a%40b.example&parent_email=false", server.takeRequest().path)
        assertTrue(check.error?.check()!!.contains("exists"))

        // An empty 204 reply is enough for a delete call.
        server.enqueue(MockResponse().setResponseCode(204))
        offMain { service<CustomClassesService>().deleteCustomClassById(3) }
        assertEquals("DELETE /custom_classes/3 HTTP/1.1", server.takeRequest().requestLine)
    }

    @Test fun everyVocabularyOfAMethodSendsTheSameQueryNames() {
        val memberships = service<GroupMembershipsService>()
        server.enqueue(MockResponse().setBody("[]"))
        offMain { memberships.getGroupMemberships(page = 1, classId = 5, userNameSorted = "name") }
        // classId is sent as group_id and userNameSorted as sort.
        assertEquals("/group_memberships?page=1&group_id=5&sort=name", server.takeRequest().path)

        server.enqueue(MockResponse().setBody("[]"))
        offMain {
            memberships.getGroupMemberships(
                apiVersion = 1, groupName = "a", userType = "student", type = "main",
                status = "active", sortField = "name", pageSize = 1000
            )
        }
        // groupName, userType, type, sortField and pageSize become group_name, group_user_type,
        // group_type, sort and per_page.
        assertEquals(
            "/group_memberships?group_name=a&api_version=1&group_user_type=student&group_type=main" +
                "&status=active&sort=name&per_page=1000",
            server.takeRequest().path
        )

        server.enqueue(MockResponse().setBody("[]"))
        offMain { memberships.getPendingMemberships(7, 1, 1) }
        // The pending call fixes type=pending_member and sends its group as group_ids.
        assertEquals("/group_memberships?page=1&group_ids=7&type=pending_member&per_page=1", server.takeRequest().path)
    }
}
