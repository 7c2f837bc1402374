package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A vote for a poll answer, with who voted.
 */
@Parcelize
@JsonDeserialize
data class PollUserResult(
        val id: Long = 0,
        val voter: User? = null
) : Parcelable
