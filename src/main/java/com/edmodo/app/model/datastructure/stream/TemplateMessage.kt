/*
 * Reads a template row. The JsonCreator constructor flattens the row's "item" into id and
 * template, and the getters reach the sponsor and button through template, giving null when it is
 * missing. shouldShowForMobile must match the whole id: "question-of-the-day" passes, while
 * "question-of-the-day-2" and a null id do not.
 */
package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.edmodo.app.model.datastructure.ApiTypes
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A sponsored stream row made from a template ("question of the day" and the like): who sponsors
 * it and the page its button opens. The server sends it as {"type": "template_message",
 * "item": {"id": ..., "template": ...}}.
 */
@JsonDeserialize
@Parcelize
data class TemplateMessage(
        val id: String? = null,
        val template: Template? = null
) : StreamItem {

    /**
     * Jackson uses this constructor, not the primary one, so the id and template are taken from
     * "item".
     */
    @JsonCreator
    constructor(@JsonProperty("item") item: Item?) : this(item?.id, item?.template)

    val templateAction: Action?
        @JsonIgnore get() = template?.action

    val templateSponsor: Sponsor?
        @JsonIgnore get() = template?.sponsor

    /**
     * Always TEMPLATE_MESSAGE, so every template row uses the same view.
     */
    override val nestedItemType: Int
        @JsonIgnore get() = ApiTypes.TEMPLATE_MESSAGE

    /**
     * Only the "...-of-the-day" templates are made for the app.
     */
    fun shouldShowForMobile(): Boolean = id?.matches(Regex(".*-of-the-day")) == true

    /**
     * Only the JSON shape of "item"; it is not parcelled and is dropped once copied.
     */
    @JsonDeserialize
    data class Item(val id: String? = null, val template: Template? = null)

    @Parcelize
    @JsonDeserialize
    data class Template(
            val sponsor: Sponsor? = null,
            val action: Action? = null
    ) : Parcelable

    /**
     * Sponsor and Action are also used by FeedCard.Promotion for its sponsor and button.
     */
    @Parcelize
    @JsonDeserialize
    data class Sponsor(
            val name: String? = null,
            val url: String? = null,
            val avatarUrl: String? = null
    ) : Parcelable

    @Parcelize
    @JsonDeserialize
    data class Action(
            val id: String? = null,
            val label: String? = null,
            val url: String? = null
    ) : Parcelable
}
