package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.oneapi.GroupMetadata
import com.edmodo.app.model.datastructure.profile.ProfileMetadata
import com.edmodo.network.http.GET

/**
 * Fixed lists the server hands out.
 */
interface MetadataService {

    /**
     * Grade levels, subjects and other choices a group can be given.
     */
    @GET(url = "/metadata/groups")
    fun getGroupMetadata(): GroupMetadata?

    /**
     * The learning styles and careers a student's profile offers.
     */
    @GET(url = "/metadata/profiles")
    fun getProfileMetadata(): ProfileMetadata?
}
