package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * Part of the API server's stand-in (README, "Stand-ins"): coursework. Assignments that a
 * teacher sets for groups or users (AssignmentsService.createAssignment), and the to-do list
 * each reader's timeline is computed from (TodosService.getTodoItems, `GET /todos`): the
 * assignments sent to the reader, to a group they are in, or set by them, filtered by group,
 * type and due date and sorted by due date.
 */
object Coursework : ApiServer.Area {

    private const val ASSIGNMENTS = "assignments"

    override fun register(server: ApiServer) {
        server.post("/assignments") { call -> todoJson(call, createAssignment(call)).path("item") }
        server.get("/todos") { call ->
            val groups = call.query("filter_group_id")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }
            val types = call.query("types")?.split(',')?.map { it.trim() }
            val from = call.query("min_date")?.let(::instant)
            val to = call.query("max_date")?.let(::instant)
            val items = call.store.table(ASSIGNMENTS).values.filter { assignment ->
                val due = instant(assignment.path("due_at").asText())
                canSee(call.store, assignment, call.userId) && (types == null || "assignment" in types) &&
                    (groups == null || ids(assignment, "groups").any { it in groups }) &&
                    (from == null || !due.isBefore(from)) && (to == null || !due.isAfter(to))
            }.sortedBy { instant(it.path("due_at").asText()) }
            call.page(items.map { todoJson(call, it) })
        }
    }

    private fun ids(assignment: JsonNode, kind: String): List<Long> = assignment.path("recipients").path(kind).map { it.asLong() }

    /** Its teacher, the users it was sent to and the members of its groups see an assignment. */
    private fun canSee(store: Store, assignment: JsonNode, userId: Long) = assignment.path("creator_id").asLong() == userId ||
        userId in ids(assignment, "users") || ids(assignment, "groups").any { userId in Groups.memberIds(store, it) }

    /** A time as the app writes it, with or without milliseconds and a colon in the offset. */
    private fun instant(text: String) = OffsetDateTime.parse(text, TIME).toInstant()

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]")

    /** An assignment for the groups the teacher administers and users that exist; it needs a title and a due date. */
    private fun createAssignment(call: Call): ObjectNode {
        val store = call.store
        val title = call.required("title")
        val due = call.required("due_at").also { runCatching { instant(it) }.getOrElse { _ -> throw ApiError.invalid("due_at", "is invalid") } }
        val recipients = Json.obj()
        call.node("recipients")?.fields()?.forEach { (kind, items) -> recipients.set<JsonNode>(kind, Json.array(items.map { it.path("id").asLong() })) }
        if (recipients.size() == 0) throw ApiError.invalid("recipients", "can't be blank")
        recipients.fields().forEach { (kind, items) ->
            items.forEach { item ->
                val allowed = when (kind) {
                    "groups" -> Groups.isAdmin(store, item.asLong(), call.userId)
                    "users" -> store.users.containsKey(item.asLong())
                    else -> false
                }
                if (!allowed) throw ApiError.forbidden("You may not assign to $kind ${item.asLong()}")
            }
        }
        return store.insert(ASSIGNMENTS, Json.obj("title" to title, "description" to call.field("description"), "due_at" to due,
            "lock_after_due" to (call.fieldBool("lock_after_due") ?: false), "creator_id" to call.userId, "recipients" to recipients,
            "attachments" to call.node("attachments"), "created_at" to Json.time()))
    }

    /** A timeline entry for the reader: the assignment with its teacher and recipients, and whether the reader grades it. */
    private fun todoJson(call: Call, assignment: ObjectNode): ObjectNode {
        val store = call.store
        val id = assignment.path("id").asLong()
        val item = Json.obj("id" to id, "title" to assignment.path("title").asText(), "description" to assignment.path("description").asText(null),
            "created_at" to assignment.path("created_at").asText(), "due_at" to assignment.path("due_at").asText(),
            "lock_after_due" to assignment.path("lock_after_due").asBoolean(), "creator" to store.users[assignment.path("creator_id").asLong()],
            "recipients" to Streams.recipientsJson(store, assignment.path("recipients")), "timeline_item_id" to "assignment_$id")
        val grader = assignment.path("creator_id").asLong() == call.userId || ids(assignment, "groups").any { Groups.isAdmin(store, it, call.userId) }
        return Json.obj("type" to "assignment", "id" to "assignment_$id", "item" to item, "user_can_grade" to grader)
    }
}
