/*
 * Gives the SearchResult display properties default values taken from name, description and thumb,
 * so an implementing class has only to supply those three besides its other members. All the
 * display getters carry JsonIgnore and stay out of JSON. Every such result shows an image
 * thumbnail with 0 as its default image resource.
 */
package com.edmodo.app.model.datastructure.search

import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * A search result shown by its name, description and thumbnail image, as groups and apps are.
 */
interface NamedSearchResult : SearchResult {
    val name: String?
    val description: String?
    val thumb: String?

    @get:JsonIgnore
    override val searchResultTitle: String?
        get() = name

    @get:JsonIgnore
    override val searchResultDescription: String?
        get() = description

    @get:JsonIgnore
    override val searchResultThumb: String?
        get() = thumb

    @get:JsonIgnore
    override val defaultImageResourceId: Int
        get() = 0

    @get:JsonIgnore
    override val thumbnailType: Int
        get() = SearchResult.THUMBNAIL_TYPE_IMAGE
}
