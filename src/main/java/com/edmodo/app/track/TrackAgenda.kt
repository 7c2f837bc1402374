/*
 * Declares the agenda's analytics events as small subclasses of TrackEvent, all under the "agenda"
 * product group. Each class fixes its visual element and tracking action, and its send method
 * chooses which properties go with the event. Events without a send of their own, such as Create
 * and ConfirmDismiss, go out without properties through the inherited send().
 */
package com.edmodo.app.track

/**
 * Agendas: creating, opening and changing one, its rich-text editor and its insight lists. The
 * source is where the agenda was opened from.
 */
object TrackAgenda {
    private const val AGENDA = "agenda"

    class Create : TrackEvent(AGENDA, AGENDA, "create")
    class ConfirmDismiss : TrackEvent(AGENDA, "dismiss", "confirm")
    class Copy : AgendaEvent(AGENDA, "copy")
    class Delete : AgendaEvent(AGENDA, "delete")
    /**
     * DeleteConfirmation and the two insight events pass their own visual element, so
     * AgendaEvent's constructor still puts them under "agenda".
     */
    class DeleteConfirmation : AgendaEvent("delete", "confirm")
    class Edit : AgendaEvent(AGENDA, "edit")
    class Reschedule : AgendaEvent(AGENDA, "reschedule")
    class InsightViewed : AgendaEvent("insight", "viewed")
    class InsightNotViewed : AgendaEvent("insight", "not_viewed")

    class Display : TrackEvent(AGENDA, AGENDA, "display") {
        fun send(source: String) = track { putString("source", source) }
    }

    class RichTextComponent : TrackEvent(AGENDA, "rich_text_component", "click") {
        fun send(component: String) = track { putString("component", component) }
    }

    class CalendarMarkRead : TrackEvent(AGENDA, "calendar", "mark_read") {
        fun send(agendaId: Long, page: String) = track {
            putLong("agenda_id", agendaId)
            putString("page", page)
        }
    }

    class InsightMessage : TrackEvent(AGENDA, "insight", "message") {
        fun send(source: String, agendaId: Long, userId: Long, viewStatus: String?) = track {
            putString("source", source)
            putLong("agenda_id", agendaId)
            putLong("recipient_id", userId)
            // A null viewStatus leaves view_status out, while the other three properties are set
            // on every send.
            putString("view_status", viewStatus)
        }
    }

    abstract class AgendaEvent(visualElement: String, trackingAction: String) :
        TrackEvent(AGENDA, visualElement, trackingAction) {

        fun send(source: String, agendaId: Long) = track {
            putString("source", source)
            putLong("agenda_id", agendaId)
        }
    }
}
