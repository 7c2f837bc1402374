package com.edmodo.app.page.discover

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.discover.DiscoverApp
import com.edmodo.app.model.datastructure.discover.DiscoverGame
import com.edmodo.app.model.datastructure.discover.DiscoverResource
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.library.core.kotlin.toArrayList

object DiscoverResourceConverter {

    /**
     * This method iterates through the the apps inside each resource to create
     * a list of [DiscoverSingleResource] to show in the Apps category.
     *
     * @param discoverResources   the DiscoverResource list for which you want to
     * get the apps from
     * @param publisherUserIds    the whitelist of the publisher user ids we want
     * to show the apps for.
     * @return a list of DiscoverSingleResource
     */
    fun appsConverter(discoverResources: List<DiscoverResource>?,
                      publisherUserIds: Set<Long>): ArrayList<DiscoverSingleResource>? {

        // An empty input list returns null rather than an empty list, so callers see null both for
        // null and for empty input.
        return discoverResources?.takeUnless(List<DiscoverResource>::isEmpty)
                ?.filter { publisherUserIds.contains(it.userId) }
                ?.flatMap { resource ->
                    resource.apps.orEmpty()
                            .filterNotNull()
                            .map {app ->
                                DiscoverSingleResource(app.resourceId, null, 0L, "app", null, null, false,
                                        resource.publisher.toResourceCreator(),
                                        app.toContent(),
                                        resource.publisher.isFollowing(),
                                        0, false, false, null, null, null, null, null, null
                                )
                            }
                }
                ?.toArrayList()
    }

    /**
     * This method iterates through the games inside each resource to create
     * a list of [DiscoverSingleResource].
     *
     * @param discoverResources   the DiscoverResource list for which you want to
     * get the games from
     * @param publisherUserIds    the whitelist of the publisher user ids we want
     * to show the games for.
     * @return a list of DiscoverSingleResource
     */
    fun gamesConverter(discoverResources: List<DiscoverResource>?,
                       publisherUserIds: Set<Long>): ArrayList<DiscoverSingleResource>? {

        // Same rules as appsConverter: empty or null input gives null, and only whitelisted
        // publishers are kept.
        return discoverResources?.takeUnless(List<DiscoverResource>::isEmpty)
                ?.filter { publisherUserIds.contains(it.userId) }
                ?.flatMap { resource ->
                    resource.games.orEmpty()
                            .filterNotNull()
                            .map{ game ->
                                DiscoverSingleResource(game.resourceId, null, 0L, "game", null, null, false,
                                        resource.publisher.toResourceCreator(),
                                        game.toContent(),
                                        resource.publisher.isFollowing(),
                                        0, false, false, null, null, null, null, null, null
                                )
                            }
                }
                ?.toArrayList()
    }

    /**
     * Converts a message from Nexx/GEN to a single DiscoverSingleResource.
     *
     * @param message The single message to be converted to a single resource.
     * @return A single DiscoverSingleResource.
     */
    fun nexxgenNewsConverter(message: Message?): DiscoverSingleResource? {
        // The message is only used for its creator; the content is a fixed summary string with the
        // "jw_embed" type.
        if (message == null) {
            return null
        }

        val content = DiscoverSingleResource.Content(
                0L, null,
                Edmodo.getStringById(R.string.nexx_gen_news_more_info_summary),
                null, null, null, null, null, false, null, "jw_embed", null
        )

        // Id 0 and type "MESSAGE" mark this as a synthetic news entry rather than a stored
        // resource; following is always false here.
        return DiscoverSingleResource(
                0L, "MESSAGE", 0L, "video", null, null, false,
                message.creator.toResourceCreator(),
                content,
                false, 0, false, false, null, null, null, null, null, null
        )
    }

    /**
     * Converts a message from Nexx/GEN to a single DiscoverSingleResource
     * by extracting necessary data from the publisher representing the news.
     *
     * @param publisher The publisher representing the news.
     * @return A single DiscoverSingleResource.
     */
    fun nexxgenNewsConverter(publisher: DiscoverResource.Publisher?): DiscoverSingleResource? {
        // Builds the same synthetic news entry as the Message overload, but it takes the
        // publisher's following state and follower count.
        if (publisher == null) {
            return null
        }

        val content = DiscoverSingleResource.Content(
                0L, null,
                Edmodo.getStringById(R.string.nexx_gen_news_more_info_summary),
                null, null, null, null, null, false, null, "jw_embed", null
        )

        return DiscoverSingleResource(
                0L, "MESSAGE", 0L, "video", null, null, false,
                publisher.toResourceCreator(),
                content,
                publisher.isFollowing(),
                0, false, false, null, null, null, null, null, null
        )
    }

    /**
     * Converts a User to a ResourceCreator
     */
    private fun User?.toResourceCreator(): DiscoverSingleResource.ResourceCreator? {
        if (this == null) {
            return null
        }

        val resourceAvatars = this.avatars?.let {
            DiscoverSingleResource.ResourceCreator.Avatars(
                    it.small,
                    it.large
            )
        }

        // A User carries no follower count, so 0 is used.
        return DiscoverSingleResource.ResourceCreator(
                this.id,
                null,
                this.firstName,
                this.lastName,
                this.username,
                null,
                resourceAvatars,
                0L
        )
    }

    /**
     * Converts a Publisher to a ResourceCreator
     */
    private fun DiscoverResource.Publisher?.toResourceCreator(): DiscoverSingleResource.ResourceCreator? {
        if (this == null) {
            return null
        }

        val resourceAvatars = this.avatars?.let {
            DiscoverSingleResource.ResourceCreator.Avatars(
                    it.smallAvatarUrl,
                    it.largeAvatarUrl
            )
        }

        return DiscoverSingleResource.ResourceCreator(
                this.userId,
                null,
                this.firstName,
                this.lastName,
                this.username,
                null,
                resourceAvatars,
                this.followersCount
        )
    }

    /**
     * Extracts following status for the publisher.
     */
    private fun DiscoverResource.Publisher?.isFollowing(): Boolean {
        // A null publisher, or one with no following state, counts as not following.
        return this?.isFollowing ?: false
    }

    /**
     * Converts a [DiscoverApp] object into [DiscoverSingleResource.Content].
     */
    private fun DiscoverApp?.toContent(): DiscoverSingleResource.Content? {
        // App and game content share the same layout of fields: id, title, description, url and
        // thumbnail.
        return if (this == null) {
            null
        } else DiscoverSingleResource.Content(
                this.id,
                this.title,
                this.description,
                null,
                this.url,
                null, null, null, false, null, null,
                this.thumbnailUrl
        )
    }

    /**
     * Converts a [DiscoverGame] object into [DiscoverSingleResource.Content].
     */
    private fun DiscoverGame?.toContent(): DiscoverSingleResource.Content? {
        return if (this == null) {
            null
        } else DiscoverSingleResource.Content(
                this.id,
                this.title,
                this.description,
                null,
                this.url,
                null, null, null, false, null, null,
                this.thumbnailUrl
        )
    }
}
