package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A sponsored card shown above the stream: its promotion, and the urls that record the card being
 * seen and clicked.
 */
@Parcelize
@JsonDeserialize
data class FeedCard(
        val promotion: Promotion? = null,
        val impressionUrl: String? = null,
        val clickUrl: String? = null
) : Parcelable {

    /**
     * What the card shows: a background image, a headline and body, the sponsor and the button.
     */
    @Parcelize
    @JsonDeserialize
    data class Promotion(
            val imageUrl: String? = null,
            val headline: String? = null,
            val body: String? = null,
            val sponsor: TemplateMessage.Sponsor? = null,
            val promoAction: TemplateMessage.Action? = null
    ) : Parcelable
}
