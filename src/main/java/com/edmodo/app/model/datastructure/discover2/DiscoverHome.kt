/*
 * Declares the polymorphic discover home section. SubTypeDeserializer reads the "type" property
 * and builds a DiscoverHomeResource for "resource", a DiscoverHomeCollection for "collection" and
 * a Default for anything else, so an unknown section still deserializes. All implementations share
 * the title, icon and query fields and the translated-title fallback.
 */
package com.edmodo.app.model.datastructure.discover2

import android.os.Parcelable
import com.edmodo.app.model.datastructure.jackson.SubTypeDeserializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * One section of the discover home page: a row of resources or of collections, with its title,
 * icon and the [query] that lists all of its items. Sections of other types are read as
 * [Default] and not shown.
 */
@SubTypeDeserializer.SubTypes(
    SubTypeDeserializer.Type(name = [DiscoverHomeResource.TYPE_RESOURCE], value = DiscoverHomeResource::class),
    SubTypeDeserializer.Type(name = [DiscoverHomeResource.TYPE_COLLECTION], value = DiscoverHomeCollection::class))
/**
 * An unmatched "type" value falls back to Default instead of failing.
 */
@SubTypeDeserializer.TypeInfo(defaultImpl = DiscoverHome.Default::class, property = "type")
@JsonDeserialize(using = SubTypeDeserializer::class)
interface DiscoverHome : Parcelable {
    val type: String?
    val title: String?
    val titleTranslationKey: String?
    val icon: String?
    val query: HashMap<String, String>?

    /** The title in the user's language when the app knows the key, else the server's title. */
    fun getTitleTranslationFallback(): String? = translationFallback(titleTranslationKey, title)

    @JsonDeserialize
    @Parcelize
    data class Default(
        override val type: String?,
        override val title: String? = null,
        override val titleTranslationKey: String? = null,
        override val icon: String? = null,
        override val query: HashMap<String, String>? = null
    ) : DiscoverHome
}
