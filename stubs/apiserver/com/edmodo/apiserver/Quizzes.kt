/*
 * Serves the quiz routes from the in-memory store, and most of them pass through visibleQuiz,
 * which answers not-found unless the caller grades the quiz (its creator or an admin of one of its
 * groups) or takes it (a listed user, or a group member who doesn't grade it). A submission is
 * made "running" by startSubmission, and a PUT with status "finished" from its student hands it in
 * through handIn, which runs tally and sets "graded" or "not_graded". Answers are taken only while
 * it runs, each replacing the earlier answer to its question and scored by score on arrival. Hand
 * grading is refused while the submission runs, and afterwards it reruns tally. Correct answers,
 * points and scores go through a reveal flag, open to graders and, once handed in with the quiz
 * showing results, to the student. A submission's own view opens, even to graders, only after
 * hand-in.
 */
package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.ByteArrayOutputStream
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Part of the API server's stand-in (README, "Stand-ins"): quizzes. A quiz content
 * ("quiz_contents", QuizContentsService) is kept with its questions, each with its kind, points
 * and answers, the correct ones marked; no screen of the app writes one, so a run puts it in
 * the store with [putContent], which also files it in its teacher's library. A teacher assigns
 * it to groups or students as a quiz (QuizzesService); a student starts a submission
 * (QuizSubmissionsService), answers questions one by one (QuizUserAnswersService), each answer
 * scored from the marked answers as it comes, and hands it in: the submission's score, the
 * grade (GradesService, quizzes only) and the results are computed from those answers; a short
 * answer stays ungraded until the teacher grades it by hand. Correct answers, points and statuses show to the quiz's teacher and,
 * once handed in, to the student. A submission prints as a small PDF of its answers, several
 * as a zip of PDFs. The server clock (ThirdPartyAPI.getCurrentTime) is a HEAD of the root.
 * An assignment filed in a library ("assignment" library items) is kept as a template
 * ("assignment_templates", AssignmentTemplatesService) with its title, description and
 * attachments; whoever may see a library item holding it may read it.
 */
object Quizzes : ApiServer.Area {

    private const val CONTENTS = "quiz_contents"
    private const val QUIZZES = "quizzes"
    private const val SUBMISSIONS = "quiz_submissions"
    private const val ANSWERS = "quiz_user_answers"
    private const val TEMPLATES = "assignment_templates"

