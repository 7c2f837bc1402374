package com.edmodo.app.model.datastructure.topics

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Whether a user follows a hashtag topic; [topicId] is 0 for a topic that does not exist.
 */
data class TopicFollower(
    val id: Long = 0L,
    val userId: Long = 0L,
    val topicId: Long = 0L,
    @JsonProperty("is_following")
    val isFollowing: Boolean = false
)
