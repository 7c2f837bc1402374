/*
 * Loads one discover collection, either as its own record or as its items laid out as discover
 * home sections.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path

/**
 * Collections of discover resources put together by publishers or staff.
 */
interface DiscoverCollectionsService {

    /**
     * Returns the collection record for its id. getV3DiscoverCollectionPage takes the same id and
     * returns the items instead.
     */
    @GET(url = "/discover_collections/{id}")
    fun getDiscoverCollectionById(@Path id: Long): DiscoverCollection?

    /**
     * The whole collection as discover home sections, in one page.
     */
    @GET(url = "/discover_collections/{id}/items")
    fun getV3DiscoverCollectionPage(@Path id: Long): PageResult<DiscoverHome>?
}
