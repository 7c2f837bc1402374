/*
 * Callback contract for sign-up steps: one method receives the created User on success, the other
 * an error code and an optional NetworkError on failure.
 */
package com.edmodo.app.page.auth.step

import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError

/**
 * A sign-up step that hears how its registration request ended, so it can track the result or
 * mark the field the server rejected.
 */
interface AuthenticationCompletable {

    fun onSignUpRequestSuccess(user: User)

    /**
     * errorCode is one of EdmodoLogin's CODE_* values.
     */
    fun onSignUpRequestFailure(errorCode: Int, error: NetworkError?)
}
