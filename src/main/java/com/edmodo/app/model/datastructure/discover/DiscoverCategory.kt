/*
 * Groups a discover home row's title with whichever list of items the row carries.
 */
package com.edmodo.app.model.datastructure.discover

/**
 * One row of the discover home page: a title and either videos, collections or publishers'
 * resources.
 */
data class DiscoverCategory(
    val title: DiscoverCategoryTitle?,
    val videos: List<DiscoverSingleResource>?,
    val collections: List<DiscoverCollection>?,
    private val resources: List<DiscoverResource>?
) {
    /**
     * Plain getter for the private resources list, which may be null.
     */
    fun getResources(): List<DiscoverResource>? = resources
}
