/*
 * Builds the parts of an HTTP request for a service call made through reflection, and writes a
 * download response to disk. Each helper takes the called function's KParameter list and the
 * call's argument array, finds arguments by their annotation, and turns them into path and query
 * text, headers, a JSON or multipart body, or a target file. Parameters and arguments are matched
 * from the end, so leading parameters that have no argument are skipped. ServiceHandler supplies
 * the base URL, the default token, name conversion and URI access.
 */
package com.edmodo.network.internal

import android.net.Uri
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.toDateTimeString
import com.edmodo.library.util.JsonUtil
import com.edmodo.network.OnProgressListener
import com.edmodo.network.ServerException
import com.edmodo.network.ServiceHandler
import com.edmodo.network.http.BareToken
import com.edmodo.network.http.BaseUrl
import com.edmodo.network.http.Body
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DownloadInto
import com.edmodo.network.http.Header
import com.edmodo.network.http.Path
import com.edmodo.network.http.Progress
import com.edmodo.network.http.Query
import com.edmodo.network.http.QueryMap
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLEncoder
import java.util.Date
import kotlin.io.FileSystemException
import kotlin.reflect.KParameter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source

/**
 * Shared content type for JSON bodies and for the empty body.
 */
private val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaType()

/**
 * Returns the argument of the first trailing parameter annotated with [R], or null.
 */
inline fun <reified R: Annotation> getFiledValue(parameters: List<KParameter>, args: Array<Any?>): Any? {
    // Aligns arguments with the last parameters, e.g. 4 parameters and 3 args give offset 1, so
    // args[0] belongs to parameters[1].
    val offset = parameters.size - args.size
    args.indices.forEach { index ->
        val annotation = parameters.getOrNull(offset + index)?.annotations?.firstOrNull { it is R } as R?
        if (annotation != null) {
            // Only the first matching parameter counts, and a null argument returns null just as a
            // missing annotation does.
            return args.getOrNull(index)
        }
    }
    return null
}

/**
 * Collects every annotated parameter in declaration order, null arguments included; fieldName is
 * empty when the parameter has no name.
 */
inline fun <reified R: Annotation> getFields(parameters: List<KParameter>, args: Array<Any?>): List<Parameter<R>> {
    val offset = parameters.size - args.size
    return arrayListOf<Parameter<R>>().also { list ->
        args.indices.forEach { index ->
            val parameter = parameters.getOrNull(offset + index)
            val arg = args.getOrNull(index)
            val annotation = parameter?.annotations?.firstOrNull { it is R } as R?
            if (annotation != null) {
                list.add(Parameter(annotation, parameter?.name ?: "", arg))
            }
        }
    }
}

fun String.replacePathParam(handler: ServiceHandler,
                            parameters: List<KParameter>,
                            args: Array<Any?>): String {
    // Each value is form-encoded with URLEncoder, so a space becomes '+', and a null argument is
    // inserted as the text null.
    return getFields<Path>(parameters, args).fold(this) { acc, it ->
        val value = URLEncoder.encode(it.value.toString(), "UTF-8")
        // Both the raw name and the handler's converted name are replaced, so the template may use
        // either spelling of the placeholder.
        acc.replace("{${it.fieldName}}", value).replace("{${handler.convertParamName(it.fieldName)}}", value)
    }
}

