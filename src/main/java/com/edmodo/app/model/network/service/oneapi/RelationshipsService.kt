/*
 * Lists a user's family links, creates one for the current parent and deletes one by its id.
 * createRelationship's three fields all default to null, and the delete call takes its id as a
 * nullable string rather than a Long.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.Relationship
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Family links between a parent and a student.
 */
interface RelationshipsService {

    /**
     * page defaults to 1 and perPage to the long page size, so a caller passing only userId gets
     * the first page.
     */
    @GET(url = "/relationships")
    fun getRelationshipsPage(
        @Query userId: Long,
        @Query page: Int = 1,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Relationship>?

    /**
     * Links the current parent to a student, found by the student's [username] and [password]
     * or by the student's [parentCode].
     */
    @POST(url = "/relationships")
    fun createRelationship(
        @BodyField username: String? = null,
        @BodyField password: String? = null,
        @BodyField parentCode: String? = null
    ): Relationship?

    @DELETE(url = "/relationships/{id}")
    @NoContent
    fun deleteRelationshipById(@Path id: String?)
}
