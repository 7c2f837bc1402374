/*
 * A subclass fixes T and apiName, adds its URL parameters, then calls request. execute checks the
 * token, builds the URL, makes a blocking OkHttp call and parses the JSON. Any exception is passed
 * to OneApiHandler.onException, which hands it back as a NetworkError. requestAll runs several
 * such requests at once on the IO dispatcher and merges their lists.
 */
package com.edmodo.app.model.network

import com.edmodo.app.model.network.base.OneApiHandler
import com.edmodo.library.util.JsonUtil
import com.edmodo.network.NeedLoginException
import com.edmodo.network.ServerException
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.Request
import okhttp3.internal.http.HttpMethod

/**
 * A request to the OneAPI server built by hand: [apiName] under the server path with the URL
 * parameters added, sent with the session's token and parsed into the type argument [T] of the
 * subclass. [method] is 0 GET, 1 POST, 2 PUT, 3 DELETE or 4 PATCH. [request] runs it on the
 * calling thread and tells [callback] the outcome.
 */
abstract class OneAPIRequest<T>(
    private val method: Int,
    private val apiName: String,
    private val callback: NetworkCallback<T>?
) {
    /**
     * Keeps insertion order, so parameters reach the URL in the order they were added; adding a
     * key twice keeps the last value.
     */
    private val urlParams = LinkedHashMap<String, String>()

    protected fun addUrlParam(key: String, value: Any) {
        urlParams[key] = value.toString()
    }

    open fun request(): EdmodoRequestResult<T> = deliver(
        try {
            EdmodoRequestResult(execute())
        } catch (e: Exception) {
            // The handler throws every failure on as one of the NetworkError family.
            EdmodoRequestResult(error = try {
                // If the handler returns instead of throwing, the result carries neither value nor
                // error, and the callback gets onSuccess(null).
                OneApiHandler.onException(e)
                null
            } catch (error: NetworkError) {
                error
            })
        }
    )

    private fun <R> deliver(result: EdmodoRequestResult<R>): EdmodoRequestResult<R> {
        @Suppress("UNCHECKED_CAST")
        (callback as NetworkCallback<R>?)?.let { callback ->
            result.error?.let { callback.onError(it) } ?: callback.onSuccess(result.value)
        }
        return result
    }

    private fun execute(): T? {
        if (!OneApiHandler.checkAndRefreshBareToken()) throw NeedLoginException("$apiName needs a signed-in user.")
        val url = APIBuilder(OneApiHandler.baseUrl ?: "").addSegment(apiName)
            .apply { urlParams.forEach { (key, value) -> addParam(key, value) } }
            .build()
        // method indexes METHODS. A value outside 0 to 4 throws here and ends up as an error
        // result like any other failure.
        val methodName = METHODS[method]
        val request = Request.Builder().url(url)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer ${OneApiHandler.bareToken}")
            .method(
                methodName,
                if (HttpMethod.requiresRequestBody(methodName)) EdmodoRequestBodyConstructor.constructJsonRequestBody("{}") else null
            )
            .build()
        return OneApiHandler.getOkHttpClient().newCall(request).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful) throw ServerException(response.code, body)
            // Reads T from the subclass's declared supertype, so X : OneAPIRequest<List<Y>> parses
            // into List<Y>. The subclass must extend OneAPIRequest directly with a concrete type
            // argument.
            JsonUtil.fromJsonWithResponseType(body, (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0])
        }
    }

    /**
     * Runs the requests side by side and joins their lists in order; the first error ends it all.
     */
    protected suspend fun <E> requestAll(requests: List<OneAPIRequest<List<E>>>): EdmodoRequestResult<List<E>> =
        coroutineScope {
            // Each request also reports to its own callback, and all of them run to the end. The
            // error kept is the first in list order. Values [a], null and [b, c] with no error
            // give [a, b, c].
            val results = requests.map { async(Dispatchers.IO) { it.request() } }.awaitAll()
            deliver(
                results.firstOrNull { it.error != null }?.let { EdmodoRequestResult<List<E>>(error = it.error) }
                    ?: EdmodoRequestResult(results.flatMap { it.value.orEmpty() })
            )
        }

    private companion object {
        val METHODS = arrayOf("GET", "POST", "PUT", "DELETE", "PATCH")
    }
}
