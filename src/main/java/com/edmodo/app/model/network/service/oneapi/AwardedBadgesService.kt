/*
 * Pages through the badges awarded to one awardee.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.oneapi.Badge
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Badges awarded to a user (or [type] of awardee).
 */
interface AwardedBadgesService {

    /**
     * The defaults ask for the first long page of a user's badges.
     */
    @GET(url = "/awarded_badges")
    fun getAwardedBadges(
        @Query awardeeId: Long,
        @Query type: String = "user",
        @Query page: Int = 1,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Badge>
}