    override fun register(server: ApiServer) {
        server.route("HEAD", "/", true) { Reply(200, null).header("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(OffsetDateTime.now(ZoneOffset.UTC))) }
        server.get("/quiz_contents/{id}") { call ->
            val content = call.store.find(CONTENTS, call.pathId())
            if (content.path("creator_id").asLong() != call.userId) throw ApiError.notFound("quiz content ${call.pathId()}")
            contentJson(call.store, content, null, true)
        }
        server.get("/assignment_templates/{id}") { call ->
            val template = call.store.find(TEMPLATES, call.pathId())
            if (template.path("creator_id").asLong() != call.userId && call.store.table("library_items").values.none {
                    it.path("type").asText() == "assignment" && it.path("item").path("id") == template.path("id") && Library.canSee(call.store, it, call.userId)
                }) throw ApiError.notFound("assignment template ${call.pathId()}")
            templateJson(call, template)
        }
        server.post("/quizzes") { call -> quizJson(call, createQuiz(call), call.userId) }
        server.get("/quizzes/{id}") { call ->
            val quiz = visibleQuiz(call, call.pathId())
            val submitter = call.queryLong("submitter_id")?.takeIf { isGrader(call.store, quiz, call.userId) } ?: call.userId
            quizJson(call, quiz, submitter)
        }
        server.put("/quizzes/{id}") { call ->
            val quiz = visibleQuiz(call, call.pathId())
            if (!isGrader(call.store, quiz, call.userId)) throw ApiError.forbidden()
            call.fieldBool("reviewed")?.let { quiz.put("reviewed", it) }
            null
        }
        server.get("/quiz_submissions") { call ->
            val quiz = visibleQuiz(call, call.queryLong("quiz_id") ?: 0)
            val users = call.query("user_ids")?.split(',')?.mapNotNull { it.trim().toLongOrNull() }
            val group = call.queryLong("group_id")
            val grader = isGrader(call.store, quiz, call.userId)
            val items = submissions(call.store, quiz.path("id").asLong()).filter {
                val user = it.path("user_id").asLong()
                (grader || user == call.userId) && (users == null || user in users) &&
                    (group == null || user in Groups.memberIds(call.store, group))
            }
            call.page(items.map { submissionJson(call.store, it, grader) }, call.queryInt("per_page", 20))
        }
        server.post("/quiz_submissions") { call -> submissionJson(call.store, startSubmission(call), false) }
        server.put("/quiz_submissions/{id}") { call ->
            val submission = call.store.find(SUBMISSIONS, call.pathId())
            if (submission.path("user_id").asLong() != call.userId) throw ApiError.notFound("quiz submission ${call.pathId()}")
            if (call.field("status") == "finished" && submission.path("status").asText() == "running") handIn(call.store, submission)
            submissionJson(call.store, submission, false)
        }
        server.get("/quiz_submissions/{id}/pdf") { call ->
            val submission = call.store.find(SUBMISSIONS, call.pathId())
            val quiz = visibleQuiz(call, submission.path("quiz_id").asLong())
            if (!isGrader(call.store, quiz, call.userId) && submission.path("user_id").asLong() != call.userId) throw ApiError.forbidden()
            Reply(200, pdf(call.store, submission), "application/pdf")
        }
        server.get("/quiz_submissions/zip") { call ->
            val quizzes = call.query("quiz_ids").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.map { visibleQuiz(call, it) }
            if (quizzes.any { !isGrader(call.store, it, call.userId) }) throw ApiError.forbidden()
            val bytes = ByteArrayOutputStream()
            ZipOutputStream(bytes).use { zip ->
                quizzes.flatMap { submissions(call.store, it.path("id").asLong()) }.filter { it.path("status").asText() != "running" }.forEach {
                    zip.putNextEntry(ZipEntry("${call.store.user(it.path("user_id").asLong()).path("username").asText()}-${it.path("id").asLong()}.pdf"))
                    zip.write(pdf(call.store, it))
                    zip.closeEntry()
                }
            }
            Reply(200, bytes.toByteArray(), "application/zip")
        }
        server.post("/quiz_user_answers") { call -> answer(call) }
        server.put("/grades/quiz_questions/{id}") { call -> grade(call) }
        server.get("/grades") { call ->
            if (call.query("gradeable_type") != "quiz") throw ApiServer.Pass
            val quiz = visibleQuiz(call, call.queryLong("gradeable_id") ?: 0)
            val submitter = call.queryLong("submitter_id")
            val grader = isGrader(call.store, quiz, call.userId)
            call.page(submissions(call.store, quiz.path("id").asLong()).filter {
                it.path("status").asText() != "running" && (submitter == null || it.path("user_id").asLong() == submitter) &&
                    (grader || it.path("user_id").asLong() == call.userId)
            }.map { gradeJson(call.store, it) })
        }
        server.get("/grades/timeline_items/{id}") { call ->
            val id = call.path("id")
            if (!id.startsWith("quiz:")) throw ApiServer.Pass
            val quiz = visibleQuiz(call, id.split(':').getOrNull(1)?.toLongOrNull() ?: 0)
            submissions(call.store, quiz.path("id").asLong()).firstOrNull { it.path("user_id").asLong() == call.userId && it.path("status").asText() != "running" }
                ?.let { gradeJson(call.store, it) } ?: throw ApiError.notFound("grade $id")
        }
    }

    /**
     * Puts a quiz content of [creatorId]'s in the store and in their library: [questions] are
     * maps of "type" (the app's question_type), "text", "points" and "answers", each a map of
     * "text" and "correct" (a matching question's answers are the matches of its "choices"; a
     * fill-in-the-blank's one answer has the blanks' words as "choices").
     */
    fun putContent(store: Store, creatorId: Long, title: String, timeLimit: Long, questions: List<Map<String, Any?>>): ObjectNode {
        val content = store.insert(CONTENTS, Json.obj("title" to title, "description" to null, "time_limit" to timeLimit,
            "creator_id" to creatorId, "created_at" to Json.time(), "questions" to questions.map { question ->
                Json.obj("id" to store.nextId(), "question_type" to question["type"], "text" to question["text"],
                    "points" to (question["points"] ?: 1), "choices" to question["choices"],
                    "answers" to (question["answers"] as List<*>).map { answer ->
                        (answer as Map<*, *>).let { Json.obj("id" to store.nextId().toString(), "text" to it["text"], "is_correct" to (it["correct"] == true), "choices" to it["choices"]) }
                    })
            }))
        store.insert("library_items", Json.obj("parent_id" to 0, "type" to "quiz_content", "owner_id" to creatorId, "owner_type" to "user",
            "creator_id" to creatorId, "permission" to "private", "name" to title, "item" to contentJson(store, content, null, true)))
        return content
    }

    /** Keeps [item] (an assignment as the app writes one) as a template of the caller's; answers it as the app reads it. */
    fun putTemplate(call: Call, item: JsonNode): ObjectNode = templateJson(call, call.store.insert(TEMPLATES, Json.obj(
        "title" to item.path("title").asText(), "description" to item.path("description").asText(null), "creator_id" to call.userId,
        "attachments" to Streams.attachments(call, item.path("attachments")), "created_at" to Json.time())))

    private fun templateJson(call: Call, template: ObjectNode): ObjectNode = Json.obj("id" to template.path("id").asLong(),
        "title" to template.path("title").asText(), "description" to template.path("description").asText(null),
        "created_at" to template.path("created_at").asText(), "creator" to call.store.users[template.path("creator_id").asLong()],
        "attachments" to Streams.attachmentsJson(call, template.path("attachments")))

    private fun instant(text: String?) = text?.let { OffsetDateTime.parse(it, TIME).toInstant() }

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]")

    private fun ids(quiz: JsonNode, kind: String) = quiz.path("recipients").path(kind).map { it.asLong() }

    /** The quiz's teacher and the admins of its groups grade it. */
    private fun isGrader(store: Store, quiz: JsonNode, userId: Long) = quiz.path("creator_id").asLong() == userId ||
        ids(quiz, "groups").any { Groups.isAdmin(store, it, userId) }

    /** The students it was sent to: its users and the members of its groups who don't grade it. */
    private fun isTaker(store: Store, quiz: JsonNode, userId: Long) = !isGrader(store, quiz, userId) &&
        (userId in ids(quiz, "users") || ids(quiz, "groups").any { userId in Groups.memberIds(store, it) })

    private fun visibleQuiz(call: Call, id: Long): ObjectNode = call.store.table(QUIZZES)[id]
        ?.takeIf { isGrader(call.store, it, call.userId) || isTaker(call.store, it, call.userId) } ?: throw ApiError.notFound("quiz $id")

    /** The quizzes the reader sees, each with its timeline entry (Coursework's timeline lists them among its own). */
    fun timelineEntries(call: Call) = call.store.table(QUIZZES).values.filter { isGrader(call.store, it, call.userId) || isTaker(call.store, it, call.userId) }
        .map { it to Json.obj("type" to "quiz", "id" to "quiz:${it.path("id").asLong()}", "item" to quizJson(call, it, call.userId), "user_can_grade" to isGrader(call.store, it, call.userId)) }

    private fun submissions(store: Store, quizId: Long) = store.table(SUBMISSIONS).values.filter { it.path("quiz_id").asLong() == quizId }

    /** A quiz of the teacher's own content, for groups they administer and users that exist, due at a time. */
    private fun createQuiz(call: Call): ObjectNode {
        val store = call.store
        val content = store.table(CONTENTS)[call.fieldLong("quiz_content_id") ?: 0]?.takeIf { it.path("creator_id").asLong() == call.userId }
            ?: throw ApiError.invalid("quiz_content_id", "is invalid")
        val due = call.required("due_at").also { runCatching { instant(it) }.getOrElse { _ -> throw ApiError.invalid("due_at", "is invalid") } }
        val recipients = Coursework.assignedRecipients(call, "assign")
        if (recipients.size() == 0) throw ApiError.invalid("recipients", "can't be blank")
        val timeLimit = call.fieldLong("time_limit") ?: 0
        if (timeLimit <= 0) throw ApiError.invalid("time_limit", "must be greater than 0")
        return store.insert(QUIZZES, Json.obj("quiz_content_id" to content.path("id").asLong(), "due_at" to due, "scheduled_at" to call.field("scheduled_at"),
            "time_limit" to timeLimit, "recipients" to recipients, "creator_id" to call.userId, "created_at" to Json.time(),
            "lock_after_due" to (call.fieldBool("lock_after_due") ?: false), "save_to_gradebook" to (call.fieldBool("save_to_gradebook") ?: true),
            "random_order" to (call.fieldBool("random_order") ?: false), "show_results" to (call.fieldBool("show_results") ?: true),
            "show_score" to (call.fieldBool("show_score") ?: true)))
    }

    /** The quiz as [readerId] (the signed-in user, or the student a grader asks about) sees it. */
    private fun quizJson(call: Call, quiz: ObjectNode, readerId: Long): ObjectNode {
        val store = call.store
        val grader = isGrader(store, quiz, call.userId)
        val submission = submissions(store, quiz.path("id").asLong()).firstOrNull { it.path("user_id").asLong() == readerId }
        val due = instant(quiz.path("due_at").asText())
        val lock = quiz.path("lock_after_due").asBoolean()
        val reveal = grader || (submission != null && submission.path("status").asText() != "running" && quiz.path("show_results").asBoolean())
        val content = contentJson(store, store.find(CONTENTS, quiz.path("quiz_content_id").asLong()), submission, reveal)
            .put("time_limit", quiz.path("time_limit").asLong()).put("random_order", quiz.path("random_order").asBoolean())
        return Json.obj("id" to quiz.path("id").asLong(), "due_at" to quiz.path("due_at").asText(), "time_limit" to quiz.path("time_limit").asLong(),
            "random_order" to quiz.path("random_order").asBoolean(), "auto_grade" to true,
            "save_to_gradebook" to quiz.path("save_to_gradebook").asBoolean(), "show_results" to quiz.path("show_results").asBoolean(),
            "show_score" to quiz.path("show_score").asBoolean(), "locked" to (lock && due != null && due.isBefore(Date().toInstant())),
            "lock_after_due" to lock, "post_at" to quiz.path("scheduled_at").asText(null), "start_at" to quiz.path("scheduled_at").asText(null),
            "stop_taking_at" to if (lock) quiz.path("due_at").asText() else null,
            "turned_in_count" to submissions(store, quiz.path("id").asLong()).count { it.path("status").asText() != "running" },
            "status" to (submission?.path("status")?.asText() ?: "assigned"),
            "start_status" to when (submission?.path("status")?.asText()) { null -> "not_start"; "running" -> "in_progress"; else -> "end" },
            "quiz_content" to content, "creator" to store.users[quiz.path("creator_id").asLong()],
            "recipients" to Streams.recipientsJson(store, quiz.path("recipients")), "created_at" to quiz.path("created_at").asText(),
            "users_groups" to Groups.groupIdsOf(store, call.userId), "user_can_grade" to grader)
    }

    /** A content with its questions; the correct answers and points only when [reveal], and [submission]'s answers. */
    private fun contentJson(store: Store, content: ObjectNode, submission: JsonNode?, reveal: Boolean): ObjectNode {
        val questions = content.path("questions").map { question ->
            val points = question.path("points").asInt()
            val json = Json.obj("id" to question.path("id").asLong(), "question_type" to question.path("question_type").asText(),
                "text" to question.path("text").asText(), "choices" to question.path("choices").takeUnless { it.isMissingNode || it.isNull },
                "answers" to question.path("answers").map {
                    Json.obj("id" to it.path("id").asText(), "text" to it.path("text").asText(null), "points" to points,
                        "is_correct" to (reveal && it.path("is_correct").asBoolean()),
                        "choices" to if (reveal || question.path("question_type").asText() == "fill_in_blank") it.path("choices").takeUnless { c -> c.isMissingNode || c.isNull }?.map { c -> if (reveal) c.asText() else "" } else null)
                })
            submission?.let { userAnswer(store, it, question.path("id").asLong(), reveal) }?.let { json.set<JsonNode>("user_answer", it) }
            json
        }
        return Json.obj("id" to content.path("id").asLong(), "title" to content.path("title").asText(), "description" to content.path("description").asText(null),
            "created_at" to content.path("created_at").asText(), "time_limit" to content.path("time_limit").asLong(),
            "num_questions" to questions.size, "total_points" to content.path("questions").sumOf { it.path("points").asInt() },
            "random_order" to false, "valid" to true, "questions" to questions, "creator" to store.users[content.path("creator_id").asLong()])
    }

    /** The student's answer to a question of the submission, as the app reads it (a chosen answer goes by its id). */
    private fun userAnswer(store: Store, submission: JsonNode, questionId: Long, reveal: Boolean): ObjectNode? {
        val answer = store.table(ANSWERS).values.lastOrNull { it.path("submission_id").asLong() == submission.path("id").asLong() && it.path("question_id").asLong() == questionId }
            ?: return null
        return Json.obj("id" to answer.path("answer_id").asText(null), "text" to answer.path("text").asText(null),
            "choices" to answer.path("choices").takeUnless { it.isMissingNode || it.isNull }, "is_correct" to (reveal && answer.path("status").asText() == "correct"),
            "points" to if (reveal) answer.path("points").asDouble() else 0.0, "points_total" to answer.path("points_total").asInt(),
            "status" to if (reveal) answer.path("status").asText() else "ungraded", "quiz_question_id" to questionId, "quiz_user_answers_id" to answer.path("id").asLong())
    }

    /** A student of the quiz starts it, once, when it is open. */
    private fun startSubmission(call: Call): ObjectNode {
        val quiz = visibleQuiz(call, call.fieldLong("quiz_id") ?: 0)
        if (!isTaker(call.store, quiz, call.userId)) throw ApiError.forbidden("Only a student of the quiz can take it")
        val now = Date().toInstant()
        if (instant(quiz.path("scheduled_at").asText(null))?.isAfter(now) == true) throw ApiError.invalid("quiz", "The quiz does not start yet")
        if (quiz.path("lock_after_due").asBoolean() && instant(quiz.path("due_at").asText())!!.isBefore(now)) throw ApiError.invalid("quiz", "The quiz is past due")
        submissions(call.store, quiz.path("id").asLong()).firstOrNull { it.path("user_id").asLong() == call.userId }?.let { return it }
        return call.store.insert(SUBMISSIONS, Json.obj("quiz_id" to quiz.path("id").asLong(), "user_id" to call.userId, "status" to "running", "started_at" to Json.time()))
    }

    /** Records an answer to a question of the student's running submission, scored from the question's correct answers. */
    private fun answer(call: Call): ObjectNode {
        val store = call.store
        val quiz = visibleQuiz(call, call.fieldLong("quiz_id") ?: 0)
        val submission = submissions(store, quiz.path("id").asLong()).firstOrNull { it.path("user_id").asLong() == call.userId && it.path("status").asText() == "running" }
            ?: throw ApiError.forbidden("The quiz is not being taken")
        val question = store.find(CONTENTS, quiz.path("quiz_content_id").asLong()).path("questions")
            .firstOrNull { it.path("id").asLong() == call.fieldLong("quiz_question_id") } ?: throw ApiError.invalid("quiz_question_id", "is invalid")
        val answerId = call.field("answer_id")
        val text = call.field("text")
        val choices = call.node("choices")?.map { it.asText() }
        val (status, share) = score(question, answerId, choices)
        val points = question.path("points").asInt()
        store.table(ANSWERS).values.removeIf { it.path("submission_id").asLong() == submission.path("id").asLong() && it.path("question_id").asLong() == question.path("id").asLong() }
        val answer = store.insert(ANSWERS, Json.obj("submission_id" to submission.path("id").asLong(), "question_id" to question.path("id").asLong(),
            "answer_id" to answerId, "text" to text, "choices" to choices, "status" to status, "points" to points * share, "points_total" to points))
        return Json.obj("id" to answer.path("id").asLong(), "quiz_id" to quiz.path("id").asLong(), "status" to "ungraded",
            "answer" to userAnswer(store, submission, question.path("id").asLong(), false), "creator" to call.user)
    }

    /** The status of an answer and the share of the question's points it earns. */
    private fun score(question: JsonNode, answerId: String?, choices: List<String>?): Pair<String, Double> {
        val answers = question.path("answers").toList()
        fun same(a: String?, b: String?) = a?.trim().equals(b?.trim(), ignoreCase = true)
        fun parts(right: Int, total: Int) = when {
            total > 0 && right == total -> "correct" to 1.0
            right > 0 -> "partially_correct" to right.toDouble() / total
            else -> "incorrect" to 0.0
        }
        return when (question.path("question_type").asText()) {
            "multi_choice", "true_false" -> if (answers.any { it.path("id").asText() == answerId && it.path("is_correct").asBoolean() }) "correct" to 1.0 else "incorrect" to 0.0
            "multiple_answer" -> if (choices != null && answers.map { it.path("is_correct").asBoolean().toString() } == choices.map { it.lowercase(Locale.US) }) "correct" to 1.0 else "incorrect" to 0.0
            "fill_in_blank" -> answers.firstOrNull()?.path("choices")?.map { it.asText() }.orEmpty().let { words ->
                parts(words.indices.count { same(words[it], choices?.getOrNull(it)) }, words.size)
            }
            "matching" -> parts(answers.indices.count { same(answers[it].path("text").asText(), choices?.getOrNull(it)) }, answers.size)
            else -> "ungraded" to 0.0
        }
    }

    /**
     * The quiz's teacher grades a handed-in answer (the path's id is the answer's) by hand, with
     * points up to the question's: the submission's score and state follow.
     */
    private fun grade(call: Call): ObjectNode {
        val store = call.store
        val answer = store.find(ANSWERS, call.pathId())
        val submission = store.find(SUBMISSIONS, answer.path("submission_id").asLong())
        val quiz = visibleQuiz(call, submission.path("quiz_id").asLong())
        if (!isGrader(store, quiz, call.userId) || submission.path("status").asText() == "running") throw ApiError.forbidden()
        val total = answer.path("points_total").asDouble()
        val points = call.field("points")?.toDoubleOrNull()?.takeIf { it in 0.0..total } ?: throw ApiError.invalid("points", "is invalid")
        answer.put("points", points).put("status", when (points) { total -> "correct"; 0.0 -> "incorrect"; else -> "partially_correct" })
        tally(store, submission)
        return Json.obj("id" to answer.path("id").asLong(), "quiz_id" to quiz.path("id").asLong(), "status" to answer.path("status").asText(),
            "answer" to userAnswer(store, submission, answer.path("question_id").asLong(), true), "creator" to store.users[submission.path("user_id").asLong()])
    }

    /** Hands the submission in, scored from its answers. */
    private fun handIn(store: Store, submission: ObjectNode) {
        submission.put("finished_at", Json.time()).put("submitted_at", Json.time())
        tally(store, submission)
    }

    /** The submission's score and counts from its answers; graded unless an answer awaits the teacher. */
    private fun tally(store: Store, submission: ObjectNode) {
        val quiz = store.find(QUIZZES, submission.path("quiz_id").asLong())
        val questions = store.find(CONTENTS, quiz.path("quiz_content_id").asLong()).path("questions").toList()
        val answers = store.table(ANSWERS).values.filter { it.path("submission_id").asLong() == submission.path("id").asLong() }
        submission.put("status", if (answers.any { it.path("status").asText() == "ungraded" }) "not_graded" else "graded")
            .put("score", answers.sumOf { it.path("points").asDouble() }).put("total_points", questions.sumOf { it.path("points").asInt() })
            .put("num_correct_answers", answers.count { it.path("status").asText() == "correct" })
            .put("num_graded_questions", answers.count { it.path("status").asText() != "ungraded" })
    }

    private fun submissionJson(store: Store, submission: ObjectNode, grader: Boolean): ObjectNode {
        val done = submission.path("status").asText() != "running"
        val quiz = store.find(QUIZZES, submission.path("quiz_id").asLong())
        val questions = store.find(CONTENTS, quiz.path("quiz_content_id").asLong()).path("questions")
        val reveal = done && (grader || quiz.path("show_results").asBoolean())
        return Json.obj("id" to submission.path("id").asLong(), "quiz_id" to quiz.path("id").asLong(), "status" to submission.path("status").asText(),
            "score" to if (reveal) submission.path("score").asDouble().toInt() else 0, "total_points" to questions.sumOf { it.path("points").asInt() },
            "num_graded_questions" to submission.path("num_graded_questions").asInt(), "num_correct_answers" to if (reveal) submission.path("num_correct_answers").asInt() else 0,
            "submitted_at" to submission.path("submitted_at").asText(null), "started_at" to submission.path("started_at").asText(),
            "finished_at" to submission.path("finished_at").asText(null), "creator" to store.users[submission.path("user_id").asLong()],
            "user_answers" to if (reveal) questions.mapNotNull { userAnswer(store, submission, it.path("id").asLong(), true) } else null)
    }

    private fun gradeJson(store: Store, submission: ObjectNode): ObjectNode = Json.obj(
        "grade_score" to submission.path("score").asDouble().let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() },
        "grade_total" to submission.path("total_points").asInt().toString(), "graded_at" to submission.path("finished_at").asText(null),
        "submitter" to store.users[submission.path("user_id").asLong()])

