package com.edmodo.app.page.stream.list

/**
 * Built lazily, so the message string is only created when a district announcement fetch fails.
 */
internal val DISTRICT_ANNOUNCEMENTS_ERROR_MSG_PRODUCER: () -> String = { "Could not fetch district announcements!"}
