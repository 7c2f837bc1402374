/*
 * A single POST that invites a parent by e-mail for a given student. Its body fields are grouped
 * under the parent_invitation. prefix.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.ParentInvitation
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.BodyFieldPrefix
import com.edmodo.network.http.POST

/**
 * Invitations for parents to join with their child.
 */
interface ParentInvitationsService {

    /**
     * Unless told otherwise, enroll is sent as true.
     */
    @POST(url = "/parent_invitations")
    @BodyFieldPrefix(name = "parent_invitation.")
    fun inviteParentByEmail(
        @BodyField studentId: Long,
        @BodyField email: String?,
        @BodyField enroll: Boolean = true
    ): ParentInvitation?
}
