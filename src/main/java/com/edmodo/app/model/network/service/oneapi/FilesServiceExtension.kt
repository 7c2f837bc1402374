/*
 * Chooses the arguments to FilesService.getS3UploadParams for three kinds of upload. Attachments
 * and group images each name their own bucket from AppSettings.current, and a group image also
 * sends the group id. Avatars send no bucket; they set avatar to true and turn the isLargeAvatar
 * flag into "large" or "small".
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.S3UploadParams

/**
 * Upload parameters for an attachment (or its thumbnail) named [filename].
 */
fun FilesService.getAttachmentS3UploadParams(filename: String?): S3UploadParams? =
    getS3UploadParams(bucket = AppSettings.current.s3UploadBucket, filename = filename)

/**
 * Without JvmName, this function and the extension above would both compile to
 * getAttachmentS3UploadParams(FilesService, String) and clash. Java sees this one as
 * getAttachmentS3UploadParamsOf.
 */
@JvmName("getAttachmentS3UploadParamsOf")
fun getAttachmentS3UploadParams(service: FilesService, filename: String?): S3UploadParams? =
    service.getAttachmentS3UploadParams(filename)

/**
 * Upload parameters for the image of the group [groupId].
 */
fun getGroupImageS3UploadParams(service: FilesService, filename: String?, groupId: Long): S3UploadParams? =
    service.getS3UploadParams(
        bucket = AppSettings.current.s3UploadGroupImageBucket,
        filename = filename,
        groupId = groupId
    )

/**
 * Upload parameters for the current user's avatar of the file type [avatarFormat], the large or
 * the small one.
 */
fun FilesService.getAvatarS3UploadParams(avatarFormat: String?, isLargeAvatar: Boolean): S3UploadParams? =
    getS3UploadParams(
        avatar = true,
        avatarFormat = avatarFormat,
        avatarSize = if (isLargeAvatar) "large" else "small"
    )
