/*
 * Creates a parent's association with a class by posting the parent's id and the class code. It is
 * deleted later by the association's own id, which comes back when it is created.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.ParentAssociation
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path

/**
 * A parent's following of a class, by the class's parent code.
 */
interface ParentAssociationsService {

    @POST(url = "/parent_associations")
    fun createParentAssociation(@BodyField parentId: Long, @BodyField code: String?): ParentAssociation?

    @DELETE(url = "/parent_associations/{id}")
    @NoContent
    fun deleteParentAssociationsById(@Path id: Long)
}
