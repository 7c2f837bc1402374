package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * Part of the API server's stand-in (README, "Stand-ins"): coursework and the planner.
 * Assignments that a teacher sets for groups or users, with due date, lock after due and
 * visibility (AssignmentsService); the students' submissions with their attachments, the grades
 * and resubmission requests (AssignmentSubmissionsService, GradesService), the comments between
 * teacher and submitter (AssignmentSubmissionRepliesService), the recipients' state and who viewed
 * an assignment (AssignmentRecipientsService, EngagementsService), and the comments written to
 * the reader as "assignment_comment" notifications (NotificationsService). The planner's own records: tasks,
 * custom classes, the daily reminder and its subscription (TasksService, CustomClassesService,
 * TodoNotificationsService, NotificationSubscriptionsService). The to-do lists and the timeline
 * (TodosService, TimelineService) are computed for whoever reads them: the assignments sent to the
 * reader, to a group they are in or set by them, and the reader's tasks, each with the reader's
 * submission, grade and done mark, and the reader's events and quizzes (their areas'), which the reader
 * marks done there too.
 */
object Coursework : ApiServer.Area {

    private const val ASSIGNMENTS = "assignments"
    private const val SUBMISSIONS = "assignment_submissions"
    private const val GRADES = "grades"
    private const val REPLIES = "assignment_submission_replies"
    private const val TASKS = "tasks"
    private const val CLASSES = "custom_classes"
    private const val REMINDERS = "todo_notifications"
    private const val SUBSCRIPTIONS = "notification_subscriptions"
    private const val MARKS = "timeline_marks"
    private const val ENGAGEMENTS = "engagements"

    /** The notification type the planner's daily reminder is switched under. */
    private const val REMINDER_TYPE = 25L

