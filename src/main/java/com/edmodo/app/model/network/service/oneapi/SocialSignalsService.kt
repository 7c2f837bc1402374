/*
 * Reads the two community badge counts.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.GET

/**
 * The counts of news from the user's school and district communities.
 */
interface SocialSignalsService {

    /**
     * Both counts default to 0 in SocialSignals, and the whole reply may be null.
     */
    @GET(url = "/social_signals")
    fun getSocialSignals(): SocialSignals?

    data class SocialSignals(val schoolBadgeNumber: Int = 0, val districtBadgeNumber: Int = 0)
}
