/*
 * Represents a library folder as an attachment, titled by its name and shown with a folder icon.
 * The two Zoom flags are read from the server as they are.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A folder of the library. The folders that hold a group's or a user's Zoom recordings are made
 * by the server and can't be copied or moved.
 */
@Parcelize
@JsonDeserialize
data class Folder(
        val name: String?,
        override val id: Long = 0,
        val description: String? = null,
        val isDefaultZoomRecordingsForGroupFolder: Boolean = false,
        val isDefaultZoomRecordingsForIndividualFolder: Boolean = false
) : Attachable, LongIdentifiable {

    override val title: String?
        @JsonIgnore get() = name

    /**
     * Fixed, so the icon never depends on an extension in the name, which the default in
     * Attachable would read.
     */
    override val fileCategory: String
        @JsonIgnore get() = "folder"
}
