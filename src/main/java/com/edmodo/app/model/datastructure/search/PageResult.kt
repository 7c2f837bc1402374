/*
 * A publisher page as a followable search result. It has no thumb field of its own, so thumb is
 * derived from avatarUrl and NamedSearchResult then shows that as the thumbnail. isFollowing is
 * read from "following" and is mutable.
 */
package com.edmodo.app.model.datastructure.search

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A publisher page found by a search, which the user can follow.
 */
@JsonDeserialize
@Parcelize
data class PageResult(
    override val id: Long,
    override val type: String?,
    override val name: String?,
    override val description: String?,
    val avatarUrl: String?,
    val followerCount: Long = 0L,
    @JsonProperty("following")
    var isFollowing: Boolean = false
) : NamedSearchResult {

    @get:JsonIgnore
    override val thumb: String?
        get() = avatarUrl
}
