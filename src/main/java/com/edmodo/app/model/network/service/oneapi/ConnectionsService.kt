/*
 * Lists a user's connections page by page and changes the status of one connection, for example to
 * accept a request.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.profile.Connection
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Connections between teachers.
 */
interface ConnectionsService {

    /**
     * Returns the connections of [userId], PER_PAGE_LONG_DEFAULT per page by default. Unlike the
     * other paged lists, this call has no Cache annotation.
     */
    @GET(url = "/connections")
    fun getConnections(
        @Query userId: Long,
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Connection>

    /**
     * [status] "active" accepts a connection request.
     */
    @PUT(url = "/connections/{id}")
    fun updateConnection(@Path id: String?, @BodyField status: String): Connection?
}
