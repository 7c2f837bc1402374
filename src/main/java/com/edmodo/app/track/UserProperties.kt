package com.edmodo.app.track

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.UserType

/**
 * Makes the signed-in user's id and type properties of every event from now on.
 */
fun saveUserProperties(userId: Long, userType: Int) {
    MatomoTracker.userProperties
        .set("user_id", userId.toString())
        .set("user_type", UserType.getUserTypeString(userType))
}

/**
 * Once no user is signed in, events go out as anonymous: user id 0, as the tracker gets on log out,
 * and no user type. While a user is signed in, the properties stay.
 */
fun setAnonymousPropertiesIfNeeded() {
    if (Session.currentUserId == 0L) {
        MatomoTracker.userProperties.set("user_id", "0").set("user_type", null)
    }
}
