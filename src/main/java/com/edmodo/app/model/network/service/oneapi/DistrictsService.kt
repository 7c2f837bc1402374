/*
 * Fetches a single district record by its id in one unpaged GET.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.District
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path

interface DistrictsService {

    @GET(url = "/districts/{id}")
    fun getDistrictById(@Path id: Long): District?
}
