/*
 * Asks the server to hide one announcement by its id, running the call inside withIO and returning
 * nothing.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.withIO

internal suspend fun hideAnnouncement(announcement: Announcement) {
    withIO { OneAPI.getService().hideAnnouncements(announcement.id) }
}
