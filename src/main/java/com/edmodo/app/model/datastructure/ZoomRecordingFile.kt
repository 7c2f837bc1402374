/*
 * Shows a library Zoom recording as a video attachment. The title serves as the file title and the
 * duration text as the subtitle.
 */
package com.edmodo.app.model.datastructure

import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A recording of a Zoom meeting kept in the library; it plays in a web page at playUrl and shows
 * its length as duration.
 */
@Parcelize
@JsonDeserialize
data class ZoomRecordingFile(
        override val id: Long = 0,
        override val title: String? = null,
        val duration: String? = null,
        val playUrl: String? = null,
        val thumbUrl: String? = null
) : Attachable, LongIdentifiable {

    /**
     * Always "video", so the recording is shown with the video category.
     */
    override val fileCategory: String
        @JsonIgnore get() = "video"

    /**
     * The duration string is shown as given, with no formatting here.
     */
    override val fileSubtitle: String?
        @JsonIgnore get() = duration
}
