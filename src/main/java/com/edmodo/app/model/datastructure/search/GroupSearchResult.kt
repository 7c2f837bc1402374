package com.edmodo.app.model.datastructure.search

import kotlinx.android.parcel.Parcelize

/**
 * A group found by a search.
 */
@Parcelize
data class GroupSearchResult(
    override val id: Long,
    override val type: String?,
    override val name: String?,
    override val description: String?,
    override val thumb: String?
) : NamedSearchResult
