/*
 * Deletes the signed-in user's account with a single DELETE request that has no body and expects
 * no content back.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.network.http.DELETE
import com.edmodo.network.http.NoContent

/**
 * Deletion of the signed-in user's own account.
 */
interface DeleteAccountService {

    @DELETE(url = "/delete_account")
    @NoContent
    fun deleteAccount()
}
