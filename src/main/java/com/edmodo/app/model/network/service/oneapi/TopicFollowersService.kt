/*
 * Declares two calls on one topic-follower record, keyed by topic name: one reads whether the
 * current user follows the topic, and the other sets that flag with following and returns the
 * updated record.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.topics.TopicFollower
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * Whether the current user follows a topic, by topic name; a topic id of 0 or below means no
 * such topic.
 */
interface TopicFollowersService {

    @GET(url = "/topic_followers/{name}")
    fun getTopicFollowerByName(@Path name: String?): TopicFollower?

    @PUT(url = "/topic_followers/{name}")
    fun updateTopicFollower(@Path name: String?, @BodyField following: Boolean): TopicFollower?
}
