/*
 * Turns the search screen's state into NewSearchService calls. The first call merges the URL
 * parameters of each filter into one query map. The second turns SearchParameters' filter into
 * JSON. The SearchFilter here is the one from page.search.data.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.search.SearchParameters
import com.edmodo.app.model.datastructure.search.SearchResult
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.search.data.SearchFilter
import com.edmodo.library.util.JsonUtil

/**
 * One page of results for [keyword] of the kinds [resultTypes], narrowed by the url parameters of
 * the chosen [filters].
 */
fun NewSearchService.getSearchResults(
    keyword: String?,
    resultTypes: String?,
    filters: List<SearchFilter?>?,
    page: Int
): PageResult<SearchResult>? {
    val params = HashMap<String, String>()
    // Skips null filters and filters that have no parameters. When two filters share a key, the
    // later one wins, because putAll overwrites: {grade=5} then {grade=7} gives grade=7.
    filters?.forEach { filter -> filter?.searchUrlParam?.let { params.putAll(it) } }
    return getSearchResults(page, keyword, resultTypes, params)
}

/**
 * A null searchFilter sends a null filters value, and withFilters and perPage keep the interface
 * defaults.
 */
fun NewSearchService.getSearchResultsAndFilter(
    searchParameters: SearchParameters
): NewSearchService.SearchResultsAndFilter? =
    getSearchResultsAndFilter(
        searchParameters.searchQuery,
        searchParameters.resultType,
        searchParameters.searchFilter?.let { JsonUtil.toJson(it) },
        searchParameters.pageNumber
    )
