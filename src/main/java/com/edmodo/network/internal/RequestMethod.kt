/*
 * Turns the annotations on a reflected interface method into one description of an HTTP request: a
 * verb name, the URL taken from the verb annotation, and six boolean flags set by marker
 * annotations. The data class holds that description, and its companion scans the annotations once
 * to build it.
 */
package com.edmodo.network.internal

import com.edmodo.network.http.BodyFieldAcceptNull
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.Download
import com.edmodo.network.http.EnableRedirectCookie
import com.edmodo.network.http.GET
import com.edmodo.network.http.HEAD
import com.edmodo.network.http.Multipart
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.NoRedirect
import com.edmodo.network.http.OPTIONS
import com.edmodo.network.http.PATCH
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT

import java.lang.reflect.Method

/**
 * Every flag defaults to false, so a value built from a verb annotation alone stays a plain
 * request until parse copies the collected flags into it.
 */
internal data class RequestMethod(
    val methodName: String,
    val url: String,
    val isMultipart: Boolean = false,
    val isDownload: Boolean = false,
    val isNoContent: Boolean = false,
    val enableCookie: Boolean = false,
    val isNoRedirect: Boolean = false,
    val isBodyFieldAcceptNull: Boolean = false
) {
    companion object {
        /**
         * Builds a [RequestMethod] from the HTTP method and flag annotations of [method];
         * returns null when no HTTP method annotation is present.
         */
        fun parse(method: Method): RequestMethod? {
            // The verb and the flags are gathered separately, so a marker annotation counts
            // whether it appears before or after the verb annotation in the array.
            var requestMethod: RequestMethod? = null
            var isMultipart = false
            var isDownload = false
            var isNoContent = false
            var enableCookie = false
            var isNoRedirect = false
            var isBodyFieldAcceptNull = false
            method.annotations.forEach {
                // In the is checks these names are the imported annotation types, while in the
                // constructor calls DELETE, GET and the rest resolve to the companion's string
                // constants. If two verb annotations are present, the later one in the array
                // overwrites the earlier.
                when (it) {
                    is DELETE -> requestMethod = RequestMethod(DELETE, it.url)
                    is GET -> requestMethod = RequestMethod(GET, it.url)
                    is HEAD -> requestMethod = RequestMethod(HEAD, it.url)
                    is OPTIONS -> requestMethod = RequestMethod(OPTIONS, it.url)
                    is PATCH -> requestMethod = RequestMethod(PATCH, it.url)
                    is POST -> requestMethod = RequestMethod(POST, it.url)
                    is PUT -> requestMethod = RequestMethod(PUT, it.url)
                    is Multipart -> isMultipart = true
                    is Download -> isDownload = true
                    is NoContent -> isNoContent = true
                    is EnableRedirectCookie -> enableCookie = true
                    is NoRedirect -> isNoRedirect = true
                    is BodyFieldAcceptNull -> isBodyFieldAcceptNull = true
                }
            }
            // Flags found without any verb annotation are dropped because the safe call yields
            // null; for example, a method with only @Multipart gives null.
            return requestMethod?.copy(
                isMultipart = isMultipart,
                isDownload = isDownload,
                isNoContent = isNoContent,
                enableCookie = enableCookie,
                isNoRedirect = isNoRedirect,
                isBodyFieldAcceptNull = isBodyFieldAcceptNull
            )
        }

        /**
         * In expression position these names take precedence over the imported annotation classes
         * and supply the verb strings stored in methodName.
         */
        private const val DELETE = "DELETE"
        private const val GET = "GET"
        private const val HEAD = "HEAD"
        private const val OPTIONS = "OPTIONS"
        private const val PATCH = "PATCH"
        private const val POST = "POST"
        private const val PUT = "PUT"
    }
}
