/*
 * Looks up publishers by id or by name, pages through an owner's groups and sets whether the user
 * follows a publisher. The lookups return a non-null Publisher, while the group page and the
 * follow change may be null.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.publishers.Publisher
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Publishers of discover content and their pages.
 */
interface PublishersService {

    /**
     * The id goes into the path; getPublisherByName asks the collection URL with a name query
     * instead.
     */
    @GET(url = "/publishers/{id}")
    fun getPublisherById(@Path id: Long): Publisher

    @GET(url = "/publishers")
    fun getPublisherByName(@Query name: String?): Publisher

    /**
     * The groups of the owner [owner] (e.g. "publishers/12").
     */
    @GET(url = "/publishers/groups")
    fun getPublisherGroups(
        @Query page: Int,
        @Query owner: String,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Group>?

    @PUT(url = "/publishers/{publisherId}/following")
    fun updatePublisherFollowing(@Path publisherId: Long, @BodyField isFollowing: Boolean): Publisher?
}
