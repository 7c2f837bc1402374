/*
 * Declares the Drive v2 calls to list, delete and share files, plus a token-info query. Scopes
 * lets a caller check whether the stored Google token was granted Drive access before listing
 * files.
 */
package com.edmodo.app.model.network.service

import com.edmodo.app.model.datastructure.library.GoogleDriveFilesResponse
import com.edmodo.app.model.network.base.GoogleHandler
import com.edmodo.app.util.AuthUtil
import com.edmodo.network.http.Body
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Google Drive (REST API v2) and the token information of the user's Google token. Folder
 * listings go through [getGoogleDriveFolder].
 */
interface GoogleDriveService {

    /**
     * The files matching the Drive search [q], one page at a time.
     */
    @GET(url = "/drive/v2/files")
    fun getGoogleDriveFiles(
        @Query(name = "q") q: String,
        @Query(name = "pageToken") pageToken: String?
    ): GoogleDriveFilesResponse?

    @DELETE(url = "/drive/v2/files/{fileId}")
    @NoContent
    fun deleteGoogleDriveItemByFileId(@Path fileId: String)

    /**
     * Lets anyone with the link read the file, so it can be attached to a post.
     */
    @POST(url = "/drive/v2/files/{fileId}/permissions")
    @NoContent
    fun changeGoogleDrivePermission(
        @Path fileId: String,
        @Body permission: Map<String, Any?> = mapOf("role" to "reader", "type" to "anyone")
    )

    /**
     * The default reads the stored Google token when the call is made, so it checks whatever token
     * sign-in last stored.
     */
    @GET(url = "/oauth2/v1/tokeninfo")
    fun getGoogleDriveScopes(@Query(name = "access_token") token: String? = GoogleHandler.getBareToken()): Scopes?

    /**
     * The scopes granted to the token, separated by spaces.
     */
    data class Scopes(val scope: String? = null) {
        // False when scope is null. Only a whole entry counts: "x y" splits into ["x","y"], and an
        // entry that merely begins with AuthUtil.SCOPE_DRIVE does not match.
        val isContainsDrive: Boolean
            get() = scope?.split(' ')?.contains(AuthUtil.SCOPE_DRIVE) == true
    }
}
