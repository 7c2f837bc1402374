/*
 * Keeps the user properties that all tracked events share in step with the session.
 * saveUserProperties writes the id and type after sign-in, and setAnonymousPropertiesIfNeeded
 * replaces them once the user is gone.
 */
package com.edmodo.app.track

import com.edmodo.app.model.datastructure.recipients.UserType

/**
 * The user id events carry while no user is signed in, as the tracker gets on log out.
 */
private const val ANONYMOUS_USER_ID = "0"

/**
 * Makes the signed-in user's id and type properties of every event from now on.
 */
fun saveUserProperties(userId: Long, userType: Int) {
    // set returns the properties, so the two writes chain; the numeric type is stored as its
    // string name from UserType.
    MatomoTracker.userProperties
        .set("user_id", userId.toString())
        .set("user_type", UserType.getUserTypeString(userType))
}

/**
 * Once the user's data is gone, events go out as anonymous: the anonymous user id and no user
 * type. Properties that are anonymous already are left as they are.
 */
fun setAnonymousPropertiesIfNeeded() {
    // The check skips the rewrite when the id is already anonymous, so repeated calls change
    // nothing.
    if (MatomoTracker.userProperties.get("user_id") != ANONYMOUS_USER_ID) {
        MatomoTracker.userProperties.set("user_id", ANONYMOUS_USER_ID).set("user_type", null)
    }
}
