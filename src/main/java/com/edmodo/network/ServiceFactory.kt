/*
 * Turns calls on a service interface into blocking OkHttp requests through a dynamic proxy.
 * getOrCreate builds one proxy per interface class and keeps it in serviceCache, so the handler
 * given on the first call for a class is kept for all later calls. Each proxied call checks the
 * thread and the token or @Guest, and may return a cached @Cache result. Otherwise it builds the
 * url, headers, body and client from the method's annotations and arguments, executes the request,
 * runs any @After hook and saves the result to the cache. Exceptions go to
 * ServiceHandler.onException.
 */
package com.edmodo.network

import android.os.Looper
import com.edmodo.network.http.After
import com.edmodo.network.http.BodyFieldPrefix
import com.edmodo.network.http.Cache
import com.edmodo.network.http.Guest
import com.edmodo.network.http.Url
import com.edmodo.network.internal.LogInterceptor
import com.edmodo.network.internal.NotNullCache
import com.edmodo.network.internal.NullableCache
import com.edmodo.network.internal.RequestMethod
import com.edmodo.network.internal.TempCookieJarForRedirect
import com.edmodo.network.internal.JsonCallAdapterFactory
import com.edmodo.network.internal.addBaseUrl
import com.edmodo.network.internal.addQueries
import com.edmodo.network.internal.constructEmptyRequestBody
import com.edmodo.network.internal.constructHeaderMap
import com.edmodo.network.internal.constructJsonBody
import com.edmodo.network.internal.constructMultipartBody
import com.edmodo.network.internal.downloadFile
import com.edmodo.network.internal.getCachedResult
import com.edmodo.network.internal.replacePathParam
import com.edmodo.network.internal.saveCacheIfNeeded
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import kotlin.reflect.jvm.kotlinFunction
import okhttp3.Request
import okhttp3.internal.http.HttpMethod

/**
 * Creates proxies of service interfaces whose methods are executed as OkHttp requests.
 *
 * A method annotated with [Cache] may return a cached result instead of doing the request.
 */
class ServiceFactory private constructor(private val serviceHandler: ServiceHandler) : InvocationHandler {

    /**
     * Built on first use from the handler's client with a LogInterceptor added; the per-request
     * variants in invoke derive from it with newBuilder, so they keep its settings.
     */
    private val client by lazy {
        serviceHandler.getOkHttpClient()
            .newBuilder()
            .addInterceptor(LogInterceptor(serviceHandler::disableLog))
            .build()
    }

