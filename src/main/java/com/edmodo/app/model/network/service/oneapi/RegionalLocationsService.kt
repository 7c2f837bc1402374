package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Places (cities, regions) a user can give as their location.
 */
interface RegionalLocationsService {

    /**
     * The place names matching [keyword].
     */
    @GET(url = "/regional_locations")
    fun getRegionalLocations(@Query keyword: String): RegionalLocations?

    data class RegionalLocations(val results: List<String?>? = null)
}
