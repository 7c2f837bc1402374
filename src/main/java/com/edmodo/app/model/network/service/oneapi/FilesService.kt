package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.S3UploadParams
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Uploads of files: the signed form for storage that a file is then posted with (S3Service). The
 * kinds of upload are in FilesServiceExtension.kt.
 */
interface FilesService {

    /**
     * Upload parameters for [filename] in [bucket]; for an avatar, [avatarFormat] (the file
     * extension) and [avatarSize] ("small" or "large") instead.
     */
    @GET(url = "/files/s3_upload_params")
    fun getS3UploadParams(
        @Query bucket: String? = null,
        @Query filename: String? = null,
        @Query groupId: Long? = null,
        @Query avatar: Boolean? = null,
        @Query avatarFormat: String? = null,
        @Query avatarSize: String? = null
    ): S3UploadParams?
}
