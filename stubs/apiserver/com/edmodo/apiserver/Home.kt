package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode

/**
 * Part of the API server's stand-in (README, "Stand-ins"): what the signed-in home shows beside
 * the streams. The drawer's badge counts (SocialSignalsService): the posts to the user's school's
 * and district's communities that others made since the user last read that community's stream
 * (kept in "community_reads", whose ids mark the posts read). The card above the home stream
 * (FeedCardsService) is a sponsored one, an ad, which is not rebuilt: there is none. A new
 * teacher's class setup checklist (OnboardingChecklistsService): its steps are done as the store
 * shows them (a class, an agenda, a student in a class, the verified email, an assignment, a
 * quiz); whether it is folded is kept per user ("onboarding_checklists").
 */
object Home : ApiServer.Area {

    private const val READS = "community_reads"
    private const val CHECKLISTS = "onboarding_checklists"

    /** The checklist's steps, by the ids the app acts on, in the server's words. */
    private val STEPS = listOf(1L to "Create a class", 2L to "Post an agenda", 3L to "Invite students to your class",
        4L to "Verify your email", 5L to "Create an assignment", 6L to "Create a quiz")

    override fun register(server: ApiServer) {
        server.get("/social_signals") { call ->
            val school = Institutions.schoolOf(call.store, call.user!!)
            Json.obj("school_badge_number" to unread(call, "school", school?.path("id")?.asLong()),
                "district_badge_number" to unread(call, "district", school?.path("district")?.path("id")?.asLong()))
        }
        // Reading a school's or district's stream reads its posts so far; the stream itself is Streams'.
        server.get("/stream") { call ->
            listOf("school", "district").forEach { kind ->
                call.queryLong("${kind}_id")?.let { id ->
                    call.store.table(READS).values.removeIf { it.path("user_id").asLong() == call.userId && it.path("community").asText() == "$kind/$id" }
                    call.store.insert(READS, Json.obj("user_id" to call.userId, "community" to "$kind/$id"))
                }
            }
            throw ApiServer.Pass
        }
        server.get("/feed_cards") { null }
        server.get("/onboarding_checklists/{userId}") { call ->
            if (call.pathId("userId") != call.userId) throw ApiError.forbidden()
            val done = STEPS.map { it.first }.filter { done(call.store, call.user!!, it) }
            Json.obj("checklist" to STEPS.map { (id, text) -> Json.obj("id" to id, "str_id" to text, "completed" to (id in done)) },
                "completd" to done, "collapsed" to checklist(call).path("collapsed").asBoolean(), "checklist_completed" to (done.size == STEPS.size))
        }
        server.put("/onboarding_checklists") { call ->
            checklist(call).put("collapsed", call.fieldBool("collapsed") ?: false)
            null
        }
    }

    /** The posts to the [kind] community [id] that reach the user from others, since the user last read its stream. */
    private fun unread(call: Call, kind: String, id: Long?): Int {
        if (id == null || id == 0L) return 0
        val read = call.store.table(READS).values.lastOrNull { it.path("user_id").asLong() == call.userId && it.path("community").asText() == "$kind/$id" }
            ?.path("id")?.asLong() ?: 0
        return call.store.table("messages").values.count { message ->
            message.path("id").asLong() > read && message.path("creator_id").asLong() != call.userId && Streams.canSee(call.store, message, call.userId) &&
                listOf("", "public_", "parent_").any { prefix -> message.path("recipients").path("$prefix${kind}s").any { it.asLong() == id } }
        }
    }

    /** Whether [user] has done the checklist's step [step]. */
    private fun done(store: Store, user: JsonNode, step: Long): Boolean {
        val userId = user.path("id").asLong()
        fun made(table: String) = store.table(table).values.any { it.path("creator_id").asLong() == userId }
        val owned = store.table("groups").values.map { it.path("id").asLong() }.filter { Groups.membership(store, it, userId)?.path("type")?.asText() == "owner" }
        return when (step) {
            1L -> owned.isNotEmpty()
            2L -> made("agendas")
            3L -> owned.any { group -> Groups.memberIds(store, group).any { store.users[it]?.path("user_type")?.asText() == "student" } }
            4L -> user.path("email_verified").asBoolean()
            5L -> made("assignments")
            else -> made("quizzes")
        }
    }

    /** The user's record of their checklist. */
    private fun checklist(call: Call) = call.store.table(CHECKLISTS).values.firstOrNull { it.path("user_id").asLong() == call.userId }
        ?: call.store.insert(CHECKLISTS, Json.obj("user_id" to call.userId, "collapsed" to false))
}
