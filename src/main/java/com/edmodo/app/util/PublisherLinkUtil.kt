/*
 * Tells whether a post carries a publisher link, either from its attachments or from the message's
 * own flag; null input gives false.
 */
package com.edmodo.app.util

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.stream.Message

/**
 * Publisher links: links of Discover publishers, which carry the publisher's card.
 */
object PublisherLinkUtil {

    /**
     * One Link with a publisherExtend among the attachments is enough; null entries and other
     * attachables are passed over.
     */
    @JvmStatic
    fun isPublisherLink(attachments: List<Attachable?>?): Boolean =
        attachments?.any { it is Link && it.publisherExtend != null } == true

    @JvmStatic
    fun isPublisherLink(message: Message?): Boolean = message?.isPublisherLink == true
}