    override fun register(server: ApiServer) {
        server.post("/assignments") { call -> assignmentJson(call, createAssignment(call)) }
        server.put("/assignments/{id}") { call -> assignmentJson(call, updateAssignment(call, graded(call, call.pathId()))) }
        server.delete("/assignments/{id}") { call -> deleteAssignment(call.store, graded(call, call.pathId())) }
        server.get("/assignment_recipients") { call ->
            val assignment = graded(call, call.queryLong("assignment_id") ?: 0)
            val status = call.query("status")
            call.page(students(call.store, assignment).mapNotNull { id ->
                val submission = latestSubmission(call.store, assignment, id)
                val grade = grade(call.store, "assignment", assignment.path("id").asLong(), id)
                val state = when { submission == null -> "assigned"; grade != null && grade.has("score") -> "graded"; else -> "not_graded" }
                if (status != null && status != state) null
                else Json.obj("recipient" to call.store.users[id], "assignment" to assignmentJson(call, assignment),
                    "assignment_submission" to submission?.let { submissionJson(call, it) })
            })
        }
        server.get("/assignment_submissions") { call ->
            val assignment = visible(call, call.queryLong("assignment_id") ?: 0)
            val submitter = call.queryLong("submitter_id") ?: if (canGrade(call.store, assignment, call.userId)) null else call.userId
            if (submitter != call.userId && !canGrade(call.store, assignment, call.userId)) throw ApiError.forbidden()
            val list = submissions(call.store, assignment).filter { submitter == null || it.path("creator_id").asLong() == submitter }
            slice(call, (if (call.query("latest_first") == "true") list.reversed() else list).map { submissionJson(call, it) })
        }
        server.post("/assignment_submissions") { call -> submissionJson(call, submit(call)) }
        server.get("/grades") { call ->
            val type = call.query("gradeable_type") ?: "assignment"
            val assignment = visible(call, call.queryLong("gradeable_id") ?: 0)
            val submitter = call.queryLong("submitter_id") ?: if (canGrade(call.store, assignment, call.userId)) null else call.userId
            if (submitter != call.userId && !canGrade(call.store, assignment, call.userId)) throw ApiError.forbidden()
            slice(call, call.store.table(GRADES).values.filter {
                it.path("gradeable_type").asText() == type && it.path("gradeable_id") == assignment.path("id") &&
                    (submitter == null || it.path("submitter_id").asLong() == submitter)
            }.map { gradeJson(call, it) })
        }
        server.get("/grades/timeline_items/{id}") { call ->
            val assignment = visible(call, timelineId(call.path("id")).second)
            grade(call.store, "assignment", assignment.path("id").asLong(), call.userId)?.let { gradeJson(call, it) } ?: throw ApiError.notFound("grade")
        }
        server.post("/grades/resubmission_requests") { call -> gradeJson(call, setGrade(call).put("request_resubmission", true)) }
        server.post("/grades") { call ->
            val grade = setGrade(call).put("request_resubmission", false)
            call.field("score")?.let { grade.put("score", it) }
            call.field("total")?.let { grade.put("total", it) }
            gradeJson(call, grade.put("graded_at", Json.time()).put("grader_id", call.userId))
        }
        server.get("/assignment_submission_replies") { call -> call.page(replies(call).map { replyJson(call, it) }) }
        server.get("/assignment_submission_replies/count") { call -> replies(call).size }
        server.post("/assignment_submission_replies") { call ->
            val assignment = thread(call, call.fieldLong("assignment_id") ?: 0, call.fieldLong("submitter_id") ?: 0)
            val attachments = Streams.attachments(call, call.node("attachments"))
            if (call.field("text") == null && attachments.size() == 0) throw ApiError.invalid("text", "can't be blank")
            replyJson(call, call.store.insert(REPLIES, Json.obj("assignment_id" to assignment.path("id").asLong(),
                "submitter_id" to call.fieldLong("submitter_id"), "creator_id" to call.userId, "text" to call.field("text"),
                "attachments" to attachments, "creation_date" to Json.time())))
        }
        server.delete("/assignment_submission_replies/{id}") { call ->
            val reply = call.store.find(REPLIES, call.pathId())
            if (reply.path("creator_id").asLong() != call.userId) throw ApiError.forbidden()
            call.store.table(REPLIES).remove(reply.path("id").asLong())
            null
        }
        // The comments others wrote in the reader's submission threads (the reader's own or those of an assignment the reader grades).
        server.get("/notifications") { call ->
            if (call.query("type") != "assignment_comment") throw ApiServer.Pass
            val store = call.store
            slice(call, store.table(REPLIES).values.filter { reply ->
                val assignment = store.table(ASSIGNMENTS)[reply.path("assignment_id").asLong()]
                assignment != null && reply.path("creator_id").asLong() != call.userId && (call.query("unread_only") != "true" || !Notifications.read(call, reply.path("id").asLong())) &&
                    (reply.path("submitter_id").asLong() == call.userId || canGrade(store, assignment, call.userId))
            }.reversed().map { reply ->
                Json.obj("id" to reply.path("id").asLong(), "story_id" to "assignment_comment", "created_at" to reply.path("creation_date").asText(),
                    "creator" to store.users[reply.path("creator_id").asLong()], "seen" to Notifications.read(call, reply.path("id").asLong()),
                    "target" to assignmentJson(call, store.find(ASSIGNMENTS, reply.path("assignment_id").asLong())).put("target_type", "assignment"))
            })
        }
        server.get("/engagements") { call ->
            val assignment = graded(call, call.queryLong("target_id") ?: 0)
            val engager = call.queryLong("engager_id")
            val users = engager?.let { id -> if (call.store.table("groups").containsKey(id)) Groups.memberIds(call.store, id) else setOf(id) }
            slice(call, call.store.table(ENGAGEMENTS).values.filter {
                it.path("target_id") == assignment.path("id") && it.path("engagement_type").asText() == (call.query("engagement_type") ?: "view") &&
                    (users == null || it.path("user_id").asLong() in users)
            }.map { Json.obj("id" to it.path("id").asLong(), "engagement_type" to it.path("engagement_type").asText(),
                "user" to call.store.users[it.path("user_id").asLong()], "created_at" to it.path("created_at").asText()) })
        }

        server.get("/todos/no_due_date") { call -> call.page(items(call).filter { it.date == null && !it.done }.map { it.json }) }
        server.get("/todos") { call -> call.page(todos(Parents.asChild(call)).map { it.json }) }
        server.get("/timeline/{id}") { call -> read(call, call.path("id")).json }
        server.put("/timeline/{id}") { call ->
            val item = read(call, call.path("id"))
            val key = item.json.path("id").asText()
            call.store.table(MARKS).values.removeIf { it.path("user_id").asLong() == call.userId && it.path("item").asText() == key }
            if (call.fieldBool("marked_as_done") == true) call.store.insert(MARKS, Json.obj("user_id" to call.userId, "item" to key, "marked_at" to Json.time()))
            read(call, key).json
        }
        server.get("/timeline") { call ->
            val types = call.query("type_params")?.split(',')?.map { it.trim() }
            val groups = call.query("group_ids")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }
            val from = call.query("time_min")?.let(::instant)
            val to = call.query("time_max")?.let(::instant)
            // The reader's events and quizzes are on it too (a class calendar's day), by their start or due time.
            val list = (items(call) + others(call)).filter { item ->
                (types == null || item.type in types) && (groups == null || item.groups.any { it in groups }) &&
                    (call.query("completed") == null || item.done == (call.query("completed") == "true")) &&
                    (call.query("reviewed") != "true" || item.reviewed == true) && (call.query("prev") != "true" || item.reviewed == false) &&
                    (from == null || item.date?.isBefore(from) == false) && (to == null || item.date?.isAfter(to) == false)
            }.sortedBy { it.date ?: Instant.MAX }
            call.page((if (call.query("sort") == "descending") list.reversed() else list).map { it.json })
        }

