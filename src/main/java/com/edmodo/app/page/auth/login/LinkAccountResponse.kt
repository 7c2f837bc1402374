/*
 * Links the google auth id to the current user id through OneAPI's tokenAccountLink when invoked.
 */
package com.edmodo.app.page.auth.login

import com.edmodo.app.model.network.OneAPI

internal class LinkAccountResponse(private val authId: Long, private val currentUserId: Long) {
    suspend operator fun invoke() = OneAPI.service.tokenAccountLink("google", authId, currentUserId)
}
