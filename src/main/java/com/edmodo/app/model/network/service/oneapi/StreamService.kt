/*
 * Four reads of GET /stream, for the home, group, publisher and community streams. They differ
 * only in which source query is filled. All of them share the "stream" cache group with
 * forceRequest set, use PER_PAGE_DEFAULT and return a non-null page.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * The post streams of groups, publishers and communities; each page is cached for the next start.
 */
interface StreamService {

    /**
     * The user's home stream: the posts of all their classes and groups; for a parent, those of
     * the stream they follow ([streamSourceType] and [streamSourceId] of a ParentStreamSource).
     */
    @GET(url = "/stream")
    @Cache(groupName = "stream", forceRequest = true)
    fun getStreamItems(
        @Query page: Int,
        @Query streamSourceType: String? = null,
        @Query streamSourceId: Long? = null,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<StreamItem>

    /**
     * groupId is required here, so each call names exactly one group, whereas the home stream call
     * may leave every source id null.
     */
    @GET(url = "/stream")
    @Cache(groupName = "stream", forceRequest = true)
    fun getGroupStreamItems(
        @Query page: Int,
        @Query groupId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<StreamItem>

    /**
     * This works like getGroupStreamItems with publisherId instead; getCommunityStreamItems can
     * also take a publisherId or a groupId among its optional ids.
     */
    @GET(url = "/stream")
    @Cache(groupName = "stream", forceRequest = true)
    fun getPublisherStreamItems(
        @Query page: Int,
        @Query publisherId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<StreamItem>

    /**
     * The stream of one community; only the ids its kind needs are given: the teacher and public
     * streams of a district or school beside its own.
     */
    @GET(url = "/stream")
    @Cache(groupName = "stream", forceRequest = true)
    fun getCommunityStreamItems(
        @Query page: Int,
        @Query publisherId: Long? = null,
        @Query groupId: Long? = null,
        @Query districtTeacherId: Long? = null,
        @Query publicDistrictId: Long? = null,
        @Query districtId: Long? = null,
        @Query schoolTeacherId: Long? = null,
        @Query publicSchoolId: Long? = null,
        @Query schoolId: Long? = null,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<StreamItem>
}