fun String.addQueries(handler: ServiceHandler, parameters: List<KParameter>, args: Array<Any?>): String {
    val map = mutableMapOf<String, String>()
    // Splits off an existing query, e.g. "a/b?x=1&y" gives body "a/b" and map {x=1}; pieces
    // without '=' are dropped and kept values are not re-encoded.
    val split = split("[?&]".toRegex())
    var body = split[0]

    if (split.size > 1) {
        (1..(split.size - 1)).forEach {
            val fields = split[it].split("=", limit = 2)

            if (fields.size == 2) {
                map[fields[0]] = fields[1]
            }
        }
    }

    val offset = parameters.size - args.size

    (args.indices).forEach {
        val parameter = parameters.getOrNull(offset + it)
        val arg = args.getOrNull(it)

        // Null arguments add no query entry at all.
        if (parameter != null && arg != null) {
            val anno = parameter.annotations.firstOrNull { a -> a is Query } as Query?

            if (anno != null) {
                // A non-empty name on the annotation wins; otherwise the parameter name goes
                // through the handler's conversion.
                val name = anno.name.takeIf { name -> name.isNotEmpty() } ?: handler.convertParamName(parameter.name ?: "")
                // Keys are unique, so an argument replaces a same-named pair already in the URL,
                // which keeps its original position in the insertion-ordered map.
                map.addQuery(name, arg)
            } else if (parameter.annotations.firstOrNull { a -> a is QueryMap } != null) {
                if (arg is Map<*, *>) {
                    arg.entries.forEach { (k, v) ->
                        if (k is String && v != null) {
                            // Entries with a non-String key or a null value are skipped.
                            map.addQuery(k, v)
                        }
                    }
                } else {
                    LogUtil.e { "The type of QueryMap must be Map<String?, *>?" }
                }
            }
        }
    }

    if (map.isNotEmpty()) {
        // Keys are written as they are, while values were already encoded by addQuery.
        body += '?' + map.entries.map { "${it.key}=${it.value}" }.joinToString("&")
    }

    return body
}

private fun MutableMap<String, String>.addQuery(key: String, value: Any) {
    // Dates are formatted with toDateTimeString before encoding; other values use toString.
    val valueEncoded = URLEncoder.encode(if (value is Date) value.toDateTimeString() else value.toString(), "UTF-8")
    this[key] = valueEncoded
}

fun String.addBaseUrl(handler: ServiceHandler,
                      parameters: List<KParameter>,
                      args: Array<Any?>): String {
    // An absolute URL is returned unchanged, so neither a BaseUrl argument nor the handler's base
    // URL applies.
    if (startsWith("http://") || startsWith("https://")) {
        return this
    }

    // A null or absent BaseUrl argument falls back to the handler's base URL.
    val baseUrl = getFiledValue<BaseUrl>(parameters, args) ?: handler.baseUrl
    return if (startsWith("/")) {
        "$baseUrl$this"
    } else {
        "$baseUrl/$this"
    }
}

fun constructHeaderMap(handler: ServiceHandler,
                       parameters: List<KParameter>,
                       args: Array<Any?>): MutableMap<String, String> {
    return mutableMapOf<String, String>().apply {
        // A null or empty BareToken argument falls back to the handler's token.
        val token = getFiledValue<BareToken>(parameters, args)?.toString().let {
            if (it.isNullOrEmpty()) {
                handler.bareToken
            } else {
                it
            }
        }
        if (!token.isNullOrEmpty()) {
            // The prefix is added only when missing, e.g. "abc" becomes "Bearer abc" while "Bearer
            // abc" is kept.
            if (token.startsWith("Bearer ")) {
                this["Authorization"] = token
            } else {
                this["Authorization"] = "Bearer $token"
            }
        }

        // Header arguments are applied after Authorization, so a Header named Authorization
        // replaces the token header; null values are skipped.
        getFields<Header>(parameters, args).forEach {
            val value = it.value?.toString()

            if (value != null) {
                val name = it.annotation.name.takeIf { name -> name.isNotEmpty() } ?: handler.convertHeaderName(it.fieldName)
                this[name] = value
            }
        }
    }
}

