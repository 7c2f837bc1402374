package com.edmodo.app.model.datastructure.stream

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.StringIdentifiable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A like, with who made it.
 */
@Parcelize
@JsonDeserialize
data class Reaction(
        override val id: String? = null,
        val creator: User? = null
) : StringIdentifiable, Parcelable
