/*
 * A single paged GET of GIF categories. With no arguments it asks for the first page of 100, so up
 * to 100 categories come back in one request.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.multimedia.MultiMediaCategory
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Categories of the GIFs that can be attached.
 */
interface MultimediaItemCategoriesService {

    @GET(url = "/multimedia_item_categories")
    fun getMultiMediaCategory(
        @Query page: Int = 1,
        @Query perPage: Int = 100
    ): PageResult<MultiMediaCategory>?
}
