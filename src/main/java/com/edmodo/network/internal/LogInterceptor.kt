/*
 * OkHttp interceptor that logs each call under its own tag, but only when debug logging is enabled
 * and disableLog returns false for the request. It logs the method and URL, a JSON request body,
 * and then the status, elapsed time, paging headers and JSON response body. Reading the response
 * body consumes it, so the interceptor rebuilds the response from the buffered bytes before
 * returning it.
 */
package com.edmodo.network.internal

import android.os.SystemClock
import android.util.Log
import com.edmodo.library.core.LogUtil
import java.nio.charset.StandardCharsets
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okio.Buffer
import okio.GzipSource
import okio.buffer

internal class LogInterceptor(private val disableLog: (Request) -> Boolean) : Interceptor {
    companion object {
        /**
         * Ids cycle from 001 to 999 and then 000. Synchronizing on the companion gives concurrent
         * calls distinct values until the counter wraps.
         */
        private fun createNextId() = synchronized(this) {
            nextId = (nextId + 1) % 1000
            String.format("%03d", nextId)
        }

        private var nextId = 0
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!LogUtil.isDebugEnabled() || disableLog(request)) {
            return chain.proceed(chain.request())
        }

        // A tag such as Network_007 lets the request and response lines of one call be matched in
        // the log.
        val id = "Network_" + createNextId()

        val startTime = SystemClock.elapsedRealtime()

        Log.d(id, request.method + ": " + request.url)
        // Only non-GET requests with a JSON content type have their body copied into a buffer for
        // logging.
        if (request.method != "GET") {
            val contentType = request.body?.contentType()?.toString()
            if (contentType != null && contentType.contains("application/json")) {
                val buffer = Buffer()
                request.body?.writeTo(buffer)
                Log.d(id, "Request: " + buffer.readString(StandardCharsets.UTF_8))
            }
        }

        // The response body is logged when either the request's Accept header or the response's
        // Content-Type header mentions JSON.
        val isRequestJson = request.header("Accept")?.toLowerCase(Locale.ENGLISH)?.contains("application/json") == true
        var response = chain.proceed(request)

        val ellapsed = SystemClock.elapsedRealtime() - startTime
        val totalCount = response.header("x-total-count")?.let { ", total:$it" } ?: ""
        val pageCount = response.header("x-page-count")?.let { ", page:$it" } ?: ""
        var responseMsg = "Response(${response.code}, ${ellapsed}ms" + totalCount + pageCount + ")"

        val body = response.body
        val isResponseJson = response.header("Content-Type")?.toLowerCase(Locale.ENGLISH)?.contains("application/json") == true
        if ((isRequestJson || isResponseJson) && body != null) {
            try {
                // The entire body is read into memory here, whatever its size.
                val bodyBytes = body.source().readByteArray()
                var decodedBytes = bodyBytes

                // Gzip decoding is only for the log text; the rebuilt body keeps the original
                // undecoded bytes.
                if ("gzip".equals(response.header("Content-Encoding"), ignoreCase = true)) {
                    val gzipBuffer = Buffer()
                    gzipBuffer.write(bodyBytes)
                    val gzipSource = GzipSource(gzipBuffer)
                    val realGipBuffer = gzipSource.buffer()
                    decodedBytes = realGipBuffer.readByteArray()
                }

                var bodyString = String(decodedBytes, StandardCharsets.UTF_8)
                // Bodies over 4000 characters are cut to 3994 characters plus six dots, which is
                // exactly 4000.
                if (bodyString.isEmpty()) {
                    bodyString = "null"
                } else if (bodyString.length > 4000) {
                    bodyString = bodyString.substring(0, 4000 - 6) + "......"
                }

                responseMsg += ": $bodyString"

                // recreate the response body since it is already read
                val newBuffer = Buffer()
                newBuffer.write(bodyBytes)

                // The replacement body reuses the original content type and length, so downstream
                // code reads the same bytes it would have read without logging.
                response = response.newBuilder()
                    .body(RealResponseBody(body.contentType()?.toString(), body.contentLength(), newBuffer))
                    .build()
            } catch (e: Exception) {
                // Logging failures are reported, and the response is still returned.
                Log.e(id, "Fail to log response body", e)
            }
        }

        // Non-success statuses are logged at error level; successful ones are logged at debug
        // level.
        if (response.isSuccessful) {
            Log.d(id, responseMsg)
        } else {
            Log.e(id, responseMsg)
        }
        return response
    }
}
