/*
 * The service library calls these hooks for every request: headers, the client, file access for
 * uploads, and onException, which never returns. Subclasses supply the rest of ServiceHandler and
 * can judge stored tokens with isUsable. A token with expiresAt 0 counts as usable whenever it is
 * not empty. A file size of 0 is reported as unknown, -1.
 */
package com.edmodo.app.model.network.base

import android.net.Uri
import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.network.CancelNetworkError
import com.edmodo.app.model.network.IONetworkError
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkManager
import com.edmodo.app.model.network.STATUS_CODE_CONNECT_ERROR
import com.edmodo.app.model.network.STATUS_CODE_NEED_LOGIN
import com.edmodo.app.model.network.STATUS_CODE_OTHER_IO_ERROR
import com.edmodo.app.model.network.STATUS_CODE_SOCKET_TIMEOUT
import com.edmodo.app.model.network.STATUS_CODE_SSL_ERROR
import com.edmodo.app.model.network.STATUS_CODE_STREAM_RESET
import com.edmodo.app.model.network.STATUS_CODE_UNKNOWN
import com.edmodo.app.model.network.STATUS_CODE_UNKNOWN_HOST
import com.edmodo.app.model.network.STATUS_CODE_WRONG_THREAD
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.util.FileUtil
import com.edmodo.network.NeedLoginException
import com.edmodo.network.ServerException
import com.edmodo.network.ServiceHandler
import com.edmodo.network.WrongThreadException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import okhttp3.OkHttpClient
import okhttp3.internal.http2.StreamResetException

/**
 * Base of the app's service handlers: the shared OkHttp client, the app's user agent, local files
 * for uploads, and every failure of a call thrown on as one of the NetworkError family.
 */
abstract class DefaultServerHandler : ServiceHandler {

    /**
     * Every handler built on this base uses NetworkManager's client unless it overrides this.
     */
    override fun getOkHttpClient(): OkHttpClient = NetworkManager.okHttpClient

    override fun addHeaders(headers: MutableMap<String, String>) {
        // Sets User-Agent from the current settings, replacing any value already in the map.
        headers["User-Agent"] = AppSettings.current.userAgent
    }

    override fun onException(e: Exception) {
        // Always throws. The mapping checks NetworkError first, so an already-mapped error passes
        // through unchanged. It checks the specific IOException kinds before IOException, so a
        // SocketTimeoutException gets the timeout code rather than the generic one. The
        // CancellationException matched is the one coroutine cancellation throws, so a cancelled
        // call becomes a CancelNetworkError.
        throw toNetworkError(e)
    }

    /**
     * An error answer keeps its status and body; a failure on the way gets the 10xx code of its
     * kind; a cancellation becomes a CancelNetworkError.
     */
    private fun toNetworkError(e: Exception): NetworkError = when (e) {
        is NetworkError -> e
        is ServerException -> ServerNetworkError(e.code, e.body)
        is CancellationException -> CancelNetworkError(e)
        is NeedLoginException -> NetworkError(STATUS_CODE_NEED_LOGIN, e.message, e)
        is WrongThreadException -> NetworkError(STATUS_CODE_WRONG_THREAD, e.message, e)
        is UnknownHostException -> IONetworkError(STATUS_CODE_UNKNOWN_HOST, e)
        is SocketTimeoutException -> IONetworkError(STATUS_CODE_SOCKET_TIMEOUT, e)
        is StreamResetException -> IONetworkError(STATUS_CODE_STREAM_RESET, e)
        is SSLException -> IONetworkError(STATUS_CODE_SSL_ERROR, e)
        is ConnectException -> IONetworkError(STATUS_CODE_CONNECT_ERROR, e)
        is IOException -> IONetworkError(STATUS_CODE_OTHER_IO_ERROR, e)
        else -> NetworkError(STATUS_CODE_UNKNOWN, e.message, e)
    }

    /**
     * A stored token is usable while it is not empty and not known to be expired; an expiry of 0
     * or less is unknown.
     */
    protected fun isUsable(token: String?, expiresAt: Long): Boolean =
        !token.isNullOrEmpty() && (expiresAt <= 0 || System.currentTimeMillis() < expiresAt)

    /**
     * Falls back to the generic binary type when FileUtil finds none.
     */
    override fun getMimeType(uri: Uri): String = FileUtil.getMimeType(uri) ?: "application/octet-stream"

    /**
     * Tries FileUtil, then the URI's last path segment, then the literal "file", so the name is
     * never null.
     */
    override fun getFileName(uri: Uri): String = FileUtil.getFileName(uri) ?: uri.lastPathSegment ?: "file"

    /**
     * ContentResolver may return null; that becomes a FileNotFoundException naming the URI, the
     * exception declared here for Java callers.
     */
    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream =
        Edmodo.getInstance().contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())

    /** The file's size as [FileUtil] finds it; unknown (-1) when it finds none. */
    override fun getContentLength(uri: Uri): Long = FileUtil.getFileSize(null, uri).takeIf { it > 0 } ?: -1
}
