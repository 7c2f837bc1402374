package com.edmodo.apiserver

import java.io.File
import java.net.URLDecoder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stand-in for the app's REST API server (README, "Stand-ins"), which can't be had: one small
 * working server on this machine, at AppSettings' base URL, written from the app's service
 * interfaces. It holds everything in one in-memory [Store] that starts empty; each area of the
 * API registers its routes from a file of its own (the [areas] list).
 *
 * A route is a method and a path with `{name}` parts. Every call but a guest one needs a token
 * that the server issued (`Authorization: Bearer ...`), else it gets 401, as the app's token
 * renewal expects. A handler's [ApiError] becomes the error body the app reads
 * (NetworkErrorUtil); a path no area serves gets 404 and is logged. [catalogue] is the data file
 * of what no screen of the app creates (Discover's publishers, collections and resources, the
 * versions to upgrade from), when a run passes one.
 */
class ApiServer(val catalogue: File? = null) : Dispatcher() {

    val store = Store()

    private val server = MockWebServer()

    private val routes = ArrayList<Route>()

    /** The areas of the API, each serving its own routes. */
    private val areas: List<Area> = listOf(
        Accounts,
        Parents,
        Legacy,
        Uploads,
        Institutions,
        Groups,
        PasswordResets,
        Quizzes,
        Events,
        Discover,
        Onboarding,
        Home,
        Streams,
        Coursework,
        Chat,
        Library,
        CloudDrives,
        Notifications,
        Profiles
    )

    init {
        areas.forEach { it.register(this) }
        server.dispatcher = this
    }

    /** Starts serving on this machine at [port] (the app's base URL is on 8080). */
    fun start(port: Int = DEFAULT_PORT) = apply { server.start(port) }

    fun stop() = server.shutdown()

    /** The base URL the server answers at. */
    val url: String get() = server.url("/").toString().trimEnd('/')

    fun get(path: String, guest: Boolean = false, handler: (Call) -> Any?) = route("GET", path, guest, handler)

    fun post(path: String, guest: Boolean = false, handler: (Call) -> Any?) = route("POST", path, guest, handler)

    fun put(path: String, guest: Boolean = false, handler: (Call) -> Any?) = route("PUT", path, guest, handler)

    fun patch(path: String, guest: Boolean = false, handler: (Call) -> Any?) = route("PATCH", path, guest, handler)

    fun delete(path: String, guest: Boolean = false, handler: (Call) -> Any?) = route("DELETE", path, guest, handler)

    /**
     * Serves [method] on [path]; `{name}` parts of the path match one segment each, read with
     * [Call.path]. Routes are tried in the order they were registered.
     */
    fun route(method: String, path: String, guest: Boolean, handler: (Call) -> Any?) {
        val names = ArrayList<String>()
        val pattern = StringBuilder()
        var last = 0
        Regex("\\{(\\w+)}").findAll(path).forEach {
            pattern.append(Regex.escape(path.substring(last, it.range.first))).append("([^/]+)")
            names.add(it.groupValues[1])
            last = it.range.last + 1
        }
        pattern.append(Regex.escape(path.substring(last)))
        routes.add(Route(method, Regex(pattern.toString()), names, guest, handler))
    }

    override fun dispatch(request: RecordedRequest): MockResponse = dispatch(request, 0)

    /** Serves [request] with the matching route after the first [skip] ones (that threw [Pass]). */
    private fun dispatch(request: RecordedRequest, skip: Int): MockResponse {
        val method = request.method ?: "GET"
        val path = request.requestUrl?.encodedPath ?: "/"
        val match = routes.filter { it.method == method }.mapNotNull { route -> route.pattern.matchEntire(path)?.let { route to it } }.getOrNull(skip)
        return try {
            match ?: throw ApiError(404, "No route for $method $path").also { println("apiserver: ${it.message}") }
            val (route, result) = match
            val params = route.names.zip(result.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
            synchronized(store) {
                val user = store.userOfToken(bearer(request))
                if (!route.guest && user == null) throw ApiError(401, "Unauthorized")
                Reply.of(route.handler(Call(this, request, params, user))).toResponse()
            }
        } catch (e: Pass) {
            dispatch(request, skip + 1)
        } catch (e: ApiError) {
            e.reply.toResponse()
        } catch (e: Exception) {
            println("apiserver: $method $path failed: $e")
            e.printStackTrace(System.out)
            ApiError(500, e.toString()).reply.toResponse()
        }
    }

    private fun bearer(request: RecordedRequest): String? =
        request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()

    private class Route(
        val method: String,
        val pattern: Regex,
        val names: List<String>,
        val guest: Boolean,
        val handler: (Call) -> Any?
    )

    /** Thrown by a handler that leaves the call to the next route of the same path (another area's). */
    object Pass : Exception()

    /** One area of the API: registers its routes on the server. */
    interface Area {
        fun register(server: ApiServer)
    }

    companion object {
        const val DEFAULT_PORT = 8080

        internal fun Reply.toResponse(): MockResponse = MockResponse().also { response ->
            response.setResponseCode(status)
            headers.forEach { (name, value) -> response.setHeader(name, value) }
            webSocket?.let { return response.withWebSocketUpgrade(it) }
            bytes?.let { response.setBody(Buffer().write(it)) }
        }
    }
}
