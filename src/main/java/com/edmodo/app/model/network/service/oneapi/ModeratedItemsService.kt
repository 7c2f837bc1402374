package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.moderated.ModeratedPosts
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Posts and replies of a group awaiting a moderator's approval.
 */
interface ModeratedItemsService {

    /**
     * A page of them, or with [maxId] those older than that item.
     */
    @GET(url = "/moderated_items")
    fun getModeratedItems(
        @Query page: Int? = null,
        @Query groupId: Long,
        @Query maxId: Long? = null,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<ModeratedPosts>
}
