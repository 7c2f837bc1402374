package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * The discover home feed, in one page of sections; the feed screen asks for it with
 * getDiscoverHomeData (DiscoverHomeServiceExtension.kt).
 */
interface DiscoverHomeService {

    /**
     * [scope] "private" is the feed of the user's own organisation, "public" the common one;
     * [subjectIds] and [gradeIds] are chosen filter ids, separated by commas.
     */
    @GET(url = "/discover_home")
    @Cache(groupName = "discover_home", forceRequest = true)
    fun getDiscoverHome(
        @Query scope: String,
        @Query subjectIds: String?,
        @Query gradeIds: String?
    ): PageResult<DiscoverHome>?
}
