/*
 * Fetches a district's announcements by casting the shared service to its announcements interface
 * and calling an extension function on it.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.AnnouncementsService
import com.edmodo.app.model.network.service.oneapi.getDistrictAnnouncements

suspend fun districtAnnouncementsDef(districtId: Long) =
    (OneAPI.service as AnnouncementsService).getDistrictAnnouncements(1, districtId, 2)
