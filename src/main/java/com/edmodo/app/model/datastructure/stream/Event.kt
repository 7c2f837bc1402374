/*
 * Models a calendar event read from JSON and parcelled by Parcelize, serving both as timeline
 * content and as a notification target. Its flags compare strings exactly: isZoom and isTeams
 * check lecture.type, and isAgenda checks eventType, so a null lecture or any other value gives
 * false. genericClass picks the first recipient group whose id is in usersGroups, or else the
 * first group. It is null when there are no recipients or no groups, and a null usersGroups simply
 * never matches. recipients is the one mutable field.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A calendar event: when it starts and ends, when to remind, how it repeats and, for an online
 * meeting, its Zoom or Teams [lecture]. eventType "agenda" marks the event of a class agenda,
 * given in [agendaInfo].
 */
@Parcelize
@JsonDeserialize
data class Event(
        override val id: Long = 0,
        val title: String? = null,
        val description: String? = null,
        val startsAt: Date? = null,
        val endsAt: Date? = null,
        val remindAt: Date? = null,
        val eventType: String? = null,
        val lecture: Lecture? = null,
        val recurringEvent: RecurringEvent? = null,
        /** The agenda an "agenda" event stands for. */
        val agendaInfo: Agenda? = null,
        override val creator: User? = null,
        override var recipients: RecipientList? = null,
        override val usersGroups: List<Long>? = null,
        override val createdAt: Date? = null,
        /** Whether the reminder of the event has gone out. */
        val reminderSent: Boolean = false
) : TimelineContent, NotificationTarget {

    /**
     * A null, empty or whitespace-only title falls back to description. Example: title " " and
     * description "Field trip" give "Field trip", and both missing give null.
     */
    override val contentText: String?
        @JsonIgnore get() = title?.takeUnless { it.isBlank() } ?: description

    /**
     * A fixed code marking this timeline content as an event.
     */
    override val contentType: Int
        @JsonIgnore get() = ApiTypes.EVENT

    /**
     * Exact, case-sensitive match, so "Zoom" does not count; isTeams below works the same way.
     */
    val isZoom: Boolean
        @JsonIgnore get() = lecture?.type == "zoom"

    val isTeams: Boolean
        @JsonIgnore get() = lecture?.type == "teams"

    /**
     * Only eventType "agenda" marks an agenda event, whether or not agendaInfo is present.
     */
    val isAgenda: Boolean
        @JsonIgnore get() = eventType == "agenda"

    /**
     * The class the event is in: the first of its groups the user belongs to, or else its first
     * group.
     */
    override val genericClass: GenericClass?
        @JsonIgnore get() = recipients?.groups?.filterNotNull()?.let { groups ->
            groups.find { it.id in usersGroups.orEmpty() } ?: groups.firstOrNull()
        }
}
