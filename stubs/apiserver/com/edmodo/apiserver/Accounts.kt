package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Part of the API server's stand-in (README, "Stand-ins"): accounts. Sign-up (RegistrationsService),
 * sign-in with the OAuth code and token grants (OauthService), the current user and other users
 * (UsersService), the environment lookup before sign-in (OnboardingsService), A/B test groups
 * (AbTestsService) and the ad settings (AdsService).
 *
 * A user is shown onboarding (`display_onboarding`) in the session that made the account; a
 * later sign-in with the password goes straight home.
 */
object Accounts : ApiServer.Area {

    /** The app's user type codes (Session) and the role names the server writes. */
    val ROLES = mapOf(1 to "teacher", 2 to "student", 3 to "parent")

    /** Seconds an access token lives. */
    private const val TOKEN_LIFETIME = 7200

    override fun register(server: ApiServer) {
        server.post("/registrations", guest = true) { call ->
            val user = createUser(call)
            Json.obj("authorization_code" to call.store.issueCode(user.path("id").asLong()))
        }
        server.post("/oauth/authorize", guest = true) { call ->
            val login = call.field("username")?.trim()?.lowercase(Locale.US)
            val user = call.store.users.values.firstOrNull {
                login != null && (it.path("username").asText().lowercase(Locale.US) == login ||
                    it.path("email").asText().lowercase(Locale.US) == login)
            }
            if (user == null || call.store.passwords[user.path("id").asLong()] != call.field("password")) {
                throw ApiError(401, "Invalid username or password")
            }
            user.put("display_onboarding", false)
            Json.obj("authorization_code" to call.store.issueCode(user.path("id").asLong()))
        }
        server.post("/oauth/token", guest = true) { call ->
            val tokens = when (call.field("grant_type")) {
                "authorization_code" -> call.store.redeemCode(call.field("code"))
                "refresh_token" -> call.store.renew(call.field("refresh_token"))
                else -> null
            } ?: throw ApiError(401, "invalid_grant")
            Json.obj("access_token" to tokens.first, "refresh_token" to tokens.second, "expires_in" to TOKEN_LIFETIME)
        }
        server.get("/users/me") { it.user }
        server.get("/users/{id}") { it.store.user(it.pathId()) }
        server.put("/users/{id}") { call ->
            if (call.pathId() != call.userId) throw ApiError.forbidden()
            val user = call.user!!
            listOf("email", "parent_email", "first_name", "last_name", "time_zone", "vanity").forEach { name ->
                call.field(name)?.let { user.put(name, it) }
            }
            call.field("email")?.let { email ->
                checkEmail(call, email, user)
                user.put("email_verified", false)
            }
            call.field("parent_email")?.let { user.put("parent_email_verified", false) }
            call.field("title")?.let { user.put("user_title", it) }
            call.field("large_avatar_url")?.let { user.set<ObjectNode>("avatars", Json.obj("small" to it, "large" to it)) }
            call.fieldLong("learning_style")?.let { user.put("learning_style", it) }
            call.fieldLong("career_goal_id")?.let { user.put("career_goal_id", it) }
            user
        }
        server.get("/onboardings/app_routing", guest = true) { call ->
            // Every account lives on this one server: its environment is the app's only one.
            Json.obj("official_domain" to call.request.requestUrl?.host)
        }
        server.get("/ab_tests") { call ->
            Json.array(call.query("names").orEmpty().split(',').filter { it.isNotBlank() }.map { abTest(call, it) })
        }
        server.get("/ab_tests/{key}") { call -> abTest(call, call.path("key")) }
        // Nobody is eligible for ads here: no regions.
        server.get("/ads") { Json.obj("regions" to Json.obj(), "key_values" to Json.obj(), "ad_services" to Json.obj()) }
    }

    /**
     * A new account from the sign-up form: the role by its type code, a unique username and
     * email, a password of six characters or more.
     */
    private fun createUser(call: Call): ObjectNode {
        val role = ROLES[call.field("user_type")?.toIntOrNull()] ?: throw ApiError.invalid("user_type", "is not included in the list")
        val username = call.field("username")
        val email = call.field("email")
        if (username == null && email == null) throw ApiError.invalid("username", "can't be blank")
        username?.let {
            if (!it.matches(Regex("[A-Za-z0-9_.-]+"))) throw ApiError.invalid("username", "is invalid")
            if (call.store.users.values.any { u -> u.path("username").asText().equals(it, ignoreCase = true) }) {
                throw ApiError.invalid("username", "has already been taken")
            }
        }
        email?.let { checkEmail(call, it, null) }
        val password = call.field("password")
        if (password == null || password.length < 6) throw ApiError.invalid("password", "is too short (minimum is 6 characters)")
        val user = call.store.insert("users", Json.obj(
            "username" to (username ?: email),
            "user_type" to role,
            "first_name" to call.field("first_name"),
            "last_name" to call.field("last_name"),
            "email" to email,
            "email_verified" to false,
            "parent_email" to call.field("parent_email"),
            "parent_email_verified" to false,
            "country_id" to call.field("country.abbreviation"),
            "user_country" to call.field("country.abbreviation"),
            "date_of_birth" to call.node("date_of_birth")?.let { dateOf(it.asText()) },
            "avatars" to Json.obj("small" to null, "large" to null),
            "time_zone" to "UTC",
            "created_at" to Json.time(),
            "display_onboarding" to true
        ))
        call.store.passwords[user.path("id").asLong()] = password
        return user
    }

    private fun checkEmail(call: Call, email: String, self: ObjectNode?) {
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw ApiError.invalid("email", "is invalid")
        if (call.store.users.values.any { it !== self && it.path("email").asText().equals(email, ignoreCase = true) }) {
            throw ApiError.invalid("email", "has already been taken")
        }
    }

    /** A date of birth as the app sends it (a date, or milliseconds), as "yyyy-MM-dd". */
    private fun dateOf(value: String): String =
        value.toLongOrNull()?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it)) }
            ?: value.take(10)

    /** The group the user is in for the test [name]: the one the store holds, else none. */
    private fun abTest(call: Call, name: String) =
        Json.obj("name" to name, "group" to (call.store.table("ab_tests").values.firstOrNull { it.path("name").asText() == name }
            ?.path("group")?.asText() ?: "nonparticipant"))
}