    /** A one-page PDF of the submission: the quiz, the student, the score and each question with the answer given. */
    private fun pdf(store: Store, submission: ObjectNode): ByteArray {
        val quiz = store.find(QUIZZES, submission.path("quiz_id").asLong())
        val content = store.find(CONTENTS, quiz.path("quiz_content_id").asLong())
        val user = store.user(submission.path("user_id").asLong())
        val lines = mutableListOf(content.path("title").asText(), "${user.path("first_name").asText()} ${user.path("last_name").asText()}",
            "Score: ${submission.path("score").asDouble()} / ${submission.path("total_points").asInt()}")
        content.path("questions").forEachIndexed { i, question ->
            val answer = store.table(ANSWERS).values.lastOrNull { it.path("submission_id").asLong() == submission.path("id").asLong() && it.path("question_id").asLong() == question.path("id").asLong() }
            val given = answer?.let { a -> question.path("answers").firstOrNull { it.path("id").asText() == a.path("answer_id").asText() }?.path("text")?.asText()
                ?: a.path("text").asText(null) ?: a.path("choices").joinToString { it.asText() } }
            lines += "${i + 1}. ${question.path("text").asText()}: ${given ?: "-"} (${answer?.path("status")?.asText() ?: "unanswered"})"
        }
        val text = lines.mapIndexed { i, line -> "BT /F1 11 Tf 50 ${780 - i * 16} Td (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET" }.joinToString("\n")
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format(Locale.US, "%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
