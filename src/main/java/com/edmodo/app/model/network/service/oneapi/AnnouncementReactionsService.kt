package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Reaction
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Query
import com.edmodo.network.http.Path

/**
 * Likes on announcements and on their replies.
 */
interface AnnouncementReactionsService {

    /**
     * Who liked the announcement.
     */
    @GET(url = "/announcement_reactions")
    fun getAnnouncementReactionsPage(
        @Query announcementId: Long,
        @Query(name = "page") pageNo: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Reaction>?

    /**
     * Likes the announcement [announcementId], or with a null one the reply [announcementReplyId].
     */
    @POST(url = "/announcement_reactions")
    fun createAnnouncementReaction(
        @BodyField announcementId: Long?,
        @BodyField announcementReplyId: Long? = null,
        @BodyField reactionType: String = "like"
    ): Reaction?

    @DELETE(url = "/announcement_reactions/{id}")
    @NoContent
    fun deleteAnnouncementReactionById(@Path id: String?)
}
