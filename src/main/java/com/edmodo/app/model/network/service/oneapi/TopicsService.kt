/*
 * Declares the topic endpoints: lookup by comma-separated names or by id, and paged lists of
 * followed, popular and recommended topics. The followed and recommended lists share the "topics"
 * cache group and never return null. The plain lookups and the popular list may return null.
 */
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
     * The topics the current user follows; the hashtags list's first page is cached under the
     * same arguments as the teacher drawer's hashtags (page 1 of 5), which reads that cache.
     */
    @GET(url = "/topics/followed")
    @Cache(groupName = "topics", forceRequest = true)
    fun getFollowedTopics(
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_SHORT_DEFAULT
    ): PageResult<Topic>

    /**
     * Popular topics, paged with the long default page size instead of the short one the followed
     * list uses, and with no cache annotation.
     */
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
