package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * One entry of an embedded video player's playlist: a video with its cover image, its length in
 * seconds and the media files it can be played from.
 */
@Parcelize
@JsonDeserialize
data class JWPlayerList(
        val mediaid: String? = null,
        val title: String? = null,
        val description: String? = null,
        val image: String? = null,
        val duration: Int = 0,
        val sources: List<Source?>? = null
) : Parcelable {

    /**
     * A playable file of the video, with its MIME type ("video/mp4", ...) and quality label.
     */
    @Parcelize
    @JsonDeserialize
    data class Source(
            val file: String? = null,
            val type: String? = null,
            val label: String? = null
    ) : Parcelable
}
