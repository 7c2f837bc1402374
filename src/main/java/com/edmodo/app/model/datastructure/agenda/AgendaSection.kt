package com.edmodo.app.model.datastructure.agenda

import android.os.Parcelable
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Embed
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.android.parcel.Parcelize

/**
 * One section of an agenda: its place in the agenda and its blocks in order.
 */
@Parcelize
data class AgendaSection(
    val position: Int,
    val blocks: List<Block?>?
) : Parcelable {

    /**
     * A block of a section; [type] ("text", "file", "link" or "embed") says what [content] is.
     */
    @Parcelize
    data class Block(
        val type: String?,
        val position: Int,
        @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "type", visible = true)
        @JsonSubTypes(
            JsonSubTypes.Type(AgendaBlockText::class, name = "text"),
            JsonSubTypes.Type(File::class, name = "file"),
            JsonSubTypes.Type(Link::class, name = "link"),
            JsonSubTypes.Type(Embed::class, name = "embed"))
        val content: Attachable?
    ) : Parcelable
}