fun constructMultipartBody(handler: ServiceHandler,
                           parameters: List<KParameter>,
                           args: Array<Any?>,
                           isBodyFieldAcceptNull: Boolean): RequestBody {
    val offset = parameters.size - args.size
    val pairs = arrayListOf<Pair<String, Any?>>()
    var progressListener: OnProgressListener? = null

    (args.indices).forEach {
        val parameter = parameters.getOrNull(offset + it)
        val arg = args.getOrNull(it)
        // The when below checks Body first, then BodyField, then Progress, so a parameter carrying
        // several of these is handled only by the first.
        val bodyField = parameter?.annotations?.firstOrNull { a -> a is BodyField } as BodyField?

        when {
            (parameter?.annotations?.firstOrNull { a -> a is Body } != null) -> {
                if (arg != null) {
                    if (arg is Map<*, *>) {
                        arg.forEach { (k, v) ->
                            if (k is String) {
                                // Entries keep null values here, but the builder loop below has no
                                // branch for null, so they add no part.
                                pairs.add(Pair(k, v))
                            }
                        }
                    } else {
                        LogUtil.e { "The type of body must be Map<String?, *>?" }
                    }
                }
            }
            (bodyField != null) -> {
                // With isBodyFieldAcceptNull a null field is collected, yet like other nulls it
                // produces no part below.
                if (arg != null || isBodyFieldAcceptNull) {
                    val name = parameter?.name ?: ""
                    pairs.add(Pair(bodyField.name.takeIf { n -> n.isNotEmpty() } ?: handler.convertParamName(name), arg))
                }
            }
            (parameter?.annotations?.firstOrNull { a -> a is Progress } != null) -> {
                if (arg != null) {
                    if (arg is OnProgressListener) {
                        // If several Progress parameters are given, the last non-null one is kept.
                        progressListener = arg
                    } else {
                        LogUtil.e { "The type of @Progress parameter must be OnProgressListener?" }
                    }
                }
            }
        }
    }

    // FORM sets the multipart/form-data content type.
    val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
    pairs.forEach { (name, value) ->
        when (value) {
            is File -> {
                // Files are turned into Uris so they share the Uri path, where the file scheme
                // reads them directly.
                Uri.fromFile(value).let {
                    multipartBuilder.addFormDataPart(handler, name, it)
                }
            }
            is Uri -> {
                multipartBuilder.addFormDataPart(handler, name, value)
            }
            is Any -> {
                // Any other value becomes a plain text part through toString.
                multipartBuilder.addFormDataPart(name, value.toString())
            }
        }
    }

    return if (progressListener != null) {
        // Wraps the built multipart body together with the listener.
        ProgressRequestBody(multipartBuilder.build(), progressListener!!)
    } else {
        multipartBuilder.build()
    }
}

/**
 * File name and MIME type come from the handler; a missing or unparsable type falls back to
 * application/octet-stream.
 */
private fun MultipartBody.Builder.addFormDataPart(handler: ServiceHandler, key: String, uri: Uri) {
    val scheme = uri.scheme
    val fileName = handler.getFileName(uri)
    val mediaType = handler.getMimeType(uri)?.toMediaTypeOrNull() ?: "application/octet-stream".toMediaType()
    if (scheme == "file") {
        // A file Uri with no path adds no part.
        uri.path?.let {
            // If the content of the URI is a local file, we won't open an InputStream.
            addFormDataPart(key, fileName, File(it).asRequestBody(mediaType))
        }
    } else {
        // For other schemes a null stream from the handler adds no part, and the length comes from
        // getContentLength.
        handler.openInputStream(uri)?.let {
            addFormDataPart(key, fileName, it.asRequestBody(mediaType, handler.getContentLength(uri)))
        }
    }
}

/**
 * Converts an [InputStream] of [length] bytes (-1 when unknown) into a [RequestBody].
 */
private fun InputStream.asRequestBody(mediaType: MediaType?, length: Long): RequestBody {
    return object: RequestBody() {
        override fun contentType() = mediaType

        // available() only estimates the bytes readable without blocking, so the length comes
        // from the handler; an unknown length sends the body without a fixed length.
        override fun contentLength() = length

        override fun writeTo(sink: BufferedSink) {
            // use closes the stream once the body has been written.
            source().use { sink.writeAll(it) }
        }
    }
}

