/*
 * Lambda yielding the fixed error text for a failed school-announcements fetch.
 */
package com.edmodo.app.page.stream.list

internal val SCHOOL_ANNOUNCEMENTS_ERROR_MSG_PRODUCER: () -> String = { "Could not fetch school announcements!" }
