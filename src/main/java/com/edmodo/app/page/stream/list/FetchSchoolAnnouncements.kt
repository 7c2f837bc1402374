/*
 * Requests announcements for the given school through the shared service, viewed as an
 * AnnouncementsService, with the fixed arguments 1 and 2.
 */
package com.edmodo.app.page.stream.list

import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.AnnouncementsService
import com.edmodo.app.model.network.service.oneapi.getSchoolAnnouncements

internal suspend fun fetchSchoolAnnouncements(schoolId: Long) = (OneAPI.getService() as AnnouncementsService).getSchoolAnnouncements(1, schoolId, 2)
