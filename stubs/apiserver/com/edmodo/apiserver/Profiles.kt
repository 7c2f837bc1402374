package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.Locale
import kotlin.random.Random

/**
 * Part of the API server's stand-in (README, "Stand-ins"): profiles and the account's details.
 * Profiles and the school a user asks to join (ProfilesService), the user's school state and
 * classmates (UsersService), awarded badges (AwardedBadgesService), connections between teachers
 * (ConnectionsService; the phone numbers are Onboarding's), a change of the primary e-mail by a mailed code (EmailsService), the user's place
 * (UserLocationsService) and the places to choose from (RegionalLocationsService).
 *
 * No text or mail is sent: a code is kept in the store beside what it verifies ("code"). A school
 * of an institution account (`is_enterprise`) takes a request ("school_requests", pending until
 * its institution answers); any other school is joined at once (the user's `school_id`, with
 * `join_school_request_status` "verified", as Institutions reads it). Badges and connections are
 * made by no screen of the app: they are records of the store ("awarded_badges": awardee_id,
 * type, title, ...; "connections": user1_id, user2_id, status), and so are the choices of a
 * student's profile (MetadataService): "learning_styles" (type, description), "career_categories"
 * (title) and "careers" (category_id, title, description); a student's choice is kept in the user
 * as the metadata names it ("learning_style", "career"). The places are the countries the JDK
 * knows, as "Name, CC".
 */
object Profiles : ApiServer.Area {

    private const val REQUESTS = "school_requests"
    private const val EMAIL_CODES = "email_verification_codes"

