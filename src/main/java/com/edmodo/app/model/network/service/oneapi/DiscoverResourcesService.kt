/*
 * Reads discover resources, either one at a time by id or as pages filtered by an arbitrary query
 * map.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query
import com.edmodo.network.http.QueryMap

/**
 * Single discover resources (apps, games, videos, documents).
 */
interface DiscoverResourcesService {

    /**
     * Returns one resource by id. getDiscoverSingleResourcePage sends the entries of query
     * together with page and perPage, and perPage defaults to PER_PAGE_LONG_DEFAULT.
     */
    @GET(url = "/discover_resources/{id}")
    fun getDiscoverSingleResourceById(@Path id: Long): DiscoverSingleResource?

    /**
     * A page of the resources matching [query] (query parameters such as a section's filters).
     */
    @GET(url = "/discover_resources")
    fun getDiscoverSingleResourcePage(
        @QueryMap query: Map<String, String>?,
        @Query page: Int,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<DiscoverSingleResource>
}
