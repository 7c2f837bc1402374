/*
 * Builds OkHttp JSON request bodies; the map overload serialises through JSONObject and hands the
 * text to the string overload, which logs it and then wraps it.
 */
package com.edmodo.app.model.network

import kotlin.jvm.JvmStatic
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object EdmodoRequestBodyConstructor {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    @JvmStatic
    fun constructJsonRequestBody(bodyParams: Map<String, *>?,
                                 logger: EdmodoRequestLogger? = null): RequestBody {
        // A null map still sends {}.
        return constructJsonRequestBody((if (bodyParams != null) JSONObject(bodyParams) else JSONObject()).toString(), logger)
    }

    @JvmStatic
    fun constructJsonRequestBody(bodyString: String?,
                                 logger: EdmodoRequestLogger? = null): RequestBody {
        logger?.logRequestBody(bodyString)
        // The logger receives the null, but the body that is sent is empty.
        return (bodyString ?: "").toRequestBody(JSON)
    }

}