    override fun register(server: ApiServer) {
        server.get("/profiles/{userId}") { call ->
            val user = call.store.user(call.pathId("userId"))
            profile(call.store, user).put("viewing_allowed", Legacy.mayViewProfile(call.store, call.userId, user))
        }
        server.put("/profiles/{userId}/school") { call ->
            if (call.pathId("userId") != call.userId) throw ApiError.forbidden()
            val user = call.user!!
            call.store.table(REQUESTS).values.removeIf { it.path("user_id").asLong() == call.userId }
            call.fieldLong("school_id")?.let { id ->
                val school = call.store.find("schools", id)
                if (school.path("is_enterprise").asBoolean()) {
                    call.store.insert(REQUESTS, Json.obj("user_id" to call.userId, "school_id" to id, "status" to "pending"))
                } else {
                    user.put("school_id", id).put("school_name", school.path("name").asText()).put("join_school_request_status", "verified")
                }
            }
            profile(call.store, user)
        }
        server.get("/users/{id}/school_state") { call ->
            val user = call.store.user(call.pathId())
            val belongs = Institutions.schoolOf(call.store, user)
            val pending = call.store.table(REQUESTS).values.firstOrNull { it.path("user_id").asLong() == user.path("id").asLong() }
                ?.let { call.store.find("schools", it.path("school_id").asLong()) }
            Json.obj("belongs_to" to belongs?.let { userSchool(it) }, "pending" to pending?.let { userSchool(it) },
                "next_action" to when {
                    pending != null -> "cancel_join_school_request"
                    belongs != null -> "switch_school"
                    else -> "join_school"
                })
        }
        server.get("/users/{id}/classmates") { call ->
            val id = call.pathId()
            val groups = Groups.groupIdsOf(call.store, id)
            call.page(call.store.users.values.filter { user ->
                user.path("id").asLong() != id && user.path("user_type").asText() == "student" &&
                    groups.any { user.path("id").asLong() in Groups.memberIds(call.store, it) }
            })
        }

        server.get("/metadata/profiles") { call ->
            val store = call.store
            Json.obj("learning_styles" to store.table("learning_styles").values.map { learningStyle(it) },
                "career_categories" to store.table("career_categories").values,
                "careers" to store.table("careers").values.groupBy { it.path("category_id").asText() })
        }
        server.get("/awarded_badges") { call ->
            val awardee = call.queryLong("awardee_id")
            val type = call.query("type") ?: "user"
            call.page(call.store.table("awarded_badges").values.filter {
                it.path("awardee_id").asLong() == awardee && it.path("type").asText("user") == type
            })
        }
        server.get("/connections") { call ->
            val id = call.queryLong("user_id") ?: call.userId
            call.page(call.store.table("connections").values.filter {
                (it.path("user1_id").asLong() == id || it.path("user2_id").asLong() == id) &&
                    (it.path("status").asText() == "active" || it.path("status").asText() == "pending" && id == call.userId)
            }.map { connectionJson(call.store, it) })
        }
        server.put("/connections/{id}") { call ->
            val connection = call.store.find("connections", call.pathId())
            // Only the teacher who was asked answers the request.
            if (connection.path("user2_id").asLong() != call.userId) throw ApiError.forbidden()
            connection.put("status", call.required("status"))
            connectionJson(call.store, connection)
        }

        server.post("/emails/verification_codes") { call ->
            val email = call.required("email")
            Accounts.checkEmail(call, email, call.user)
            call.store.table(EMAIL_CODES).values.removeIf { it.path("user_id").asLong() == call.userId }
            call.store.insert(EMAIL_CODES, Json.obj("user_id" to call.userId, "email" to email, "code" to newCode()))
            null
        }
        server.put("/emails/verification_codes") { call ->
            val sent = call.store.table(EMAIL_CODES).values.firstOrNull {
                it.path("user_id").asLong() == call.userId && it.path("email").asText().equals(call.field("email"), ignoreCase = true)
            } ?: throw ApiError(422, "Expired code")
            if (sent.path("code").asText() != call.field("code")) throw ApiError(422, "Invalid code")
            call.store.table(EMAIL_CODES).remove(sent.path("id").asLong())
            call.user!!.put("email", sent.path("email").asText()).put("email_verified", true)
        }

        server.put("/user_locations") { call ->
            call.user!!.put("location", listOfNotNull(call.required("region"), call.field("country_id")).joinToString(", "))
            null
        }
        server.get("/regional_locations") { call ->
            val keyword = call.query("keyword").orEmpty().trim().lowercase(Locale.US)
            Json.obj("results" to Locale.getISOCountries().map { Locale("", it).getDisplayCountry(Locale.US) + ", " + it }
                .filter { keyword.isNotEmpty() && keyword in it.lowercase(Locale.US) })
        }
    }

    /** A learning style as the metadata and a student's user name it: its id also as "learning_style_id". */
    fun learningStyle(style: ObjectNode): ObjectNode = style.deepCopy().put("learning_style_id", style.path("id").asLong())

    /** A user's profile: the user with the school they belong to. */
    private fun profile(store: Store, user: ObjectNode): ObjectNode =
        user.deepCopy().also { it.set<JsonNode>("school", Institutions.schoolOf(store, user)) }

    /** A school as the user's school state names it, with its institution account when it has one. */
    private fun userSchool(school: ObjectNode) = Json.obj(
        "id" to school.path("id").asLong(), "name" to school.path("name").asText(null), "city" to school.path("city").asText(null),
        "state" to school.path("state").asText(null), "district" to school.get("district"),
        "enterprise_account" to (school.get("enterprise_account") ?: if (school.path("is_enterprise").asBoolean())
            Json.obj("id" to school.path("id").asLong(), "name" to school.path("name").asText()) else null)
    )

    private fun connectionJson(store: Store, connection: ObjectNode) = Json.obj(
        "id" to connection.path("id").asText(), "status" to connection.path("status").asText(),
        "user1" to store.users[connection.path("user1_id").asLong()], "user2" to store.users[connection.path("user2_id").asLong()]
    )

    /** A code of six digits, as a text or a mail would carry it. */
    private fun newCode() = (100000 + Random.nextInt(900000)).toString()
}
