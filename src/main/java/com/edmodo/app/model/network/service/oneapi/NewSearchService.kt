/*
 * Offers two shapes of the same /new_search GET. getSearchResults spreads the filter parameters
 * into the query string through @QueryMap and returns a plain page. getSearchResultsAndFilter
 * sends the chosen filters as one JSON string and adds withFilters=true by default. It returns the
 * results together with the filter groups on offer, and the total is read from the x-total-count
 * header. Recent hashtag posts come from a separate endpoint in the "stream" cache group, with
 * forceRequest set.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.search.SearchFilter
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.Cache
import com.edmodo.network.http.GET
import com.edmodo.network.http.HeaderResult
import com.edmodo.network.http.Query
import com.edmodo.network.http.QueryMap

/**
 * Search across posts, people, groups and resources. [resultTypes] names the kinds of result
 * (SearchFilter.RESULT_TYPES_*, separated by commas). The search screens call it with their
 * filters through NewSearchServiceExtension.kt.
 */
interface NewSearchService {

    /**
     * One page of results for [query]; [filters] are further query parameters of the chosen
     * filters.
     */
    @GET(url = "/new_search")
    fun getSearchResults(
        @Query page: Int,
        @Query query: String?,
        @Query resultTypes: String?,
        @QueryMap filters: Map<String, String>?,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<SearchResult>?

    /**
     * Like getSearchResults, and the filters the results can be narrowed by; [filters] is the JSON
     * of filters already chosen.
     */
    @GET(url = "/new_search")
    fun getSearchResultsAndFilter(
        @Query query: String?,
        @Query resultTypes: String?,
        @Query filters: String?,
        @Query page: Int,
        @Query withFilters: Boolean = true,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): SearchResultsAndFilter?

    /**
     * Recent posts with any of the hashtags [topics] (names separated by commas).
     */
    @GET(url = "/new_search/recent_hashtags")
    @Cache(groupName = "stream", forceRequest = true)
    fun getRecentHashtagResults(
        @Query page: Int,
        @Query topics: String?,
        @Query perPage: Int = PageResult.PER_PAGE_DEFAULT
    ): PageResult<Message>?

    /**
     * A page of results with its filters, the total from the response header.
     */
    @HeaderResult(names = ["x-total-count"])
    data class SearchResultsAndFilter(val data: Data? = null, private val xTotalCount: String? = null) {
        // Computed on every read by PageResult.headerInt from the raw header string. The string
        // itself is private, so callers go through this property.
        val total: Int
            get() = PageResult.headerInt(xTotalCount)
    }

    /**
     * The response body: the results, and the groups of filters that can narrow them. Both may be
     * null.
     */
    data class Data(val results: List<SearchResult>? = null, val filters: List<FilterGroup>? = null)

    /**
     * One group of filters that the search screen offers together.
     */
    data class FilterGroup(val filters: List<SearchFilter.Filter>? = null)
}
