package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.groups.InstitutionGroupSimple
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.GET
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Groups open to an institution ([institutionType] "school", "district", ... with
 * [institutionId]) or to everyone ("public", no id).
 */
interface OpenGroupsService {

    /**
     * The answer is the creator's membership of the new group.
     */
    @POST(url = "/open_groups")
    fun createOpenGroup(
        @BodyField name: String?,
        @BodyField description: String?,
        @BodyField institutionType: String?,
        @BodyField institutionId: String?
    ): GroupMembership

    /**
     * Opens [group] to another institution.
     */
    @PUT(url = "/open_groups/{id}")
    fun updateOpenGroup(
        @BodyField(name = "group") group: Group?,
        @BodyField institutionType: String?,
        @BodyField institutionId: Long?,
        @Path id: Long? = group?.id
    ): Group?

    /**
     * Whether anyone of the institution may join without the code.
     */
    @PUT(url = "/open_groups/{id}")
    fun updateOpenGroupAnyoneCanJoin(@Path id: Long, @BodyField anyoneCanJoin: Boolean): Group?

    /**
     * The institutions of [institutionType] a group may be opened to whose names match [query].
     */
    @GET(url = "/open_groups/institutions")
    fun getInstitutionPage(
        @Query institutionType: String?,
        @Query query: String?,
        @Query page: Int = 1
    ): PageResult<InstitutionGroupSimple>?
}
