package com.edmodo.app.model.datastructure.discover

/**
 * A game a publisher offers; [resourceId] is the discover resource that starts it.
 */
data class DiscoverGame(
    val id: Long,
    val resourceId: Long,
    val title: String?,
    val description: String?,
    val url: String?,
    val thumbnailUrl: String?
)
