/*
 * Two reads on /library_storage: the user's current usage and limits, and the upload parameters
 * for one file, asked for with the file's name and its size in bytes.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.LibraryStorage
import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * The space the current user's library takes and may take.
 */
interface LibraryStorageService {

    @GET(url = "/library_storage")
    fun getLibraryStorage(): LibraryStorage?

    /**
     * Upload parameters for a library file of [size] bytes; refused when it does not fit.
     */
    @GET(url = "/library_storage/s3_upload_params")
    fun getLibraryS3UploadParams(@Query filename: String?, @Query size: Long): S3UploadParams?
}
