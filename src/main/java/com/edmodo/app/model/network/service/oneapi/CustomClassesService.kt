/*
 * Creates, reads, updates and deletes the user's custom planner classes. Reading returns one page,
 * and create and update both send the name and the colour together.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.planner.CustomClass
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Classes a user adds to the planner beside their groups, each with a name and a colour name.
 */
interface CustomClassesService {

    /**
     * With no arguments this returns page 1 with up to 100 classes. That is a fixed size rather
     * than PER_PAGE_LONG_DEFAULT, so one plain call covers the first 100 classes.
     */
    @GET(url = "/custom_classes")
    fun getCustomClasses(
        @Query page: Int = 1,
        @Query perPage: Int = 100
    ): PageResult<CustomClass>?

    @POST(url = "/custom_classes")
    fun createCustomClass(@BodyField name: String?, @BodyField color: String?): CustomClass?

    @PUT(url = "/custom_classes/{id}")
    fun updateCustomClass(
        @Path id: Long,
        @BodyField name: String?,
        @BodyField color: String?
    ): CustomClass?

    @DELETE(url = "/custom_classes/{id}")
    @NoContent
    fun deleteCustomClassById(@Path id: Long)
}
