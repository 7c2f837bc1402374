/*
 * A single paged GET of the GIFs in one category. The page and the categoryId must be given, and
 * the page size defaults to PageResult.PER_PAGE_LONG_DEFAULT.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * GIFs that can be attached, by category.
 */
interface MultimediaItemsService {

    /**
     * Unlike the category call, this declares a non-null result.
     */
    @GET(url = "/multimedia_items")
    fun getMultiMediaPage(
        @Query page: Int,
        @Query categoryId: Long,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<MultiMedia>
}
