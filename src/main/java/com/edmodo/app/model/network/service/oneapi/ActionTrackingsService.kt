package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.Url

/**
 * Tracking of the user's actions.
 */
interface ActionTrackingsService {

    /**
     * Reports a visit to a tracking address the server handed out (such as a feed card's click
     * URL); nothing is sent for a null [url].
     */
    @GET(url = "")
    @NoContent
    fun getFatbirdTracking(@Url url: String?)
}
