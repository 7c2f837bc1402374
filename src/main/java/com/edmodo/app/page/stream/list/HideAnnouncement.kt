package com.edmodo.app.page.stream.list

import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.network.OneAPI

internal suspend fun hideAnnouncement(announcement: Announcement) {
    // Only the announcement id is sent; local lists are not updated here.
    OneAPI.getService().hideAnnouncements(announcement.id)
}
