package com.edmodo.app.model.datastructure.discover

/**
 * An app a publisher offers; [resourceId] is the discover resource that opens it.
 */
data class DiscoverApp(
    val id: Long,
    val resourceId: Long,
    val title: String?,
    val description: String?,
    val url: String?,
    val thumbnailUrl: String?
)
