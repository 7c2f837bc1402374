/*
 * Lists the communities that the user [userId] follows, one page at a time, and caches the pages
 * in the communities group.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Communities (schools, districts, publisher pages) a user follows.
 */
interface CommunitiesService {

    /**
     * Each page holds PER_PAGE_LONG_DEFAULT communities unless perPage is given.
     */
    @GET(url = "/communities")
    @Cache(groupName = "communities", forceRequest = true)
    fun getCommunities(
        @Query userId: Long,
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Community>?
}
