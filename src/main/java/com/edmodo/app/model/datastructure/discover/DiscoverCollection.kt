/*
 * Represents a discover collection and adapts it to the IDiscoverCard contract, mapping name,
 * shortDescription and imageUrl onto the generic title, subtitle and thumbnail fields. The id and
 * type in Feedback are var, so a reaction can be recorded on the loaded object without rebuilding
 * it.
 */
package com.edmodo.app.model.datastructure.discover

import android.os.Parcelable
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A curated set of discover resources, with the teachers' "useful / not useful" feedback on it.
 */
@Parcelize
data class DiscoverCollection(
    override val id: Long,
    val name: String?,
    val label: String?,
    val shortDescription: String?,
    val longDescription: String?,
    val imageUrl: String?,
    val feedback: Feedback? = null
) : IDiscoverCard, LongIdentifiable {

    /**
     * Fixed to "collection", so card code can tell a collection from a single resource by
     * contentType.
     */
    @get:JsonIgnore
    override val contentType: String?
        get() = TYPE_COLLECTION

    /**
     * Collections have no source id, so this is always 0.
     */
    @get:JsonIgnore
    override val sourceId: Long
        get() = 0L

    /**
     * Always false: a collection is never played as a news video.
     */
    @get:JsonIgnore
    override val isNexxGenNewsVideo: Boolean
        get() = false

    /**
     * name backs both title and fileTitle.
     */
    @get:JsonIgnore
    override val title: String?
        get() = name

    @get:JsonIgnore
    val thumbnailUrl: String?
        get() = imageUrl

    /** The collection's page in the web discover section. */
    @get:JsonIgnore
    val linkUrl: String
        get() = "${AppSettings.current.newWebPath}/discover/collections/$id"

    @get:JsonIgnore
    override val fileTitle: String?
        get() = name

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = shortDescription

    /**
     * No file category, since a collection is not a file.
     */
    @get:JsonIgnore
    override val fileCategory: String?
        get() = null

    /**
     * How many found the collection useful and some of them; [type] ("useful" or "not_useful")
     * and [id] are the current user's own reaction, null until they react.
     */
    @Parcelize
    data class Feedback(
        var id: Long = 0L,
        var type: String? = null,
        val count: Int = 0,
        val users: List<User?>? = null
    ) : Parcelable

    companion object {
        const val TYPE_COLLECTION = "collection"
    }
}
