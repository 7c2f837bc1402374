package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Reaction
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Likes on posts and on their replies.
 */
interface ReactionsService {

    /**
     * Who liked the post.
     */
    @GET(url = "/reactions")
    fun getReactionsPageByMessageId(
        @Query messageId: Long,
        @Query(name = "page") pageNo: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Reaction>?

    /**
     * Likes the post [messageId], or with a null one the reply [replyId].
     */
    @POST(url = "/reactions")
    fun createReaction(
        @BodyField messageId: Long?,
        @BodyField replyId: Long? = null,
        @BodyField reactionType: String = "like"
    ): Reaction?

    @DELETE(url = "/reactions/{id}")
    @NoContent
    fun deleteReactionById(@Path id: String?)
}