fun constructJsonBody(handler: ServiceHandler,
                      parameters: List<KParameter>,
                      args: Array<Any?>,
                      bodyFieldPrefix: String,
                      isBodyFieldAcceptNull: Boolean): RequestBody? {
    // A non-null Body argument decides the result alone: BodyField arguments are ignored, and a
    // null from toJson returns null here.
    getFiledValue<Body>(parameters, args)?.let {
        return it.toJson(isBodyFieldAcceptNull)?.toRequestBody(MEDIA_TYPE_JSON)
    }

    // Nulls are kept only with isBodyFieldAcceptNull; an explicit annotation name is used without
    // the annotation prefix, otherwise prefix plus converted name.
    getFields<BodyField>(parameters, args).filter { it.value != null || isBodyFieldAcceptNull }.map {
        Pair<String, Any?>(
            it.annotation.name.takeIf { name -> name.isNotEmpty() } ?: "${it.annotation.prefix}${handler.convertParamName(it.fieldName)}",
            it.value)
    }.let { pairs ->
        val map = mutableMapOf<String, Any?>()
        pairs.forEach { (name, value) ->
            // Dotted names become nested objects.
            (bodyFieldPrefix + name).split(".").let { keys ->
                var tmp: MutableMap<String, Any?> = map
                (0 until keys.size).forEach {
                    when (it) {
                        keys.lastIndex -> tmp[keys[it]] = value
                        else -> {
                            // An existing map at this key is reused so sibling fields merge; any
                            // other value there is replaced by a new map.
                            tmp[keys[it]] = if (tmp[keys[it]] is MutableMap<*, *>) {
                                tmp[keys[it]] as MutableMap<String, Any?>
                            } else {
                                mutableMapOf<String, Any?>()
                            }
                            tmp = tmp[keys[it]] as MutableMap<String, Any?>
                        }
                    }
                }
            }
        }

        // Returns null when no field was collected or when serialization yields null.
        if (map.isNotEmpty()) {
            map.toJson(isBodyFieldAcceptNull)?.let {
                return it.toRequestBody(MEDIA_TYPE_JSON)
            }
        }
    }

    return null
}

/**
 * Chooses the JsonUtil call for null handling; with the flag set the null-writing variant is used.
 */
private fun Any.toJson(isBodyFieldAcceptNull: Boolean): String? = if (isBodyFieldAcceptNull) {
    JsonUtil.toJsonWithNull(this)
} else {
    JsonUtil.toJson(this)
}

fun constructEmptyRequestBody(): RequestBody {
    // A zero-length body labelled as JSON.
    return "".toRequestBody(MEDIA_TYPE_JSON)
}

/**
 * Downloads the asset to the [File] which is the parameter of the request function with the annotation of [DownloadInto].
 */
fun downloadFile(parameters: List<KParameter>, args: Array<Any?>, response: Response) {
    // Throws before any I/O when the argument is missing, null or not a File.
    val file = getFiledValue<DownloadInto>(parameters, args) as? File
        ?: throw IllegalArgumentException("The @DownloadInto parameter is required, and the type of it must be java.io.File.")

    val progressListener = getFiledValue<Progress>(parameters, args) as? OnProgressListener

    // A file without a parent directory skips folder creation; a folder that cannot be created
    // throws FileSystemException.
    file.parentFile?.let {
        if (!it.exists() && !it.mkdirs()) {
            throw FileSystemException(file, it, "Cannot create a folder for this File!")
        }
    }

    // A null body writes nothing and throws nothing, so the file is neither created nor changed.
    response.body?.let { body ->
        if (response.isSuccessful || response.isRedirect) {
            // contentLength is -1 when unknown and is passed to the listener as is.
            val max = body.contentLength()
            // FileOutputStream replaces any existing content of the file.
            body.byteStream().buffered().use { input ->
                FileOutputStream(file).buffered().use { output ->
                    val buffer = ByteArray(4096)
                    var progress = 0L
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        progress += read
                        // Reports the running byte total after each chunk of up to 4096 bytes.
                        progressListener?.onProgress(progress, max)
                        read = input.read(buffer)
                    }
                }
            }
        } else {
            // Other statuses throw with the response code, before the file is opened.
            throw ServerException(response.code, null)
        }
    }
}
