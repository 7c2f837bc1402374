/*
 * Creates a reaction on a discover collection or resource, and later changes it through the
 * reaction's own id.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.discover.ResourceReaction
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

/**
 * Reactions (e.g. helpful) to discover collections and resources.
 */
interface ResourceReactionsService {

    /**
     * resourceType names the kind of item resourceId belongs to; updateResourceReaction takes the
     * reaction's id, not the resource's.
     */
    @POST(url = "/resource_reactions")
    fun createResourceReaction(
        @BodyField resourceId: Long,
        @BodyField resourceType: String,
        @BodyField reactionType: String?
    ): ResourceReaction?

    @PUT(url = "/resource_reactions/{id}")
    fun updateResourceReaction(@Path id: Long, @BodyField reactionType: String?): ResourceReaction?
}
