/*
 * Finds schools by id, by join code or by name, and creates a school the user could not find.
 * getSchoolByCode and getSchoolPage both call GET /schools and are told apart only by whether code
 * or query is sent.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.School
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Every result is nullable, so callers handle a missing school or page.
 */
interface SchoolsService {

    /**
     * The id goes into the path; getSchoolPage instead defaults to page 1 with the long page size.
     */
    @GET(url = "/schools/{id}")
    fun getSchoolById(@Path id: Long): School?

    /**
     * The school whose join code is [code].
     */
    @GET(url = "/schools")
    fun getSchoolByCode(@Query code: String?): School?

    /**
     * Schools whose name matches [query].
     */
    @GET(url = "/schools")
    fun getSchoolPage(
        @Query query: String?,
        @Query page: Int = 1,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<School>?

    /**
     * A school the user could not find, with its grade levels from [startLevel] to [endLevel].
     */
    @POST(url = "/schools")
    fun createSchool(
        @BodyField name: String?,
        @BodyField address: String?,
        @BodyField city: String?,
        @BodyField state: String?,
        @BodyField zip: String?,
        @BodyField country: String?,
        @BodyField startLevel: String?,
        @BodyField endLevel: String?
    ): School?
}
