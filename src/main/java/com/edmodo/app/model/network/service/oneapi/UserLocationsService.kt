/*
 * Writes the current user's region and country in one call. The call expects no response body, so
 * nothing comes back to the caller.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.BodyField
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT

interface UserLocationsService {

    /**
     * Sets the current user's place: [region] in the country [countryId].
     */
    @PUT(url = "/user_locations")
    @NoContent
    fun updateUserLocation(@BodyField region: String?, @BodyField countryId: String?)
}
