/*
 * Looks up the administrator account of one district.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.DistrictAdministrator
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path

/**
 * The single GET is keyed by the district id, not by an administrator id, and the result may be
 * null.
 */
interface DistrictAdministratorsService {

    /**
     * The administrator of the district [districtId], whom posts as the district are sent as.
     */
    @GET(url = "/district_administrators/{districtId}")
    fun getDistrictAdmin(@Path districtId: Long): DistrictAdministrator?
}
