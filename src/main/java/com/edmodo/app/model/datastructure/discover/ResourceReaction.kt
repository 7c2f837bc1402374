package com.edmodo.app.model.datastructure.discover

/**
 * The current user's reaction to a discover item ("useful" or "not_useful").
 */
data class ResourceReaction(val id: Long, val reactionType: String?)
