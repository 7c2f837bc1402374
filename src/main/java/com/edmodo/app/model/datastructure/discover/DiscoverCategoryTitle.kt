package com.edmodo.app.model.datastructure.discover

/**
 * The heading of a discover category row.
 */
data class DiscoverCategoryTitle(val name: String?, val description: String?)
