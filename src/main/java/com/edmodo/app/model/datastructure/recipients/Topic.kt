/*
 * Models a followable topic as a recipient that is parcelled by Parcelize and read from JSON, with
 * the TOPIC recipient code and a hashtag form derived from its name. A null name gives a null
 * hashtagName. isPopular is left out of both the parcel and JSON, so it is false again whenever a
 * topic is rebuilt from either.
 */
package com.edmodo.app.model.datastructure.recipients

import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

/**
 * A topic (hashtag) users can follow and post to.
 */
@Parcelize
@JsonDeserialize
data class Topic(
        override val id: Long = 0,
        override val name: String? = null,
        val followerCount: Long = 0,
        @JsonProperty("is_following")
        var isFollowing: Boolean = false
) : BaseRecipient, LongIdentifiable {

    /**
     * A fixed code; JsonIgnore keeps this derived value out of JSON.
     */
    override val recipientType: Int
        @JsonIgnore get() = BaseRecipient.TOPIC

    /**
     * The topic as a hashtag ("#name").
     */
    val hashtagName: String?
        @JsonIgnore get() = name?.let { "#$it" }

    /**
     * Set by the app on topics it suggests as popular; not part of the server's topic.
     */
    @IgnoredOnParcel
    @JsonIgnore
    var isPopular: Boolean = false
}
