/*
 * Turns an OkHttp response into the declared return type. The body is read as a string, a
 * ServerException is thrown for codes that are neither success nor redirect, and JSON is parsed
 * with JsonUtil. When the response type's raw class carries HeaderResult, the listed headers are
 * merged beside the body, which sits under a data field, before parsing.
 */
package com.edmodo.network.internal

import com.edmodo.library.core.LogUtil
import com.edmodo.library.util.JsonUtil
import com.edmodo.network.ServerException
import com.edmodo.network.http.HeaderResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Locale
import okhttp3.Response

internal class JsonCallAdapterFactory {
    companion object {
        /**
         * A wildcard such as ? extends Foo resolves to its first upper bound, Foo; other types
         * pass through unchanged.
         */
        private fun getResponseType(type: Type) = when (type) {
            is WildcardType -> type.upperBounds[0]
            else -> type
        }

        fun adaptWithType(returnType: Type, response: Response, isNoContent: Boolean): Any? {
            // Successful no-content responses are closed without reading the body, and the body is
            // treated as null; an error's body is kept for the exception.
            val checkedResult = if (isNoContent && response.isSuccessful) {
                try {
                    response.close()
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                null
            } else {
                // An empty body becomes null, so an error response with no body reaches
                // ServerException with null.
                response.body?.string()?.takeIf { it.isNotEmpty() }
            }

            // Redirects fall through to parsing instead of throwing.
            if (!response.isSuccessful && !response.isRedirect) {
                throw ServerException(response.code, checkedResult)
            }

            val responseType = getResponseType(returnType)
            val headerResult = when (responseType) {
                is Class<*> -> responseType.getAnnotation(HeaderResult::class.java)
                is ParameterizedType -> {
                    val rawClass = responseType.rawType as Class<*>
                    rawClass.getAnnotation(HeaderResult::class.java)
                }
                else -> null
            }

            val jsonString = if (headerResult != null) {
                // Header names are normalized, so X-Total-Count becomes x_total_count. Headers
                // absent from the response are dropped.
                val headerMap = headerResult.names.map {
                    it.replace('-', '_').toLowerCase(Locale.ENGLISH) to response.header(it)
                }.filter {
                    it.second != null
                }.toMap()
                // With body [1,2] and one header, the map's JSON object has its first brace
                // replaced by a comma, giving {"data": [1,2],"x_total_count":"5"}. A null toJson
                // result just closes the object, and a null body is interpolated as the literal
                // null.
                if (headerMap.isEmpty()) {
                    "{\"data\": $checkedResult}"
                } else { // insert header fields to json
                    "{\"data\": $checkedResult" + (JsonUtil.toJson(headerMap)?.replaceFirst('{', ',') ?: "}")
                }
            } else {
                checkedResult
            }
            return JsonUtil.fromJsonWithResponseType(jsonString, responseType)
        }
    }
}
