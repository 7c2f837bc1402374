/*
 * Groups one publisher's offerings in a discover category. Publisher builds a display name and an
 * avatar from partial profile fields; for example, first name "Acme" with no last name gives
 * "Acme", and blank names give the username. Content wraps the news feed's video posts.
 */
package com.edmodo.app.model.datastructure.discover

import com.edmodo.app.model.datastructure.stream.Message
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * What one publisher offers in a discover category: its apps and games, or (for the news
 * publisher) a feed of video posts.
 */
data class DiscoverResource(
    val userId: Long,
    val publisher: Publisher?,
    val apps: List<DiscoverApp?>?,
    val games: List<DiscoverGame?>?,
    val content: Content?
) {

    /** The posts of a news feed. */
    data class Content(private val videos: List<Message>?) {
        /**
         * Plain getter for the private video list, which may be null.
         */
        fun getVideos(): List<Message>? = videos
    }

    /** The publisher's public profile as discover shows it. */
    data class Publisher(
        val userId: Long,
        val firstName: String?,
        val lastName: String?,
        val username: String?,
        val avatars: Avatars?,
        @JsonProperty("following")
        val isFollowing: Boolean?,
        val followersCount: Long
    ) {
        /** Publishers are organisations: the first name is the name, else the username. */
        @get:JsonIgnore
        val name: String?
            get() = listOfNotNull(firstName, lastName).joinToString(" ").trim().ifEmpty { username }

        /**
         * Prefers the large avatar and falls back to the small one; null when avatars is missing
         * or both urls are.
         */
        @get:JsonIgnore
        val avatarUrl: String?
            get() = avatars?.largeAvatarUrl ?: avatars?.smallAvatarUrl

        /**
         * Urls of the two avatar sizes.
         */
        data class Avatars(val smallAvatarUrl: String?, val largeAvatarUrl: String?)
    }
}
