package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * One answer of a poll and how many votes it got.
 */
@Parcelize
@JsonDeserialize
data class PollAnswer(
        @JsonAlias("answer")
        val text: String?,
        override val id: Long = 0,
        @JsonProperty("num_votes")
        var voteCount: Int = 0
) : LongIdentifiable, Parcelable
