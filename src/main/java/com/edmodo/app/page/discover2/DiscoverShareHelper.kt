/*
 * Converts between Discover cards and plain links. A resource or collection becomes an Attachable
 * for a post, and a post's links are recognised again by pulling a numeric id out of the URL path
 * with two regexes. Every query reduces to idOf, and an id above 0 is what marks a link as a
 * Discover link.
 */
package com.edmodo.app.page.discover2

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.stream.Message

/**
 * Discover cards shared into a post travel as a link to their web page
 * (".../discover/resource/<id>" or ".../discover/collections/<id>"); a post holding such a link is
 * shown as the card again.
 */
object DiscoverShareHelper {

    private val RESOURCE_PATH = Regex("/discover/resource/(\\d+)")
    private val COLLECTION_PATH = Regex("/discover/collections/(\\d+)")

    /** The link a card is shared as; other cards have none. */
    @JvmStatic
    fun getShareAttachable(discoverCard: IDiscoverCard?): Attachable? = when (discoverCard) {
        is DiscoverSingleResource -> discoverCard.createDetailPageLink()
        is DiscoverCollection -> Link(discoverCard.title, discoverCard.linkUrl, discoverCard.thumbnailUrl, false)
        else -> null
    }

    /** The message's first link to a Discover resource or collection. */
    @JvmStatic
    fun getDiscoverLink(message: Message?): Link? =
        message?.attachments?.links?.firstOrNull { isDiscoverLink(it) }

    /** The id of the resource the link opens, or 0. */
    @JvmStatic
    fun getDiscoverSingleResourceId(link: Link?): Long = idOf(RESOURCE_PATH, link)

    /** The id of the collection the link opens, or 0. */
    @JvmStatic
    fun getDiscoverCollectionId(link: Link?): Long = idOf(COLLECTION_PATH, link)

    /**
     * True when any attached link carries a resource or collection id above 0.
     */
    @JvmStatic
    fun isDiscoverCard(message: Message?): Boolean = getDiscoverLink(message) != null

    /**
     * Null entries and non-Link attachables are ignored; a null list gives false.
     */
    @JvmStatic
    fun isDiscoverCard(attachables: List<Attachable?>?): Boolean =
        attachables?.any { it is Link && isDiscoverLink(it) } == true

    /**
     * An id of 0 counts as not Discover, so a URL like "/discover/resource/0" is treated as a
     * plain link.
     */
    private fun isDiscoverLink(link: Link?) =
        getDiscoverSingleResourceId(link) > 0L || getDiscoverCollectionId(link) > 0L

    /**
     * Gives 0 for a null link, a null URL, no match, or digits too long for a Long, because
     * toLongOrNull returns null for those.
     */
    private fun idOf(path: Regex, link: Link?): Long =
        link?.linkUrl?.let { path.find(it) }?.groupValues?.get(1)?.toLongOrNull() ?: 0L
}
