package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Announcements of schools and districts. The streams of one school or district are
 * getSchoolAnnouncements and getDistrictAnnouncements (AnnouncementsServiceExtension.kt).
 */
interface AnnouncementsService {

    /**
     * A page of the announcements of the district [districtId] or the school [schoolId]; a null
     * [pinned] asks for pinned and unpinned alike, [scope] is "all" or "auto".
     */
    @GET(url = "/announcements")
    @Cache(groupName = "announcements", forceRequest = true)
    fun getAnnouncements(
        @Query page: Int,
        @Query perPage: Int,
        @Query districtId: Long? = null,
        @Query schoolId: Long? = null,
        @Query pinned: Boolean? = null,
        @Query scope: String? = null
    ): PageResult<Announcement>?

    @GET(url = "/announcements/{id}")
    fun getAnnouncementById(@Path id: Long): Announcement?

    /**
     * Hides the announcement from the current user's streams.
     */
    @PUT(url = "/announcements/{id}")
    @NoContent
    fun hideAnnouncements(@Path id: Long, @BodyField hidden: Boolean = true)
}
