package com.edmodo.app.model.datastructure.oneapi

/**
 * A badge awarded to a user; [ownerType] tells who made it (a teacher, the platform, ...).
 */
data class Badge(
    val id: Long,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
    val ownerType: String?
)
