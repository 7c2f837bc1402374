/*
 * Supplies one fixed error text both as a singleton function object and as an internal lambda.
 */
package com.edmodo.app.page.stream.list

object DistrictAnnouncementsErrorMessage : () -> String {
    override fun invoke() = "Could not fetch district announcements!"
}

internal val DISTRICT_ANNOUNCEMENTS_ERROR_MSG_PRODUCER: () -> String = { "Could not fetch district announcements!"}
