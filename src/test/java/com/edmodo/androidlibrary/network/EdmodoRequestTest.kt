/*
 * Checks that an upload whose content URI cannot be opened reports an error and sends nothing. A
 * mock web server answers for the upload endpoint, and the shadowed content resolver throws
 * whenever the URI is opened.
 */
package com.edmodo.androidlibrary.network

import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.edmodo.androidlibrary.network.post.S3UploadRequest
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.S3UploadParams
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
@Config(application = Edmodo::class)
class EdmodoRequestTest {

    @Test fun aFileThatCannotBeOpenedFailsTheUploadInsteadOfSendingItWithout() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        server.start()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val uri = Uri.parse("content://com.edmodo.test.files/photo.jpg")
        // Every attempt to open this URI throws FileNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerInputStreamSupplier(uri) { throw FileNotFoundException(uri.toString()) }
        var error: NetworkError? = null
        var succeeded = false

        S3UploadRequest(uri, S3UploadParams(server.url("/upload").toString(), "photo.jpg", null, hashMapOf("key" to "photo.jpg")),
            object : NetworkCallback<Void> {
                override fun onSuccess(value: Void?) { succeeded = true }
                override fun onError(e: NetworkError) { error = e }
            }).addToQueue()
        // Polls for up to ten seconds. Idling the main looper delivers the callbacks posted there,
        // and the sleep gives work on other threads time to run.
        val deadline = System.currentTimeMillis() + 10_000
        while (error == null && !succeeded && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        server.shutdown()

        assertFalse(succeeded)
        assertNotNull(error)
        // A count of zero shows that the request never reached the server, rather than going out
        // without the file.
        assertEquals(0, server.requestCount)
    }
}
