/*
 * An OkHttp interceptor. Matching requests are rebuilt with a wrapper body that compresses the
 * original as OkHttp writes it out, keeping the original content type.
 */
package com.edmodo.app.model.network

import com.edmodo.app.application.env.AppSettings
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Sends the bodies of requests to the Firebase server gzip-compressed, with
 * "Content-Encoding: gzip"; every other request passes unchanged.
 */
class FirebaseGzipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Requests with no body, with a Content-Encoding already set, or aimed at another server
        // go on untouched. The header check keeps a body from being compressed twice.
        if (body == null || request.header("Content-Encoding") != null ||
            !request.url.toString().startsWith(AppSettings.current.firebaseServerPath)
        ) {
            return chain.proceed(request)
        }
        return chain.proceed(
            request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method, gzip(body))
                .build()
        )
    }

    private fun gzip(body: RequestBody) = object : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        // The compressed length is not known in advance.
        override fun contentLength(): Long = -1

        override fun writeTo(sink: BufferedSink) {
            // Closing the gzip sink through use writes the gzip trailer; without it the body would
            // end cut short.
            GzipSink(sink).buffer().use { body.writeTo(it) }
        }
    }
}
