package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Hashtag topics.
 */
interface TopicsService {

    /**
     * The topics of the given [names], separated by commas.
     */
    @GET(url = "/topics")
    fun getTopics(@Query names: String): PageResult<Topic>?

    @GET(url = "/topics/{id}")
    fun getTopicById(@Path id: Long): Topic?

    /**
     * The topics the current user follows.
     */
    @GET(url = "/topics/followed")
    @Cache(groupName = "topics", forceRequest = true)
    fun getFollowedTopics(
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Topic>

    @GET(url = "/topics/popular")
    fun getPopularTopics(
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<Topic>?

    /**
     * Topics recommended to the current user.
     */
    @GET(url = "/topics/recommended")
    @Cache(groupName = "topics", forceRequest = true)
    fun getRecommendedTopics(): PageResult<Topic>
}
