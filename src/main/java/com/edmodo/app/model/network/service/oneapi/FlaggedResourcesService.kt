/*
 * Sends one report that a discover resource breaks the rules, with the resource id, a reason id
 * and optional free text.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.BodyField
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST

/**
 * Reports of discover resources that break the rules.
 */
interface FlaggedResourcesService {

    @POST(url = "/flagged_resources")
    @NoContent
    fun reportFlaggedResource(
        @BodyField sourceId: Long,
        @BodyField reasonId: Long,
        @BodyField additionalDetail: String?
    )
}
