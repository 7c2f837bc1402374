/*
 * Declares what any discover card exposes besides being attachable: id, content type, source id
 * and the news-video flag; it holds no logic.
 */
package com.edmodo.app.model.datastructure.discover2

import com.edmodo.app.model.datastructure.Attachable

/**
 * A card of the discover pages: a single resource or a collection of them. News videos are
 * resources backed by a stream message, opened by [sourceId].
 */
interface IDiscoverCard : Attachable {
    val id: Long
    val contentType: String?
    val sourceId: Long
    val isNexxGenNewsVideo: Boolean
}
