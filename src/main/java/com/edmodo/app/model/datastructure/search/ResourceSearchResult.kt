package com.edmodo.app.model.datastructure.search

import kotlinx.android.parcel.Parcelize

/**
 * A post or resource found by a search, shown by its title and summary.
 */
@Parcelize
data class ResourceSearchResult(
    override val id: Long,
    override val type: String?,
    override val name: String?,
    override val description: String?,
    override val thumb: String?
) : NamedSearchResult
