package com.edmodo.app.model.network.service

import com.edmodo.network.OnProgressListener
import com.edmodo.network.http.BareToken
import com.edmodo.network.http.Body
import com.edmodo.network.http.Download
import com.edmodo.network.http.DownloadInto
import com.edmodo.network.http.GET
import com.edmodo.network.http.Multipart
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Progress
import com.edmodo.network.http.Url
import java.io.File

/**
 * File storage: uploads through a signed form whose URL and fields the app's server hands out
 * (S3UploadParams), and plain downloads. The calls the app makes are the extension functions of
 * S3ServiceExtension.kt.
 */
interface S3Service {

    /**
     * A multipart form to [url]: the entries of [form] in their order, files and content URIs as
     * file parts.
     */
    @POST(url = "")
    @Multipart
    @NoContent
    fun postForm(@Url url: String, @Body form: Map<String, Any?>, @Progress listener: OnProgressListener?)

    /**
     * A null [token] sends no authorization.
     */
    @GET(url = "")
    @Download
    fun download(@Url url: String, @BareToken token: String?, @DownloadInto file: File, @Progress listener: OnProgressListener?)
}
