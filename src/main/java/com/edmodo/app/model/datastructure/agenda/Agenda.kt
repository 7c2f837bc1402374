/*
 * Holds a class agenda as read from the server. It stores both the groupId and an optional full
 * Group, the recipient groups, the ordered sections, and view counts. The JsonProperty names map
 * "inactive" and "viewed" onto the is-prefixed properties.
 */
package com.edmodo.app.model.datastructure.agenda

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A class agenda: a titled plan for a time span, made of sections, posted to groups. Inactive
 * agendas are no longer running; the stats count the members it was given to and who viewed it.
 */
@Parcelize
data class Agenda(
    override val id: Long,
    val title: String?,
    val startAt: Date?,
    val endAt: Date?,
    val groupId: Long = 0L,
    val group: Group? = null,
    @JsonProperty("inactive")
    val isInactive: Boolean = false,
    @JsonProperty("viewed")
    val isViewed: Boolean = false,
    val agendaRecipients: AgendaRecipient? = null,
    val agendaSections: List<AgendaSection>? = null,
    val agendaStats: AgendaStats? = null
) : Parcelable, LongIdentifiable {

    /**
     * Counts from the server, each 0 when missing. Nothing here checks that assigned equals viewed
     * plus notViewed.
     */
    @Parcelize
    data class AgendaStats(
        val assigned: Int = 0,
        val viewed: Int = 0,
        val notViewed: Int = 0
    ) : Parcelable
}
