/*
 * Models a discover home row of single resources and holds section rules used across discover: the
 * type strings that DiscoverHome dispatches on, how many items a section holds in each tab, and a
 * fallback icon chosen from the row's first resource.
 */
package com.edmodo.app.model.datastructure.discover2

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A discover home section of single resources. [componentName] names the kind of row (for
 * example "videos-shared-by-teachers").
 */
@JsonDeserialize
@Parcelize
data class DiscoverHomeResource(
    val content: List<DiscoverSingleResource?>?,
    val componentName: String?,
    override val type: String?,
    override val title: String? = null,
    override val titleTranslationKey: String? = null,
    override val icon: String? = null,
    override val query: HashMap<String, String>? = null
) : DiscoverHome {

    /** The bundled icon for a section without an icon url, by the kind of its first resource. */
    @get:JsonIgnore
    val iconResId: Int
        get() = when (content?.firstOrNull()?.contentType) {
            // The first resource alone decides the icon; a null or empty list, a null first item,
            // or a video gives the default collection icon.
            DiscoverSingleResource.TYPE_FILE -> R.drawable.ic_svg_file
            // Apps and games share one icon.
            DiscoverSingleResource.TYPE_APP, DiscoverSingleResource.TYPE_GAME -> R.drawable.ic_svg_app
            DiscoverSingleResource.TYPE_QUIZ -> R.drawable.ic_quiz_black
            DiscoverSingleResource.TYPE_WEB_LINK -> R.drawable.ic_svg_link
            else -> R.drawable.ic_svg_collection_black
        }

    companion object {
        const val TYPE_RESOURCE = "resource"
        const val TYPE_COLLECTION = "collection"

        /** The discover tab of the user's own institution (content type 1), not the community. */
        const val CONTENT_TYPE_PRIVATE = 1

        /** Items a full section holds: the private tab lists few, the community tab scrolls more. */
        private const val SECTION_ITEM_SIZE_PRIVATE = 3
        private const val SECTION_ITEM_SIZE_COMMUNITY = 10

        /**
         * Only content type 1 is private.
         */
        fun isPrivateDiscover(contentType: Int): Boolean = contentType == CONTENT_TYPE_PRIVATE

        /**
         * Exact string matches, so null is neither a resource nor a collection.
         */
        fun isResource(type: String?): Boolean = type == TYPE_RESOURCE

        fun isCollection(type: String?): Boolean = type == TYPE_COLLECTION

        /**
         * Content type 1 gives 3 items; any other value, such as 0 or 2, gives 10.
         */
        fun getContentSectionItemSize(contentType: Int): Int =
            if (isPrivateDiscover(contentType)) SECTION_ITEM_SIZE_PRIVATE else SECTION_ITEM_SIZE_COMMUNITY
    }
}
