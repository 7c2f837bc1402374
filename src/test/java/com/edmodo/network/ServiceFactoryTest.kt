/*
 * Runs ServiceFactory and CacheServiceFactory against a local MockWebServer to check three things:
 * an annotated interface turns into HTTP requests, failures reach the ServiceHandler instead of
 * being thrown, and cached results answer until they expire. Api declares the calls, and Handler
 * supplies the base URL, token and Uri access and gathers exceptions. The companion builds both
 * proxies once for the whole class. Each test starts a fresh server, points Handler at it, resets
 * the token and errors and clears the network cache. Calls run on one worker thread, because the
 * test's own thread counts as the main one.
 */
package com.edmodo.network

import android.app.Application
import android.net.Uri
import com.edmodo.app.model.datastructure.OmniauthResponse
import com.edmodo.library.util.cache.CacheHelper
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.BodyFieldPrefix
import com.edmodo.network.http.Cache
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.Guest
import com.edmodo.network.http.Header
import com.edmodo.network.http.Multipart
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServiceFactoryTest {
    /**
     * Each method covers one mix of annotations: path and query values with a renamed query and a
     * header, a JSON body with a field prefix, multipart with a File or a Uri, a guest call with
     * no content, and two cached calls in one group. The timeout of 1 expires within the cache
     * test's 5 ms sleep, while 60_000 does not.
     */
    interface Api {
        @GET(url = "/users/{userId}/posts")
        fun posts(@Path userId: Long, @Query page: Int, @Query(name = "q") query: String?, @Header requestId: String): Map<String, Any>?

        @POST(url = "posts")
        @BodyFieldPrefix(name = "post.")
        fun create(@BodyField title: String, @BodyField(name = "body_text") text: String?, @BodyField userId: Long): Map<String, Any>?

        @PUT(url = "/files")
        @Multipart
        fun upload(@BodyField name: String, @BodyField file: File): String?

        @POST(url = "/files")
        @Multipart
        fun send(@BodyField file: Uri): String?

        @Guest
        @NoContent
        @DELETE(url = "/session")
        fun logout(): Unit?

        @Cache(groupName = "tokens", timeout = 60_000)
        @GET(url = "/token")
        fun token(@Query provider: String): OmniauthResponse?

        @Cache(groupName = "tokens", timeout = 1)
        @GET(url = "/token")
        fun shortLivedToken(@Query provider: String): OmniauthResponse?
    }

    /** Records failures instead of throwing them, so a failed call returns null. */
    class Handler : ServiceHandler {
        /**
         * Tests set these fields directly, and baseUrl and bareToken read them on each access, so
         * a change takes effect on the next call.
         */
        var base = ""
        var token: String? = null
        var stream: InputStream? = null
        /**
         * Cleared in setUp, so each test sees only the exceptions its own calls produced.
         */
        val errors = mutableListOf<Exception>()
        override val baseUrl get() = base
        override val bareToken get() = token
        /**
         * While token is null this returns false, and the failure test expects the call to end in
         * NeedLoginException before any request is sent.
         */
        override fun checkAndRefreshBareToken() = token != null
        override fun onException(e: Exception) { errors += e }
        override fun getMimeType(uri: Uri) = "text/plain"
        override fun getFileName(uri: Uri) = uri.lastPathSegment ?: ""
        /**
         * Throws when stream is unset, so a Uri upload works only after a test assigns stream.
         */
        override fun openInputStream(uri: Uri): InputStream = stream ?: throw UnsupportedOperationException()
    }

    companion object {
        val handler = Handler()
        /**
         * Built once and shared by every test, which is why setUp resets the handler's fields
         * instead of making a new handler.
         */
        val api: Api = ServiceFactory.getOrCreate(Api::class.java, handler)
        /**
         * The cache proxy is expected to answer only from saved results: a key with nothing saved
         * gives null.
         */
        val cache: Api = CacheServiceFactory.getOrCreate(Api::class.java, handler)
        /**
         * A single thread, so calls run one at a time and never on the test's thread.
         */
        val worker = Executors.newSingleThreadExecutor()
    }

    private val server = MockWebServer()

    /** Requests are refused on the main thread, which is the test's own. */
    private fun <T> offMain(call: () -> T): T = worker.submit(Callable(call)).get()

    /** Results are saved in the background; waits up to 5 s for one. */
    private fun waitFor(saved: () -> Any?) {
        val end = System.currentTimeMillis() + 5_000
        // Every poll runs on the worker like the other calls, and the assert fails the test once 5
        // s pass without a value.
        while (offMain(saved) == null) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    @Before fun setUp() {
        server.start()
        // The trailing slash is dropped. Api's URLs start with a slash except "posts", and the
        // request test expects that one to become /posts as well.
        handler.base = server.url("/").toString().trimEnd('/')
        handler.token = "abc"
        handler.errors.clear()
        // The cache is reached through the CacheHelper object itself, not through a test instance,
        // so its entries would carry over into the next test unless cleared here.
        CacheHelper.clearNetworkCache()
    }

    @After fun tearDown() = server.shutdown()

    @Test fun requestsAreBuiltFromTheAnnotations() {
        server.enqueue(MockResponse().setBody("""{"id": 1}"""))
        // The JSON number comes back as an Int, so {"id": 1} equals mapOf("id" to 1).
        assertEquals(mapOf("id" to 1), offMain { api.posts(7, 2, "a b", "r-1") })
        server.takeRequest().run {
            assertEquals("GET", method)
            // 7 fills {userId}, page keeps its parameter name, q is the name @Query gives, and the
            // space in "a b" is encoded as +.
            assertEquals("/users/7/posts?page=2&q=a+b", path)
            // The bearer value comes from Handler.token, and the @Header parameter requestId goes
            // out as Request-Id.
            assertEquals("Bearer abc", getHeader("Authorization"))
            assertEquals("r-1", getHeader("Request-Id"))
            assertEquals("application/json", getHeader("Accept"))
        }

        server.enqueue(MockResponse().setBody("{}"))
        offMain { api.create("Hi", null, 5) }
        server.takeRequest().run {
            assertEquals("POST /posts HTTP/1.1", requestLine)
            // The "post." prefix nests the fields under "post", userId is written as user_id, and
            // the null text is left out of the body.
            assertEquals("""{"post":{"title":"Hi","user_id":5}}""", body.readUtf8())
        }

        val file = File.createTempFile("notes", ".txt").apply { writeText("file text") }
        server.enqueue(MockResponse().setBody("ok"))
        assertEquals("ok", offMain { api.upload("notes", file) })
        server.takeRequest().run {
            assertEquals("PUT", method)
            assertTrue(getHeader("Content-Type")!!.startsWith("multipart/form-data"))
            val text = body.readUtf8()
            assertTrue(text.contains("name=\"name\"") && text.contains("notes"))
            // The File part carries the file's own name as its filename and the file's text as its
            // content.
            assertTrue(text.contains("filename=\"${file.name}\"") && text.contains("file text"))
        }
    }

    @Test fun aStreamIsSentWholeWhateverItHasAvailable() {
        // Like a pipe whose writer has not begun, the stream has no bytes available yet.
        handler.stream = object : ByteArrayInputStream("piped text".toByteArray()) { override fun available() = 0 }
        server.enqueue(MockResponse().setBody("ok"))
        assertEquals("ok", offMain { api.send(Uri.parse("content://files/piped.txt")) })
        // The whole text reaching the server shows the upload reads the stream to its end instead
        // of stopping at what available() reports.
        assertTrue(server.takeRequest().body.readUtf8().contains("piped text"))
    }

    @Test fun failuresReachTheHandler() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("boom"))
        // A 500 makes the call return null and gives the handler exactly one ServerException that
        // carries the status and the body.
        assertNull(offMain { api.posts(1, 1, null, "r") })
        (handler.errors.single() as ServerException).run {
            assertEquals(500, code)
            assertEquals("boom", body)
        }

        handler.token = null
        offMain { api.create("Hi", null, 1) }
        assertTrue(handler.errors.last() is NeedLoginException)
        // Still one request, the earlier 500 one: create was stopped before it reached the server.
        assertEquals(1, server.requestCount)
        server.enqueue(MockResponse().setResponseCode(204))
        offMain { api.logout() }
        // This first recorded request is the earlier 500 call, so the DELETE is the second.
        server.takeRequest()
        server.takeRequest().run {
            assertEquals("DELETE /session HTTP/1.1", requestLine)
            // logout is @Guest, so it is sent without a token check and without an Authorization
            // header, even though the token is null.
            assertNull(getHeader("Authorization"))
        }

        // Called on the test's own thread: the call is refused with WrongThreadException, and the
        // request count stays at two.
        api.posts(1, 1, null, "r")
        assertTrue(handler.errors.last() is WrongThreadException)
        assertEquals(2, server.requestCount)
    }

    @Test fun cachedResultsAnswerUntilTheyExpire() {
        val json = """{"provider": "google", "access_token": "t", "expires_at": 9, "token_expired": 0}"""
        server.enqueue(MockResponse().setBody(json))
        // This first call goes to the server. Its result is saved in the background, hence the
        // waitFor before the cache is relied on.
        val fresh = offMain { api.token("google") }
        assertEquals("t", fresh?.accessToken)
        waitFor { cache.token("google") }
        assertEquals(fresh, offMain { api.token("google") })
        // The second api.token is answered from the cache, giving an equal result with no new
        // request.
        assertEquals(1, server.requestCount)
        // The arguments are part of the key.
        assertNull(offMain { cache.token("office") })

        CacheHelper.clearNetworkCacheByGroup("tokens")
        // Clearing the "tokens" group removes the saved google token, so the cache proxy answers
        // null again.
        assertNull(offMain { cache.token("google") })

        // The key is the interface's simple name, the method and the arguments as JSON.
        val key = "Api.shortLivedToken[\"google\"]"
        server.enqueue(MockResponse().setBody(json))
        offMain { api.shortLivedToken("google") }
        waitFor { CacheHelper.getNetworkCache(key) }
        // With a timeout of 1, a 5 ms sleep puts the entry past expiry, so the next cache read
        // finds it stale.
        Thread.sleep(5)
        assertNull(offMain { cache.shortLivedToken("google") })
        // An expired entry is dropped.
        assertNull(offMain { CacheHelper.getNetworkCache(key) })
        // None of these calls failed: a cache miss or an expired entry returns null without
        // reporting an exception.
        assertTrue(handler.errors.isEmpty())
    }
}
