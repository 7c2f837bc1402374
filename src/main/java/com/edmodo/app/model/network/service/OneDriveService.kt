/*
 * Declares the Graph drive calls: list a folder, search, follow paging links, and change, create,
 * delete or share items. Listing and search return Items. A caller pages by passing nextPageLink
 * to getPage until that link is null.
 */
package com.edmodo.app.model.network.service

import com.edmodo.app.model.datastructure.library.OneDriveLibraryItem
import com.edmodo.app.model.datastructure.library.OneDriveShareLink
import com.edmodo.network.http.Body
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PATCH
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Url
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The user's OneDrive in Microsoft Graph; an item id may also be "root". The library screens use it
 * through OfficeAPI.
 */
interface OneDriveService {

    /**
     * Returns only the first page; the rest come through getPage with nextPageLink.
     */
    @GET(url = "/me/drive/items/{itemId}/children")
    fun getChildren(@Path itemId: String): Items?

    /**
     * The items anywhere in the drive whose name or content matches [query] (quotes doubled).
     */
    @GET(url = "/me/drive/root/search(q='{query}')")
    fun search(@Path query: String): Items?

    /**
     * The page a listing's next-page link points at.
     */
    @GET(url = "")
    fun getPage(@Url url: String): Items?

    @DELETE(url = "/me/drive/items/{itemId}")
    @NoContent
    fun deleteItem(@Path itemId: String)

    /**
     * Sends only the keys present in changes; the response body is not read.
     */
    @PATCH(url = "/me/drive/items/{itemId}")
    @NoContent
    fun updateItem(@Path itemId: String, @Body changes: Map<String, Any?>)

    /**
     * Creates an item under itemId from the given map; the created item is not returned.
     */
    @POST(url = "/me/drive/items/{itemId}/children")
    @NoContent
    fun createChild(@Path itemId: String, @Body item: Map<String, Any?>)

    /**
     * Unlike the other writes, this one parses the response into the share link.
     */
    @POST(url = "/me/drive/items/{itemId}/createLink")
    fun createLink(@Path itemId: String, @Body link: Map<String, Any?>): OneDriveShareLink?

    /**
     * One page of a listing and the link to the next, if any.
     */
    data class Items(
        val value: List<OneDriveLibraryItem?>? = null,
        @JsonProperty("@odata.nextLink")
        val nextPageLink: String? = null
    )
}