        server.post("/tasks") { call -> taskJson(call, saveTask(call, call.store.insert(TASKS, Json.obj("creator_id" to call.userId, "status" to "active")))) }
        server.put("/tasks/{id}") { call ->
            val task = ownTask(call)
            val status = call.field("status")
            if (status != null && call.node("title") == null) {
                task.put("status", status).put("completed_at", if (status == "complete") Json.time() else null)
                taskJson(call, task)
            } else taskJson(call, saveTask(call, task))
        }
        server.delete("/tasks/{id}") { call -> call.store.table(TASKS).remove(ownTask(call).path("id").asLong()); null }

        server.get("/custom_classes") { call -> call.page(call.store.table(CLASSES).values.filter { it.path("user_id").asLong() == call.userId }, 100) }
        server.post("/custom_classes") { call ->
            call.store.insert(CLASSES, Json.obj("user_id" to call.userId, "class_name" to call.required("name"), "hex_color" to colour(call)))
        }
        server.put("/custom_classes/{id}") { call ->
            ownClass(call).also { c -> call.field("name")?.let { c.put("class_name", it) }; call.field("color")?.let { c.put("hex_color", colour(call)) } }
        }
        server.delete("/custom_classes/{id}") { call -> call.store.table(CLASSES).remove(ownClass(call).path("id").asLong()); null }

