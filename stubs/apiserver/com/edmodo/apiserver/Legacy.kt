package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): what only the older generation's
 * screens call. A parent asks a teacher for the class schedule from the teacher's profile
 * ("profile_update_requests": the profile's user, the requester and the section, one request
 * each, pending); whether a reader may view a profile ([mayViewProfile]); a parent's review of
 * a linked child's handed-in quiz (Quizzes' content, answers and grade, in the older screens'
 * shape; the calls of anyone else pass on to Quizzes and Coursework, which come after); the
 * older screens' usage events ("action_trackings"), kept as they come.
 */
object Legacy : ApiServer.Area {

    private const val UPDATE_REQUESTS = "profile_update_requests"

    override fun register(server: ApiServer) {
        server.get("/profile_update_requests") { call ->
            call.store.table(UPDATE_REQUESTS).values.filter {
                it.path("profile_id").asLong() == call.queryLong("profile_id") && it.path("requester_id").asLong() == call.userId &&
                    (call.query("section") == null || it.path("section").asText() == call.query("section"))
            }
        }
        server.post("/profile_update_requests") { call ->
            val profileId = call.fieldLong("profile_id") ?: throw ApiError.invalid("profile_id", "can't be blank")
            val section = call.required("section")
            if (call.fieldLong("requester_id") != call.userId || !mayViewProfile(call.store, call.userId, call.store.user(profileId))) throw ApiError.forbidden()
            call.store.table(UPDATE_REQUESTS).values.firstOrNull { it.path("profile_id").asLong() == profileId && it.path("requester_id").asLong() == call.userId &&
                it.path("section").asText() == section } ?: call.store.insert(UPDATE_REQUESTS, Json.obj("profile_id" to profileId,
                "requester_id" to call.userId, "section" to section, "status" to "pending", "created_at" to Json.time()))
        }
        // A parent reviews a linked child's handed-in quiz (the older quiz preview); others' calls pass on to Quizzes.
        server.get("/quiz_contents/{id}") { call ->
            val quiz = call.store.table("quizzes").values.firstOrNull { quiz ->
                quiz.path("quiz_content_id").asLong() == call.pathId() && childSubmission(call, quiz.path("id").asLong()) != null
            } ?: throw ApiServer.Pass
            val content = call.store.find("quiz_contents", call.pathId())
            val questions = content.path("questions").map { questionJson(it, quiz) }
            Json.obj("id" to content.path("id"), "url" to "${call.server.url}/quiz_contents/${call.pathId()}", "title" to content.path("title"),
                "time_limit" to content.path("time_limit"), "num_questions" to questions.size,
                "total_points" to content.path("questions").sumOf { it.path("points").asInt() }, "questions" to questions)
        }
        server.get("/quiz_user_answers") { call ->
            val submission = childSubmission(call, call.queryLong("quiz_id") ?: 0, call.queryLong("creator_id")) ?: throw ApiServer.Pass
            val quiz = call.store.find("quizzes", submission.path("quiz_id").asLong())
            val questions = call.store.find("quiz_contents", quiz.path("quiz_content_id").asLong()).path("questions")
            call.store.table("quiz_user_answers").values.filter { it.path("submission_id") == submission.path("id") &&
                (call.queryLong("quiz_question_id") == null || it.path("question_id").asLong() == call.queryLong("quiz_question_id"))
            }.map { answer ->
                val shown = quiz.path("show_results").asBoolean()
                Json.obj("id" to answer.path("id"), "quiz_id" to quiz.path("id"), "status" to if (shown) answer.path("status").asText() else "ungraded",
                    "question" to questionJson(questions.first { it.path("id") == answer.path("question_id") }, quiz),
                    "answer" to Json.obj("id" to answer.path("answer_id"), "text" to answer.path("text"), "choices" to answer.path("choices"),
                        "is_correct" to (shown && answer.path("status").asText() == "correct"), "points" to if (shown) answer.path("points").asDouble() else 0.0,
                        "points_total" to answer.path("points_total")),
                    "creator" to call.store.users[submission.path("user_id").asLong()])
            }
        }
        server.get("/grades") { call ->
            val quizId = call.queryLong("quiz_id") ?: throw ApiServer.Pass
            val submission = childSubmission(call, quizId, call.queryLong("submitter_id")) ?: throw ApiServer.Pass
            listOf(Json.obj("grade_score" to submission.path("score").asDouble().let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() },
                "grade_total" to submission.path("total_points").asInt().toString(), "graded_at" to submission.path("finished_at"),
                "submitter" to call.store.users[submission.path("user_id").asLong()]))
        }
        server.post("/action_trackings") { call ->
            call.store.insert("action_trackings", call.body.deepCopy().put("user_id", call.userId))
            null
        }
    }

    /** The handed-in submission of [quizId] by [studentId] (any when null) of a child the reader is a parent of. */
    private fun childSubmission(call: Call, quizId: Long, studentId: Long? = null): ObjectNode? = call.store.table("quiz_submissions").values.firstOrNull {
        val student = it.path("user_id").asLong()
        it.path("quiz_id").asLong() == quizId && it.path("status").asText() != "running" && (studentId == null || student == studentId) &&
            Parents.isParentOf(call.store, call.userId, student)
    }

    /** A question as the older quiz screens read it; its correct answers show when the quiz shows its results. */
    private fun questionJson(question: JsonNode, quiz: JsonNode) = Json.obj("id" to question.path("id"), "question_type" to question.path("question_type"),
        "text" to question.path("text"), "choices" to question.get("choices"), "answers" to question.path("answers").map {
            Json.obj("id" to it.path("id"), "text" to it.path("text"), "is_correct" to (quiz.path("show_results").asBoolean() && it.path("is_correct").asBoolean()),
                "points" to question.path("points"), "points_total" to question.path("points"))
        })

    /** One's own profile, one of someone in a group with the reader, or, for a parent, with the reader's child. */
    fun mayViewProfile(store: Store, readerId: Long, user: ObjectNode): Boolean {
        val groups = Groups.groupIdsOf(store, user.path("id").asLong())
        return user.path("id").asLong() == readerId || Groups.groupIdsOf(store, readerId).any { it in groups } ||
            store.users.keys.any { Parents.isParentOf(store, readerId, it) && Groups.groupIdsOf(store, it).any { g -> g in groups } }
    }
}
