package com.edmodo.app.model.datastructure.search

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A group found by a search (groups of the newer kind).
 */
@JsonDeserialize
@Parcelize
data class GroupV2SearchResult(
    override val id: Long,
    override val type: String?,
    override val name: String?,
    override val description: String?,
    override val thumb: String?
) : NamedSearchResult