        server.get("/todo_notifications") { call ->
            if (call.queryLong("user_id") != call.userId) throw ApiError.forbidden()
            call.store.table(REMINDERS).values.filter { it.path("user_id").asLong() == call.userId }.map { reminderJson(call, it) }
        }
        server.post("/todo_notifications") { call ->
            reminderJson(call, call.store.insert(REMINDERS, Json.obj("user_id" to call.userId, "due_time" to call.required("due_time"),
                "notification_type_id" to REMINDER_TYPE)))
        }
        server.put("/todo_notifications/{id}") { call ->
            val reminder = call.store.find(REMINDERS, call.pathId()).takeIf { it.path("user_id").asLong() == call.userId } ?: throw ApiError.notFound("reminder")
            call.field("due_time")?.let { reminder.put("due_time", it) }
            reminderJson(call, reminder)
        }
        server.put("/notification_subscriptions/{type}") { call ->
            val type = call.pathId("type")
            val status = call.field("status")?.toIntOrNull() ?: throw ApiError.invalid("status", "can't be blank")
            call.store.table(SUBSCRIPTIONS).values.removeIf { it.path("user_id").asLong() == call.userId && it.path("notification_type_id").asLong() == type }
            call.store.insert(SUBSCRIPTIONS, Json.obj("user_id" to call.userId, "notification_type_id" to type, "status" to status))
            null
        }
    }

    private fun ids(assignment: JsonNode, kind: String): List<Long> = assignment.path("recipients").path(kind).map { it.asLong() }

    /** Its teacher, the users it was sent to and the members of its groups see an assignment. */
    private fun canSee(store: Store, assignment: JsonNode, userId: Long) = assignment.path("creator_id").asLong() == userId ||
        userId in ids(assignment, "users") || ids(assignment, "groups").any { userId in Groups.memberIds(store, it) }

    /** Its teacher and the teachers of its groups grade an assignment. */
    private fun canGrade(store: Store, assignment: JsonNode, userId: Long) = assignment.path("creator_id").asLong() == userId ||
        ids(assignment, "groups").any { Groups.isAdmin(store, it, userId) }

    /** The students who are to hand an assignment in: the users it was sent to and its groups' members who don't teach it. */
    private fun students(store: Store, assignment: JsonNode): List<Long> =
        (ids(assignment, "users") + ids(assignment, "groups").flatMap { Groups.memberIds(store, it) }).distinct().filter { !canGrade(store, assignment, it) }

    private fun visible(call: Call, id: Long): ObjectNode =
        call.store.table(ASSIGNMENTS)[id]?.takeIf { canSee(call.store, it, call.userId) } ?: throw ApiError.notFound("assignment $id")

    private fun graded(call: Call, id: Long): ObjectNode = visible(call, id).also { if (!canGrade(call.store, it, call.userId)) throw ApiError.forbidden() }

    /** A time as the app writes it, with or without milliseconds and a colon in the offset. */
    private fun instant(text: String) = OffsetDateTime.parse(text, TIME).toInstant()

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]")

    private fun time(node: JsonNode): Instant? = node.asText(null)?.takeIf { it.isNotEmpty() }?.let(::instant)

    /** A time field of the call, checked; null when the call has none. */
    private fun timeField(call: Call, name: String): String? =
        call.field(name)?.also { runCatching { instant(it) }.getOrElse { _ -> throw ApiError.invalid(name, "is invalid") } }

    /** One page of [items] asked for by offset and limit. */
    private fun slice(call: Call, items: List<JsonNode>): Reply {
        val limit = call.queryInt("limit", call.queryInt("per_page", 20)).coerceAtLeast(1)
        val offset = call.query("offset")?.toIntOrNull() ?: ((call.queryInt("page", 1) - 1) * limit)
        return Reply.json(Json.array(items.drop(offset).take(limit)))
            .header("X-Total-Count", items.size.toString()).header("X-Page-Count", ((items.size + limit - 1) / limit).toString())
    }

    /**
     * The request's recipients as ids by kind: classes the caller teaches and users; any other
     * is refused ("You may not [verb] to ...").
     */
    fun assignedRecipients(call: Call, verb: String): ObjectNode {
        val recipients = Json.obj()
        call.node("recipients")?.fields()?.forEach { (kind, items) -> recipients.set<JsonNode>(kind, Json.array(items.map { it.path("id").asLong() })) }
        recipients.fields().forEach { (kind, items) ->
            items.forEach { item ->
                val allowed = when (kind) {
                    "groups" -> Groups.isAdmin(call.store, item.asLong(), call.userId)
                    "users" -> call.store.users.containsKey(item.asLong())
                    else -> false
                }
                if (!allowed) throw ApiError.forbidden("You may not $verb to $kind ${item.asLong()}")
            }
        }
        return recipients
    }

    /** An assignment for the groups the teacher administers and users that exist; it needs a title and a due date. */
    private fun createAssignment(call: Call): ObjectNode {
        val store = call.store
        val title = call.required("title")
        val due = timeField(call, "due_at") ?: throw ApiError.invalid("due_at", "can't be blank")
        val recipients = assignedRecipients(call, "assign")
        if (recipients.size() == 0) throw ApiError.invalid("recipients", "can't be blank")
        return store.insert(ASSIGNMENTS, Json.obj("title" to title, "description" to call.field("description"), "due_at" to due,
            "lock_after_due" to (call.fieldBool("lock_after_due") ?: false), "viewable" to true, "reviewed" to false,
            "creator_id" to call.userId, "recipients" to recipients, "attachments" to Streams.attachments(call, call.node("attachments")),
            "created_at" to Json.time()))
    }

    /** Changes what the call names: text, due date, lock, visibility, review and attachments. */
    private fun updateAssignment(call: Call, assignment: ObjectNode): ObjectNode {
        call.node("title")?.let { assignment.put("title", call.required("title")) }
        call.node("description")?.let { assignment.put("description", call.field("description")) }
        timeField(call, "due_at")?.let { assignment.put("due_at", it) }
        listOf("lock_after_due", "viewable", "reviewed").forEach { flag -> call.fieldBool(flag)?.let { assignment.put(flag, it) } }
        call.node("attachments")?.let { assignment.set<JsonNode>("attachments", Streams.attachments(call, it)) }
        return assignment
    }

    private fun deleteAssignment(store: Store, assignment: ObjectNode) {
        val id = assignment.path("id")
        store.table(ASSIGNMENTS).remove(id.asLong())
        listOf(SUBMISSIONS to "assignment_id", REPLIES to "assignment_id", GRADES to "gradeable_id", ENGAGEMENTS to "target_id")
            .forEach { (table, key) -> store.table(table).values.removeIf { it.path(key) == id } }
    }

    private fun submissions(store: Store, assignment: JsonNode) =
        store.table(SUBMISSIONS).values.filter { it.path("assignment_id") == assignment.path("id") }

    private fun latestSubmission(store: Store, assignment: JsonNode, userId: Long) =
        submissions(store, assignment).lastOrNull { it.path("creator_id").asLong() == userId }

    private fun grade(store: Store, type: String, id: Long, submitterId: Long): ObjectNode? = store.table(GRADES).values.firstOrNull {
        it.path("gradeable_type").asText() == type && it.path("gradeable_id").asLong() == id && it.path("submitter_id").asLong() == submitterId
    }

    /**
     * A student's turn-in, while the assignment takes them: not after its due date when it is
     * locked then, and once only unless a resubmission was asked for.
     */
    private fun submit(call: Call): ObjectNode {
        val store = call.store
        val assignment = visible(call, call.fieldLong("assignment_id") ?: 0)
        if (call.userId !in students(store, assignment)) throw ApiError.forbidden("Only its students hand an assignment in")
        if (assignment.path("lock_after_due").asBoolean() && time(assignment.path("due_at"))?.isBefore(Instant.now()) == true)
            throw ApiError.forbidden("This assignment is locked")
        val grade = grade(store, "assignment", assignment.path("id").asLong(), call.userId)
        if (latestSubmission(store, assignment, call.userId) != null && grade?.path("request_resubmission")?.asBoolean() != true)
            throw ApiError.forbidden("This assignment was already turned in")
        val attachments = Streams.attachments(call, call.node("attachments"))
        if (call.field("content") == null && attachments.size() == 0) throw ApiError.invalid("content", "can't be blank")
        grade?.put("request_resubmission", false)
        return store.insert(SUBMISSIONS, Json.obj("assignment_id" to assignment.path("id").asLong(), "creator_id" to call.userId,
            "content" to call.field("content"), "attachments" to attachments, "submitted_at" to Json.time()))
    }

    /** The grade of the call's submitter, made when there is none; only the assignment's graders set it. */
    private fun setGrade(call: Call): ObjectNode {
        val type = call.field("gradeable_type") ?: "assignment"
        if (type != "assignment") throw ApiError.notFound("$type ${call.field("gradeable_id")}")
        val assignment = graded(call, call.fieldLong("gradeable_id") ?: 0)
        val submitter = call.fieldLong("submitter_id")?.takeIf { it in students(call.store, assignment) } ?: throw ApiError.invalid("submitter_id", "is not a student of it")
        return grade(call.store, type, assignment.path("id").asLong(), submitter)
            ?: call.store.insert(GRADES, Json.obj("gradeable_type" to type, "gradeable_id" to assignment.path("id").asLong(), "submitter_id" to submitter))
    }

    /** The comments between the submitter and the assignment's graders, for either of them. */
    private fun thread(call: Call, assignmentId: Long, submitterId: Long): ObjectNode = visible(call, assignmentId).also {
        if (submitterId != call.userId && !canGrade(call.store, it, call.userId)) throw ApiError.forbidden()
    }

    private fun replies(call: Call): List<ObjectNode> {
        val assignment = thread(call, call.queryLong("assignment_id") ?: 0, call.queryLong("submitter_id") ?: 0)
        return call.store.table(REPLIES).values.filter { it.path("assignment_id") == assignment.path("id") && it.path("submitter_id").asLong() == call.queryLong("submitter_id") }
    }

    private fun replyJson(call: Call, reply: ObjectNode) = Json.obj("id" to reply.path("id").asLong(), "text" to reply.path("text").asText(null),
        "creator" to call.store.users[reply.path("creator_id").asLong()], "creation_date" to reply.path("creation_date").asText(),
        "attachments" to Streams.attachmentsJson(call, reply.path("attachments")))

    /** An assignment as the reader gets it, with its teacher, recipients, attachments and the reader's groups. */
    private fun assignmentJson(call: Call, assignment: ObjectNode): ObjectNode {
        val store = call.store
        val id = assignment.path("id").asLong()
        return Json.obj("id" to id, "title" to assignment.path("title").asText(), "description" to assignment.path("description").asText(null),
            "created_at" to assignment.path("created_at").asText(), "due_at" to assignment.path("due_at").asText(),
            "lock_after_due" to assignment.path("lock_after_due").asBoolean(), "viewable_in_gradebook" to assignment.path("viewable").asBoolean(),
            "creator" to store.users[assignment.path("creator_id").asLong()], "recipients" to Streams.recipientsJson(store, assignment.path("recipients")),
            "attachments" to Streams.attachmentsJson(call, assignment.path("attachments")), "timeline_item_id" to "assignment:$id",
            "users_groups" to Groups.groupIdsOf(store, call.userId).toList())
    }

    private fun submissionJson(call: Call, submission: ObjectNode): ObjectNode {
        val assignment = call.store.find(ASSIGNMENTS, submission.path("assignment_id").asLong())
        val grade = grade(call.store, "assignment", assignment.path("id").asLong(), submission.path("creator_id").asLong())
        return Json.obj("id" to submission.path("id").asLong(), "assignment_id" to assignment.path("id").asLong(),
            "creator" to call.store.users[submission.path("creator_id").asLong()], "submitted_at" to submission.path("submitted_at").asText(),
            "content" to submission.path("content").asText(null), "attachments" to Streams.attachmentsJson(call, submission.path("attachments")),
            "grade" to grade?.let { gradeJson(call, it, false) })
    }

    private fun gradeJson(call: Call, grade: ObjectNode, withAssignment: Boolean = true): ObjectNode = Json.obj(
        "grade_score" to grade.path("score").asText(null), "grade_total" to grade.path("total").asText(null),
        "graded_at" to grade.path("graded_at").asText(null), "grader" to call.store.users[grade.path("grader_id").asLong()],
        "submitter" to call.store.users[grade.path("submitter_id").asLong()],
        "assignment" to if (withAssignment) call.store.table(ASSIGNMENTS)[grade.path("gradeable_id").asLong()]?.let { assignmentJson(call, it) } else null,
        "request_resubmission" to grade.path("request_resubmission").asBoolean())

    /** The daily reminder, "enabled" unless its user switched its notification type off. */
    private fun reminderJson(call: Call, reminder: ObjectNode): ObjectNode {
        val off = call.store.table(SUBSCRIPTIONS).values.any {
            it.path("user_id").asLong() == call.userId && it.path("notification_type_id") == reminder.path("notification_type_id") && it.path("status").asInt() == 0
        }
        return reminder.deepCopy().put("status", if (off) "disabled" else "enabled")
    }

    /** The class colour the call names (the app's palette name) as its hex code. */
    private fun colour(call: Call): String = call.required("color").let { Groups.COLORS[it] ?: throw ApiError.invalid("color", "is not a class colour") }

    private fun ownTask(call: Call): ObjectNode =
        call.store.table(TASKS)[call.pathId()]?.takeIf { it.path("creator_id").asLong() == call.userId } ?: throw ApiError.notFound("task ${call.path("id")}")

    private fun ownClass(call: Call): ObjectNode =
        call.store.table(CLASSES)[call.pathId()]?.takeIf { it.path("user_id").asLong() == call.userId } ?: throw ApiError.notFound("custom class ${call.path("id")}")

    /** A task's fields from the call; it needs a title, and its class is one of the user's groups or custom classes. */
    private fun saveTask(call: Call, task: ObjectNode): ObjectNode {
        val classId = call.fieldLong("class_id")
        val classType = call.field("class_type")
        if (classId != null && when (classType) {
                "Group" -> classId !in Groups.groupIdsOf(call.store, call.userId)
                else -> call.store.table(CLASSES)[classId]?.path("user_id")?.asLong() != call.userId
            }) throw ApiError.invalid("class_id", "is not one of yours")
        return task.put("title", call.required("title")).put("description", call.field("description")).put("due_date", timeField(call, "due_at"))
            .put("class_id", classId).put("class_type", classType).put("category", call.field("category") ?: "task")
            .set<ObjectNode>("attachments", Streams.attachments(call, call.node("attachments")))
    }

    private fun taskJson(call: Call, task: ObjectNode): ObjectNode {
        val store = call.store
        val classId = task.path("class_id").asLong()
        val taskClass = when (task.path("class_type").asText()) {
            "Group" -> store.table("groups")[classId]?.let { Json.obj("class_name" to it.path("title").asText(),
                "hex_color" to Groups.membership(store, classId, call.userId)?.path("hex_color")?.asText()) }
            "CustomClass" -> store.table(CLASSES)[classId]?.let { Json.obj("class_name" to it.path("class_name").asText(), "hex_color" to it.path("hex_color").asText(null)) }
            else -> null
        }
        return Json.obj("id" to task.path("id").asLong(), "title" to task.path("title").asText(), "description" to task.path("description").asText(null),
            "due_date" to task.path("due_date").asText(null), "category" to task.path("category").asText(null), "status" to task.path("status").asText(),
            "class" to taskClass, "creator" to store.users[task.path("creator_id").asLong()],
            "attachments" to Streams.attachmentsJson(call, task.path("attachments")))
    }

    /** A timeline entry as the reader gets it, with what the lists sort and filter it by. */
    private class Item(val type: String, val json: ObjectNode, val date: Instant?, val done: Boolean, val doneAt: Instant?, val groups: List<Long>, val reviewed: Boolean?)

    /** "assignment:12" (or "assignment:12:7", the reader's id last) as its type and id. */
    private fun timelineId(id: String): Pair<String, Long> = id.split(':', '_').let { parts ->
        parts[0] to (parts.getOrNull(1)?.toLongOrNull() ?: throw ApiError.notFound("timeline item $id"))
    }

    /** The reader's mark of the entry [key] as done, if any. */
    private fun mark(call: Call, key: String) =
        call.store.table(MARKS).values.firstOrNull { it.path("user_id").asLong() == call.userId && it.path("item").asText() == key }

    private fun assignmentItem(call: Call, assignment: ObjectNode): Item {
        val store = call.store
        val id = assignment.path("id").asLong()
        val key = "assignment:$id"
        val grader = canGrade(store, assignment, call.userId)
        val submission = latestSubmission(store, assignment, call.userId)
        val grade = grade(store, "assignment", id, call.userId)
        val students = students(store, assignment)
        val submitted = students.filter { latestSubmission(store, assignment, it) != null }
        val due = time(assignment.path("due_at"))
        val viewed = store.table(ENGAGEMENTS).values.any { it.path("target_id").asLong() == id && it.path("user_id").asLong() == call.userId }
        val status = when {
            grader -> null
            grade?.path("request_resubmission")?.asBoolean() == true -> "resubmission_requested"
            grade?.has("score") == true -> "graded"
            submission != null -> if (due != null && time(submission.path("submitted_at"))!!.isAfter(due)) "submitted_late" else "submitted"
            mark(call, key) != null -> "marked_as_completed"
            viewed -> "viewed"
            else -> "not_viewed"
        }
        val mark = mark(call, key)
        val completeAt = submission?.takeIf { grade?.path("request_resubmission")?.asBoolean() != true }?.path("submitted_at")?.asText()
        val json = Json.obj("type" to "assignment", "id" to key, "item" to assignmentJson(call, assignment),
            "submission" to submission?.let { submissionJson(call, it) }, "grade" to grade?.let { gradeJson(call, it, false) },
            "user_can_grade" to grader, "assigned_count" to students.size, "submitted_count" to submitted.size,
            "num_latest_submissions" to submitted.count { grade(store, "assignment", id, it)?.has("score") != true },
            "viewed_count" to students.count { s -> store.table(ENGAGEMENTS).values.any { it.path("target_id").asLong() == id && it.path("user_id").asLong() == s } },
            "assignment_status" to status, "marked_as_done" to (mark != null), "marked_as_done_at" to mark?.path("marked_at")?.asText(),
            "complete_at" to completeAt)
        val doneAt = completeAt?.let(::instant) ?: mark?.let { time(it.path("marked_at")) }
        return Item("assignment", json, due, doneAt != null, doneAt, ids(assignment, "groups"), if (grader) assignment.path("reviewed").asBoolean() else null)
    }

    private fun taskItem(call: Call, task: ObjectNode): Item {
        val key = "task:${task.path("id").asLong()}"
        val mark = mark(call, key)
        val completeAt = task.path("completed_at").asText(null)
        val json = Json.obj("type" to "task", "id" to key, "item" to taskJson(call, task), "marked_as_done" to (mark != null),
            "marked_as_done_at" to mark?.path("marked_at")?.asText(), "complete_at" to completeAt)
        val doneAt = completeAt?.let(::instant) ?: mark?.let { time(it.path("marked_at")) }
        val groups = if (task.path("class_type").asText() == "Group") listOf(task.path("class_id").asLong()) else emptyList()
        return Item("task", json, time(task.path("due_date")), doneAt != null, doneAt, groups, null)
    }

    /** Everything on the reader's timeline: the assignments they see and their own tasks. */
    private fun items(call: Call): List<Item> =
        call.store.table(ASSIGNMENTS).values.filter { canSee(call.store, it, call.userId) }.map { assignmentItem(call, it) } +
            call.store.table(TASKS).values.filter { it.path("creator_id").asLong() == call.userId }.map { taskItem(call, it) }

    /** The reader's events and quizzes (their areas'), by their start or due time, with the reader's done mark and a grader's reviewed flag of a quiz. */
    private fun others(call: Call): List<Item> = (Events.timelineEntries(call) + Quizzes.timelineEntries(call)).map { (record, entry) ->
        val mark = mark(call, entry.path("id").asText())
        entry.put("marked_as_done", mark != null).put("marked_as_done_at", mark?.path("marked_at")?.asText())
        Item(entry.path("type").asText(), entry, time(record.path("starts_at").takeIf { it.isTextual } ?: record.path("due_at")),
            mark != null, mark?.let { time(it.path("marked_at")) }, ids(record, "groups"),
            if (entry.path("type").asText() == "quiz" && entry.path("user_can_grade").asBoolean()) record.path("reviewed").asBoolean() else null)
    }

    /** One entry for the reader; a student's reading of an assignment counts as a view. */
    private fun read(call: Call, id: String): Item {
        val (type, itemId) = timelineId(id)
        return when (type) {
            "assignment" -> visible(call, itemId).let { assignment ->
                if (call.userId in students(call.store, assignment) && call.store.table(ENGAGEMENTS).values.none { it.path("target_id").asLong() == itemId && it.path("user_id").asLong() == call.userId })
                    call.store.insert(ENGAGEMENTS, Json.obj("target_type" to "assignment", "target_id" to itemId, "user_id" to call.userId,
                        "engagement_type" to "view", "created_at" to Json.time()))
                assignmentItem(call, assignment)
            }
            "task" -> taskItem(call, call.store.table(TASKS)[itemId]?.takeIf { it.path("creator_id").asLong() == call.userId } ?: throw ApiError.notFound(id))
            "quiz", "event" -> others(call).firstOrNull { it.json.path("id").asText() == "$type:$itemId" } ?: throw ApiError.notFound(id)
            else -> throw ApiError.notFound(id)
        }
    }

    /**
     * The planner's lists: open entries due from `min_date` to `max_date` (by due date), or with
     * `timeline_type` "complete" the finished ones from `min_finished_start_date` to
     * `max_finished_start_date` (by when they were finished); filtered by group and type.
     */
    private fun todos(call: Call): List<Item> {
        val groups = call.query("filter_group_id")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }
        val types = call.query("types")?.split(',')?.map { it.trim() }
        val complete = call.query("timeline_type") == "complete"
        val from = call.query(if (complete) "min_finished_start_date" else "min_date")?.let(::instant)
        val to = call.query(if (complete) "max_finished_start_date" else "max_date")?.let(::instant)
        val list = (items(call) + others(call)).filter { item ->
            val at = if (complete) item.doneAt else item.date
            item.done == complete && at != null && (types == null || item.type in types) && (groups == null || item.groups.any { it in groups }) &&
                (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))
        }.sortedBy { if (complete) it.doneAt else it.date }
        return if (call.query("order_by") == "descending") list.reversed() else list
    }
}
