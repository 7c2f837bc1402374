/*
 * Reads one school's administrator, keyed by the school's id in the path; the reply may be null.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.SchoolAdministrator
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path

interface SchoolAdministratorsService {

    /**
     * The administrator of the school [schoolId], whom posts as the school are sent as.
     */
    @GET(url = "/school_administrators/{schoolId}")
    fun getSchoolAdministrator(@Path schoolId: Long): SchoolAdministrator?
}
