package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.Session
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST

/**
 * Password changes: the user's own (with the current password) or, by a teacher, a student's.
 */
interface AccountPasswordResetsService {

    /**
     * A null [currentPassword] is left out, as when a teacher resets a student's password.
     */
    @POST(url = "/account_password_resets")
    @NoContent
    fun changePassword(
        @BodyField userId: Long = Session.getCurrentUserId(),
        @BodyField currentPassword: String? = null,
        @BodyField newPassword: String?
    )
}