    /**
     * Returns the cached or fresh result, or null when onException returns normally; the default
     * onException rethrows, so callers then get the exception.
     */
    override fun invoke(proxy: Any?, method: Method, args: Array<Any?>?): Any? {
        return try {
            // Refuses to run on the Android main thread, because call.execute below blocks the
            // calling thread until the response arrives.
            Thread.currentThread().id.let {
                if (it == Looper.getMainLooper().thread.id)
                    throw WrongThreadException("Should not do network request in main thread!")
            }
            // Require token, or method has @Guest.
            if (method.getAnnotation(Guest::class.java) == null &&
                !serviceHandler.checkAndRefreshBareToken()
            ) {
                throw NeedLoginException("Reject by ServiceHandler. Token or @Guest is required.")
            }
            val cache = method.getAnnotation(Cache::class.java)
            // With forceRequest set the cache is never read, but the fresh result is still handed
            // to saveCacheIfNeeded.
            if (cache != null && !cache.forceRequest) getCachedResult(method, args)?.let {
                return it
            }
            // A null args array, as for a method without parameters, becomes empty so the index
            // arithmetic in the private invoke works.
            val result = invoke(method, args ?: emptyArray())
            // The hook runs before caching and receives the raw args, which may be null.
            getAfterCall(method)?.invoke(args, result)
            result.apply { saveCacheIfNeeded(method, args, result, cache) }
        } catch (e: Exception) {
            serviceHandler.onException(e)
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun invoke(method: Method, args: Array<Any?>): Any? {
        // For a member function the Kotlin parameters include the instance receiver, so they can
        // outnumber args; urlStart is that offset, e.g. 4 parameters and 3 args gives 1.
        val parameters = method.kotlinFunction?.parameters ?: emptyList()
        // A method that RequestMethod.parse does not recognize returns null without any request.
        val requestMethod = RequestMethod.parse(method) ?: return null
        val typeIsReturned = !setOf(Unit::class.java, Void::class.java, Void.TYPE)
            .contains(method.returnType)
        // A download writes the body through downloadFile rather than returning it, so its return
        // type must be Unit or Void.
        if (requestMethod.isDownload && typeIsReturned)
            throw IllegalArgumentException(
                "The return type of a download fun must be Unit, should not be " +
                    "${method.returnType}."
            )

        // 1. Build url.
        val urlStart = parameters.size - args.size
        // The first argument whose parameter carries @Url replaces the annotated url; path params,
        // queries and the base url are then applied in that order.
        val urlToken =
            args.withIndex().firstOrNull {
                parameters.getOrNull(urlStart + it.index)?.annotations?.any { it is Url } == true
            }
        val urlString = (urlToken?.value?.toString() ?: requestMethod.url)
            .replacePathParam(serviceHandler, parameters, args)
            .addQueries(serviceHandler, parameters, args)
            .addBaseUrl(serviceHandler, parameters, args)

        // 2. Build headers
        val headers = constructHeaderMap(serviceHandler, parameters, args)
        // A method that returns a value and is not no-content asks for JSON by default, while
        // others accept anything. An Accept header already built from parameters is kept, and
        // addHeaders runs afterwards, so the handler can still change it.
        if (typeIsReturned && !requestMethod.isNoContent) {
            if (headers["Accept"] == null) headers["Accept"] = "application/json"
        } else {
            if (headers["Accept"] == null) headers["Accept"] = "*/*"
        }
        serviceHandler.addHeaders(headers)

        // 3. Build body
        val requestBody = if (requestMethod.isMultipart) {
            constructMultipartBody(
                serviceHandler,
                parameters,
                args,
                requestMethod.isBodyFieldAcceptNull
            )
        } else {
            // Json body.
            val bodyName = method.getAnnotation(BodyFieldPrefix::class.java)?.name ?: ""
            constructJsonBody(
                serviceHandler,
                parameters,
                args,
                bodyName,
                requestMethod.isBodyFieldAcceptNull
            )
        }

        // 4. Build client
        val okClient = if (requestMethod.isMultipart || requestMethod.isDownload ||
            requestMethod.enableCookie || requestMethod.isNoRedirect
        ) {
            // Uploads and downloads get read and write timeouts of 0, which OkHttp treats as no
            // timeout; each cookie-enabled call gets its own new TempCookieJarForRedirect.
            client.newBuilder().run {
                if (requestMethod.isMultipart || requestMethod.isDownload) {
                    readTimeout(0, TimeUnit.MILLISECONDS)
                    writeTimeout(0, TimeUnit.MILLISECONDS)
                }
                if (requestMethod.enableCookie) cookieJar(TempCookieJarForRedirect())
                if (requestMethod.isNoRedirect) followRedirects(false)
                build()
            }
        } else {
            client
        }

        // 5. Build request.
        val request = Request.Builder().url(urlString)
            .run {
                headers.forEach { addHeader(it.key, it.value) }
                // OkHttp rejects a null body for methods such as POST and PUT, so an empty body is
                // supplied when none was built.
                if (requestBody == null && HttpMethod.requiresRequestBody(requestMethod.methodName))
                    this.method(requestMethod.methodName, constructEmptyRequestBody())
                else
                    this.method(requestMethod.methodName, requestBody)
            }
            .build()

        // 6. Execute
        val call = okClient.newCall(request)
        val response = call.execute()
        return if (requestMethod.isDownload) {
            downloadFile(parameters, args, response)
        } else {
            JsonCallAdapterFactory.adaptWithType(method.genericReturnType, response, requestMethod.isNoContent)
        }
    }

    companion object {

        /**
         * Hook instances are created once per method by reflection and then reused.
         */
        private val afterCache = NullableCache<Method, After.InvokeAfter<Any>>()

        private val serviceCache = NotNullCache<Class<*>, Any>()

        /**
         * Get the after-call hook for [method].
         */
        @Suppress("UNCHECKED_CAST")
        private fun getAfterCall(method: Method): After.InvokeAfter<Any>? =
            afterCache.getOrCreate(method) {
                method.getAnnotation(After::class.java)?.let {
                    // newInstance needs the @After class to have an accessible no-argument
                    // constructor.
                    it.value.java.newInstance() as After.InvokeAfter<Any>
                }
            }

        @Suppress("UNCHECKED_CAST")
        fun <T> getOrCreate(cls: Class<T>, serviceHandler: ServiceHandler): T =
            serviceCache.getOrCreate(cls) {
                // Every interface method call on the proxy is routed to invoke above with this
                // handler.
                Proxy.newProxyInstance(
                    cls.classLoader,
                    arrayOf(cls),
                    ServiceFactory(serviceHandler)
                )
            } as T
    }
}
