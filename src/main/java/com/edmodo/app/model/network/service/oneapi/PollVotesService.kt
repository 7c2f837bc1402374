/*
 * Posts a user's vote on a poll answer and pages through the users who voted for an answer.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.PollUserResult
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Query

/**
 * Votes on polls.
 */
interface PollVotesService {

    /**
     * Both ids go in the body, and the call expects no content back, so nothing about the vote is
     * returned.
     */
    @POST(url = "/poll_votes")
    @NoContent
    fun createPollVote(@BodyField userId: Long, @BodyField pollAnswerId: Long)

    /**
     * Who voted for the answer [pollAnswerId].
     */
    @GET(url = "/poll_votes")
    fun getPollResultDetailPage(
        @Query page: Int,
        @Query pollAnswerId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<PollUserResult>
}
