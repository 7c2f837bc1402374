/*
 * Checks how NetworkErrorUtil reads messages and codes from error bodies sent by the server. It
 * also covers the fallbacks used when a body is not JSON or there is no body at all.
 */
package com.edmodo.app.util

import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.ServerNetworkError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkErrorUtilTest {
    @Test fun serverErrorBodiesGiveTheirMessagesAndCode() {
        // An errors array gives its string, and an errors object joins every field's messages with
        // newlines. An error object gives its message.
        assertEquals("Invalid code", NetworkErrorUtil.getErrors(ServerNetworkError(422, """{"errors":["Invalid code"]}""")))
        assertEquals("has already been taken\nis too short",
            NetworkErrorUtil.getErrors(ServerNetworkError(422, """{"errors":{"email":["has already been taken"],"password":["is too short"]}}""")))
        assertEquals("Folder exists", NetworkErrorUtil.getErrors(ServerNetworkError(400, """{"error":{"code":6000,"message":"Folder exists"}}""")))
        // A body that is not JSON comes back as it stands, and a plain NetworkError has no
        // message.
        assertEquals("Service down", NetworkErrorUtil.getErrors(ServerNetworkError(503, "Service down")))
        assertNull(NetworkErrorUtil.getErrors(NetworkError(1001)))
        // A code inside an error object takes precedence over the HTTP status, and without one the
        // status 403 is used. A plain NetworkError gives its own code.
        assertEquals(6000, NetworkErrorUtil.getErrorCode(ServerNetworkError(400, """{"error":{"code":6000,"message":"Folder exists"}}""")))
        assertEquals(403, NetworkErrorUtil.getErrorCode(ServerNetworkError(403, """{"errors":["Forbidden"]}""")))
        assertEquals(1001, NetworkErrorUtil.getErrorCode(NetworkError(1001)))
    }
}
