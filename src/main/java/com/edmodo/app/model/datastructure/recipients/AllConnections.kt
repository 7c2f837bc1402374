/*
 * Stands for all of a user's connections as one message recipient, with a fixed type and a name
 * taken from a string resource on each access.
 */
package com.edmodo.app.model.datastructure.recipients

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * All connections of a user as one recipient; id is the user's id.
 */
@Parcelize
@JsonDeserialize
data class AllConnections(override val id: Long = 0) : BaseRecipient, LongIdentifiable {

    /**
     * Both getters are kept out of JSON, so these derived values are never written.
     */
    override val recipientType: Int
        @JsonIgnore get() = BaseRecipient.ALL_CONNECTIONS

    override val name: String
        @JsonIgnore get() = Edmodo.getStringById(R.string.my_connections)
}
