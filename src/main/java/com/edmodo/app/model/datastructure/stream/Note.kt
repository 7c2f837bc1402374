/*
 * A note's model. Message.contentOf reads it for NOTE and for every code that has no other class,
 * then copies in the post's code.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * The text of a plain post (a note, or an alert when contentType is ALERT), with its
 * attachments; any post kind the app has no model for is read as its text too.
 */
@Parcelize
@JsonDeserialize
data class Note(
        override val id: Long = 0,
        val text: String? = null,
        val richText: String? = null,
        override val attachments: AttachmentsSet? = null,
        @JsonIgnore
        override val contentType: Int = ApiTypes.NOTE
) : MessageContent, AttachmentsContent, LongIdentifiable {

    /**
     * contentText is the plain text only; richText plays no part in it.
     */
    override val contentText: String?
        @JsonIgnore get() = text
}
