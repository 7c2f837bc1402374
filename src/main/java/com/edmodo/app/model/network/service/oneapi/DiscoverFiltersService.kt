/*
 * Fetches, in one unpaged GET with no parameters, the filter choices whose ids DiscoverHomeService
 * takes as subjectIds and gradeIds.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.discover2.DiscoverFilter
import com.edmodo.network.http.GET

/**
 * The filters (subjects, grades, ...) the private discover feed can be narrowed by.
 */
interface DiscoverFiltersService {

    @GET(url = "/discover_filters")
    fun getDiscoverFilter(): DiscoverFilter?
}
