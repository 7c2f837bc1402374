/*
 * Pages through the memberships of one community and shares the communities cache group with
 * CommunitiesService.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.communities.CommunityMembership
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

interface CommunityMembershipsService {

    /**
     * communityId is a String and may be null. Unlike the community list, the result type here is
     * non-null.
     */
    @GET(url = "/community_memberships")
    @Cache(groupName = "communities", forceRequest = true)
    fun getCommunityMemberships(
        @Query communityId: String?,
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<CommunityMembership>
}
