/*
 * Narrows getAnnouncements to one district or one school by naming only that id.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.network.base.PageResult

/**
 * schoolId is left null, so the query names only the district.
 */
fun AnnouncementsService.getDistrictAnnouncements(
    page: Int,
    districtId: Long,
    perPage: Int = PageResult.PER_PAGE_DEFAULT,
    pinned: Boolean? = null,
    scope: String? = null
): PageResult<Announcement>? =
    getAnnouncements(page, perPage, districtId = districtId, pinned = pinned, scope = scope)

/**
 * districtId is left null, so the query names only the school.
 */
fun AnnouncementsService.getSchoolAnnouncements(
    page: Int,
    schoolId: Long,
    perPage: Int = PageResult.PER_PAGE_DEFAULT,
    pinned: Boolean? = null,
    scope: String? = null
): PageResult<Announcement>? =
    getAnnouncements(page, perPage, schoolId = schoolId, pinned = pinned, scope = scope)
