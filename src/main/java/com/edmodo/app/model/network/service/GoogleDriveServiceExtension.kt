/*
 * Builds the Drive search for a folder's untrashed children. It is offered both as an extension
 * and, for Java callers, as a plain function.
 */
package com.edmodo.app.model.network.service

import com.edmodo.app.model.datastructure.library.GoogleDriveFilesResponse

/**
 * One page of the files in a folder (the root folder for null) that are not in the trash.
 */
fun GoogleDriveService.getGoogleDriveFolder(folderId: String?, pageToken: String?): GoogleDriveFilesResponse? =
    getGoogleDriveFiles("'${folderId ?: "root"}' in parents and trashed = false", pageToken)

/**
 * Same result as the extension, with the service passed first.
 */
@JvmName("getGoogleDriveFolderOf")
fun getGoogleDriveFolder(service: GoogleDriveService, folderId: String?, pageToken: String?): GoogleDriveFilesResponse? =
    service.getGoogleDriveFolder(folderId, pageToken)
