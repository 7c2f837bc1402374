/*
 * Poll content of a post, read by Message.contentOf for POLL posts.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A poll post: its question, the answers and the answer the user voted for (0 or -1 when none).
 * pollType "wellness" marks a check-in poll. userSelectedPollAnswerId and pollStatus belong to
 * the device: the answer picked but not yet sent, and the state of the poll view (-1 until
 * the view sets it).
 */
@Parcelize
@JsonDeserialize
data class Poll(
        val text: String? = null,
        val pollAnswers: List<PollAnswer?>? = null,
        override val id: Long = 0,
        var userPollAnswerId: Long = -1,
        val pollType: String? = null,
        @JsonIgnore
        var userSelectedPollAnswerId: Long = 0,
        @JsonIgnore
        var pollStatus: Int = -1
) : MessageContent, LongIdentifiable {

    override val contentText: String?
        @JsonIgnore get() = text

    override val contentType: Int
        /**
         * Always POLL; nothing in the JSON changes it.
         */
        @JsonIgnore get() = ApiTypes.POLL

    /**
     * A null answer counts as 0 votes: answers with 3, null and 2 votes give 5, and a poll with no
     * answers gives 0.
     */
    val totalVoteCount: Int
        @JsonIgnore get() = pollAnswers.orEmpty().sumOf { it?.voteCount ?: 0 }
}
