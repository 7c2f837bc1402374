package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * Part of the API server's stand-in (README, "Stand-ins"): calendar events and agendas. An
 * event (EventsService) is sent to groups or users; a recurring one is kept as its occurrences,
 * one event each, from its start on the flagged weekdays of every n-th week up to its end date,
 * joined as one series; an edit or delete reaches this occurrence, or with the app's flag the
 * following ones or the whole series. An event with a lecture is an online meeting (Zoom or
 * Teams) with its settings: its recipients join it (ZoomMeetingsService) with the meeting's
 * number and password, its teacher starts it as host with a token, and a Teams meeting has a
 * join link on this machine. Its teacher (or an admin of its groups) may edit or delete it
 * (PermissionsService, events). A timeline entry of an event is served by its id `event:...`.
 * An agenda (AgendasService) is a teacher's lesson plan for a class over a time span, with its
 * sections as written; each member of the class who opens it is recorded as having viewed it,
 * and its teacher sees the counts and who has or hasn't (AgendaUsersService). A school or district
 * page lists the institution's own events.
 */
object Events : ApiServer.Area {

    private const val EVENTS = "events"
    private const val AGENDAS = "agendas"

    override fun register(server: ApiServer) {
        server.post("/events") { call -> eventJson(call, createEvents(call)) }
        server.get("/events/{id}") { call -> eventJson(call, visibleEvent(call, call.pathId())) }
        // A school's or district's own events, which it keeps outside the app (`community_id` "school_ID"), for its members, from a date on.
        server.get("/events") { call ->
            val community = call.query("community_id")?.replace('/', '_') ?: throw ApiServer.Pass
            val school = Institutions.schoolOf(call.store, call.user!!)
            val mine = listOfNotNull(school?.let { "school_${it.path("id").asLong()}" }, school?.path("district")?.path("id")?.asLong()?.let { "district_$it" })
            val from = instant(call.query("start_date")) ?: Instant.MIN
            call.page(call.store.table(EVENTS).values.filter { it.path("community_id").asText() == community && community in mine && !instant(it.path("starts_at").asText())!!.isBefore(from) }
                .sortedBy { instant(it.path("starts_at").asText()) }.map { eventJson(call, it) }, call.queryInt("limit", 20))
        }
        server.put("/events/{id}") { call -> eventJson(call, updateEvent(call)) }
        server.delete("/events/{id}") { call ->
            val event = ownEvent(call, call.pathId())
            val series = event.path("series_id").asLong()
            call.store.table(EVENTS).values.removeIf {
                it === event || (call.query("all_events") == "true" && series != 0L && it.path("series_id").asLong() == series)
            }
            null
        }
        server.get("/permissions") { call ->
            val type = call.query("resource_type")
            val mine = when (type) {
                "event" -> visibleEvent(call, call.queryLong("resource_id") ?: 0).let { mayChange(call.store, it, call.userId) }
                else -> throw ApiServer.Pass
            }
            Json.array(listOf("update", "destroy").map { Json.obj("action" to it, "resource_type" to type, "granted" to mine) })
        }
        server.get("/timeline/{id}") { call ->
            val id = call.path("id")
            if (!id.startsWith("event:")) throw ApiServer.Pass
            timelineEntry(call, visibleEvent(call, id.split(':')[1].toLongOrNull() ?: 0))
        }
        server.post("/zoom_meetings/{resourceId}/join") { call ->
            val event = meeting(call)
            val lecture = event.path("lecture")
            Json.obj("zoom_id" to lecture.path("zoom_id").asText(), "join_web_url" to lecture.path("join_web_url").asText(null),
                "password" to if (lecture.path("settings").path("require_password").asBoolean()) lecture.path("password").asText() else null)
        }
        server.post("/zoom_meetings/{resourceId}/start") { call ->
            val event = meeting(call)
            if (event.path("creator_id").asLong() != call.userId) throw ApiError.forbidden("Only the host can start the meeting")
            Json.obj("zoom_id" to event.path("lecture").path("zoom_id").asText(), "zoom_user_id" to "host${call.userId}",
                "zak_token" to call.store.newToken())
        }

        server.post("/agendas") { call ->
            val groupId = call.fieldLong("group_id") ?: 0
            if (!Groups.isAdmin(call.store, groupId, call.userId)) throw ApiError.forbidden()
            val agenda = call.store.insert(AGENDAS, Json.obj("group_id" to groupId, "creator_id" to call.userId, "viewers" to emptyList<Long>()))
            agendaJson(call, editAgenda(call, agenda))
        }
        server.get("/agendas/{id}") { call -> agendaJson(call, visibleAgenda(call, call.pathId())) }
        server.put("/agendas/{id}") { call -> agendaJson(call, editAgenda(call, ownAgenda(call, call.pathId()))) }
        server.delete("/agendas/{id}") { call -> call.store.table(AGENDAS).remove(ownAgenda(call, call.pathId()).path("id").asLong()); null }
        server.put("/agendas/{id}/view_status") { call ->
            val agenda = visibleAgenda(call, call.pathId())
            if (agenda.path("viewers").none { it.asLong() == call.userId }) agenda.withArray("viewers").add(call.userId)
            null
        }
        server.get("/agenda_users") { call ->
            val agenda = ownAgenda(call, call.queryLong("agenda_id") ?: 0)
            val viewed = call.query("status") == "viewed"
            call.page(students(call.store, agenda).filter { id -> agenda.path("viewers").any { it.asLong() == id } == viewed }
                .map { Json.obj("user" to call.store.user(it)) }, 100)
        }
    }

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]")

    private fun instant(text: String?): Instant? = text?.let { runCatching { OffsetDateTime.parse(it, TIME).toInstant() }.getOrNull() }

    private fun time(instant: Instant) = Json.time(Date.from(instant))

    private fun ids(record: JsonNode, kind: String) = record.path("recipients").path(kind).map { it.asLong() }

    private fun canSee(store: Store, event: JsonNode, userId: Long) = mayChange(store, event, userId) || userId in ids(event, "users") ||
        ids(event, "groups").any { userId in Groups.memberIds(store, it) }

    private fun mayChange(store: Store, event: JsonNode, userId: Long) = event.path("creator_id").asLong() == userId ||
        ids(event, "groups").any { Groups.isAdmin(store, it, userId) }

    private fun visibleEvent(call: Call, id: Long): ObjectNode =
        call.store.table(EVENTS)[id]?.takeIf { canSee(call.store, it, call.userId) } ?: throw ApiError.notFound("event $id")

    /** The events the reader sees, each with its timeline entry (Coursework's timeline lists them among its own). */
    fun timelineEntries(call: Call) = call.store.table(EVENTS).values.filter { canSee(call.store, it, call.userId) }.map { it to timelineEntry(call, it) }

    private fun timelineEntry(call: Call, event: ObjectNode) = Json.obj("type" to "event", "id" to "event:${event.path("id").asLong()}",
        "item" to eventJson(call, event), "user_can_grade" to mayChange(call.store, event, call.userId))

    private fun ownEvent(call: Call, id: Long): ObjectNode =
        visibleEvent(call, id).takeIf { mayChange(call.store, it, call.userId) } ?: throw ApiError.forbidden()

    /** The event of an online meeting, which the user may see. */
    private fun meeting(call: Call): ObjectNode = call.store.table(EVENTS).values.firstOrNull {
        it.path("lecture").path("resource_id").asText() == call.path("resourceId") && canSee(call.store, it, call.userId)
    } ?: throw ApiError.notFound("meeting ${call.path("resourceId")}")

    /** The event's fields from the call: title, description, a start before its end, recipients the user may send to. */
    private fun fields(call: Call, event: ObjectNode, recipientsRequired: Boolean) {
        val store = call.store
        val start = instant(call.required("start_date")) ?: throw ApiError.invalid("start_date", "is invalid")
        val end = instant(call.required("end_date")) ?: throw ApiError.invalid("end_date", "is invalid")
        if (!end.isAfter(start)) throw ApiError.invalid("end_date", "must be after the start")
        val recipients = Coursework.assignedRecipients(call, "send")
        if (recipients.size() > 0) event.set<JsonNode>("recipients", recipients)
        else if (recipientsRequired) throw ApiError.invalid("recipients", "can't be blank")
        event.put("title", call.required("title")).put("description", call.field("description"))
            .put("starts_at", time(start)).put("ends_at", time(end)).put("remind_at", call.field("reminder_at")?.let { instant(it) }?.let(::time))
        val type = call.field("zoom_type")
        if (call.fieldBool("includes_lecture") == true && type in setOf("zoom", "teams")) {
            val lecture = (event.path("lecture") as? ObjectNode)?.takeIf { it.path("type").asText() == type } ?: Json.obj("type" to type,
                "resource_id" to store.newToken(), "zoom_id" to (80000000000L + store.nextId()).toString(), "password" to store.newToken().take(6))
            if (type == "teams") lecture.put("join_web_url", "${call.server.url}/teams/l/meetup-join/${lecture.path("resource_id").asText()}")
            lecture.set<JsonNode>("settings", call.node("meeting_settings")?.deepCopy() ?: Json.obj())
            event.set<JsonNode>("lecture", lecture)
        } else {
            event.remove("lecture")
        }
    }

    /** A new event, or the occurrences of a recurring one (answered with the first). */
    private fun createEvents(call: Call): ObjectNode {
        val store = call.store
        val event = Json.obj("creator_id" to call.userId, "created_at" to Json.time())
        fields(call, event, true)
        val recurring = call.node("recurring_settings")?.takeUnless { it.isNull } ?: return store.insert(EVENTS, event)
        val start = instant(event.path("starts_at").asText())!!
        val length = Duration.between(start, instant(event.path("ends_at").asText()))
        val until = instant(recurring.path("recurring_end_date").asText(null)) ?: throw ApiError.invalid("recurring_end_date", "can't be blank")
        val every = recurring.path("frequency").asInt(1).coerceAtLeast(1)
        val days = DayOfWeek.values().filter { recurring.path("days").path(it.name.take(3).lowercase()).asBoolean() }
        if (days.isEmpty()) throw ApiError.invalid("days", "can't be blank")
        val first = start.atOffset(ZoneOffset.UTC)
        val weekStart = first.toLocalDate().minusDays(first.dayOfWeek.value - 1L)
        val series = store.nextId()
        event.put("series_id", series).set<JsonNode>("recurring_event", Json.obj("recurring_end_date" to time(until), "weekly_frequency" to every,
            "recurring_mon" to (DayOfWeek.MONDAY in days), "recurring_tue" to (DayOfWeek.TUESDAY in days), "recurring_wed" to (DayOfWeek.WEDNESDAY in days),
            "recurring_thu" to (DayOfWeek.THURSDAY in days), "recurring_fri" to (DayOfWeek.FRIDAY in days), "recurring_sat" to (DayOfWeek.SATURDAY in days),
            "recurring_sun" to (DayOfWeek.SUNDAY in days)))
        var day = first
        val occurrences = mutableListOf<ObjectNode>()
        while (!day.toInstant().isAfter(until) && occurrences.size < 200) {
            val week = ChronoUnit.WEEKS.between(weekStart, day.toLocalDate())
            if (occurrences.isEmpty() || (day.dayOfWeek in days && week % every == 0L)) {
                val remind = instant(event.path("remind_at").asText(null))?.let { Duration.between(it, start) }
                occurrences += store.insert(EVENTS, event.deepCopy().put("starts_at", time(day.toInstant())).put("ends_at", time(day.toInstant().plus(length)))
                    .put("remind_at", remind?.let { time(day.toInstant().minus(it)) }))
            }
            day = day.plusDays(1)
        }
        return occurrences.first()
    }

    /** Changes the event, and with `update_all` the series' following occurrences too, moved by as much as it. */
    private fun updateEvent(call: Call): ObjectNode {
        val event = ownEvent(call, call.pathId())
        val before = instant(event.path("starts_at").asText())!!
        val old = event.deepCopy()
        fields(call, event, false)
        val shift = Duration.between(before, instant(event.path("starts_at").asText()))
        val series = event.path("series_id").asLong()
        if (call.fieldBool("update_all") == true && series != 0L) {
            call.store.table(EVENTS).values.filter { it !== event && it.path("series_id").asLong() == series && instant(it.path("starts_at").asText())!!.isAfter(before) }
                .forEach { other ->
                    listOf("title", "description", "recipients", "lecture").forEach { key -> event.get(key)?.let { other.set<JsonNode>(key, it.deepCopy()) } ?: other.remove(key) }
                    listOf("starts_at", "ends_at", "remind_at").forEach { key -> instant(other.path(key).asText(null))?.let { other.put(key, time(it.plus(shift))) } }
                }
        } else if (series != 0L && old.path("starts_at") != event.path("starts_at")) {
            event.remove(listOf("series_id", "recurring_event"))
        }
        return event
    }

    /** The event as the reader sees it: recipients, its meeting (join link and settings, no passwords), the reader's groups. */
    private fun eventJson(call: Call, event: ObjectNode): ObjectNode {
        val store = call.store
        val json = event.deepCopy()
        json.remove(listOf("creator_id", "series_id", "lecture"))
        json.put("event_type", "event").set<JsonNode>("creator", store.users[event.path("creator_id").asLong()])
        json.set<JsonNode>("recipients", Streams.recipientsJson(store, event.path("recipients")))
        json.set<JsonNode>("users_groups", Json.array(Groups.groupIdsOf(store, call.userId)))
        event.path("lecture").takeIf { it.isObject }?.let { lecture ->
            val settings = (lecture.path("settings").deepCopy<JsonNode>() as ObjectNode).put("join_web_url", lecture.path("join_web_url").asText(null))
            json.set<JsonNode>("lecture", Json.obj("resource_id" to lecture.path("resource_id").asText(), "type" to lecture.path("type").asText(),
                "can_join" to canSee(store, event, call.userId), "meeting_settings" to settings))
        }
        return json
    }

    /** The members of the agenda's class who don't teach it. */
    private fun students(store: Store, agenda: JsonNode) = Groups.memberIds(store, agenda.path("group_id").asLong())
        .filter { !Groups.isAdmin(store, agenda.path("group_id").asLong(), it) }

    private fun visibleAgenda(call: Call, id: Long): ObjectNode = call.store.table(AGENDAS)[id]
        ?.takeIf { call.userId in Groups.memberIds(call.store, it.path("group_id").asLong()) } ?: throw ApiError.notFound("agenda $id")

    private fun ownAgenda(call: Call, id: Long): ObjectNode =
        visibleAgenda(call, id).takeIf { Groups.isAdmin(call.store, it.path("group_id").asLong(), call.userId) } ?: throw ApiError.forbidden()

    /** The agenda's title, time span (its end after its start) and sections, as the call gives them. */
    private fun editAgenda(call: Call, agenda: ObjectNode): ObjectNode {
        val start = instant(call.required("start_at")) ?: throw ApiError.invalid("start_at", "is invalid")
        val end = instant(call.required("end_at")) ?: throw ApiError.invalid("end_at", "is invalid")
        if (!end.isAfter(start)) throw ApiError.invalid("end_at", "must be after the start")
        agenda.put("title", call.required("title")).put("start_at", time(start)).put("end_at", time(end))
        agenda.set<JsonNode>("agenda_sections", call.node("agenda_sections")?.deepCopy() ?: Json.array(emptyList<Any>()))
        return agenda
    }

    private fun agendaJson(call: Call, agenda: ObjectNode): ObjectNode {
        val store = call.store
        val group = store.table("groups")[agenda.path("group_id").asLong()]?.let { Groups.groupJson(store, it) }
        val students = students(store, agenda)
        val viewed = students.count { id -> agenda.path("viewers").any { it.asLong() == id } }
        return Json.obj("id" to agenda.path("id").asLong(), "title" to agenda.path("title").asText(), "start_at" to agenda.path("start_at").asText(),
            "end_at" to agenda.path("end_at").asText(), "group_id" to agenda.path("group_id").asLong(), "group" to group,
            "inactive" to (instant(agenda.path("end_at").asText())?.isBefore(Instant.now()) == true),
            "viewed" to agenda.path("viewers").any { it.asLong() == call.userId }, "agenda_recipients" to Json.obj("groups" to listOfNotNull(group)),
            "agenda_sections" to agenda.path("agenda_sections"),
            "agenda_stats" to Json.obj("assigned" to students.size, "viewed" to viewed, "not_viewed" to students.size - viewed))
    }
}
