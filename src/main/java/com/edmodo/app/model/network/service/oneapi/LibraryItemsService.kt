/*
 * Declares the HTTP calls for library items, each one a verb and a URL under /library_items whose
 * annotated parameters become the query, the path or the body. getLibraryItems pages through one
 * folder, or through every folder, with filters that are all optional and default to null. Every
 * create call posts to the same URL and differs only in its body: a whole item, a link marked
 * "link", an embed marked "embed", or loose fields. moveLibraryItem alone carries
 * @BodyFieldAcceptNull, because a null folderId has a meaning of its own there. Delete declares
 * @NoContent and returns nothing.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.library.EdmodoLibraryItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Body
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.BodyFieldAcceptNull
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * The items (files, links, folders, ...) of the user's library, and of group and publisher
 * libraries. A copy of a post's attachment is made with cloneLibraryItem
 * (LibraryItemsServiceExtension.kt).
 */
interface LibraryItemsService {

    /**
     * Items of the folder [folderId] (the top for null) or, with [searchAllMyFolders], of every
     * folder; of [type] or [specificTypes] (separated by commas), matching [query]; of a group's
     * ([contextType], [contextId]) or publisher's ([ownerType], [ownerId]) library. In attach mode
     * only items that can be attached come.
     */
    @GET(url = "/library_items")
    fun getLibraryItems(
        @Query page: Int,
        @Query folderId: Long? = null,
        @Query type: String? = null,
        @Query specificTypes: String? = null,
        @Query query: String? = null,
        @Query(name = "attach_mode") isInAttachMode: Boolean? = null,
        @Query searchAllMyFolders: Boolean? = null,
        @Query ownerType: String? = null,
        @Query ownerId: Long? = null,
        @Query contextType: String? = null,
        @Query contextId: Long? = null,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<EdmodoLibraryItem>

    /**
     * Uses the same URL as getEdmodoLibraryItem but sends no shared query parameter. Its result
     * type is non-null, while getEdmodoLibraryItem may return null.
     */
    @GET(url = "/library_items/{id}")
    fun getLibraryItemById(@Path id: Long): EdmodoLibraryItem

    /**
     * An item shared with the user (from a group's or another user's library).
     */
    @GET(url = "/library_items/{id}")
    fun getEdmodoLibraryItem(@Path id: Long, @Query shared: Boolean = true): EdmodoLibraryItem?

    @POST(url = "/library_items")
    fun createLibraryItem(@Body item: EdmodoLibraryItem): EdmodoLibraryItem

    /**
     * A new library item holding a copy of [item].
     */
    @POST(url = "/library_items/clones")
    fun createLibraryItemClone(@BodyField item: Attachable): EdmodoLibraryItem?

    @POST(url = "/library_items")
    fun createLinkLibraryItem(
        @BodyField link: Link?,
        @BodyField itemType: String = "link"
    ): EdmodoLibraryItem?

    @POST(url = "/library_items")
    fun createEmbedLibraryItem(
        @BodyField embed: Embed?,
        @BodyField itemType: String = "embed"
    ): EdmodoLibraryItem?

    /**
     * Saves a link of [itemType] with [title] and [description] to the library (a student's
     * backpack).
     */
    @POST(url = "/library_items")
    fun saveToLibrary(
        @BodyField description: String?,
        @BodyField itemType: String,
        @BodyField title: String?,
        @BodyField linkUrl: String?
    ): EdmodoLibraryItem?

    /**
     * Moves the item into the folder [folderId], or to the top for null.
     */
    @PUT(url = "/library_items/{id}")
    @BodyFieldAcceptNull
    fun moveLibraryItem(@Path id: Long, @BodyField folderId: Long?): EdmodoLibraryItem?

    @DELETE(url = "/library_items/{id}")
    @NoContent
    fun deleteLibraryItemById(@Path id: Long)
}
