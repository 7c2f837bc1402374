package com.edmodo.app.page.stream.list

/**
 * Exposed as a function object so it can be passed where a message supplier is expected.
 */
object DistrictAnnouncementsErrorMessage : () -> String {
    override fun invoke() = "Could not fetch district announcements!"
}
