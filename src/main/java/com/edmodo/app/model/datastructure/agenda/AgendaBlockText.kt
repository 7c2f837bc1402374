/*
 * Lets a text block sit among file, link and embed blocks as an Attachable: its text serves as
 * both the title and the file title. It has no subtitle and no category.
 */
package com.edmodo.app.model.datastructure.agenda

import com.edmodo.app.model.datastructure.Attachable
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.android.parcel.Parcelize

/**
 * A block of rich text inside an agenda section (the other blocks are files, links and embeds).
 */
@Parcelize
data class AgendaBlockText(val text: String?) : Attachable {

    /**
     * These getters are JsonIgnore, so only "text" is written when the block is serialized.
     */
    @get:JsonIgnore
    override val title: String?
        get() = text

    @get:JsonIgnore
    override val fileTitle: String?
        get() = text

    @get:JsonIgnore
    override val fileSubtitle: String?
        get() = null

    @get:JsonIgnore
    override val fileCategory: String?
        get() = null
}
