package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Part of the API server's stand-in (README, "Stand-ins"): accounts. Sign-up (RegistrationsService),
 * sign-in with the OAuth code and token grants (OauthService), the current user and other users
 * (UsersService), the birthday (ProfilesService.updateProfile), e-mail checks and verification
 * links (EmailsService), the environment lookup before sign-in (OnboardingsService), A/B test
 * groups (AbTestsService), the ad settings (AdsService) and the app's settings (AppsMetadataService:
 * the versions to upgrade from, which no screen makes: the server's data file [ApiServer.catalogue]
 * holds them as "upgrade_version_info", the rules UpgradeHelper reads).
 *
 * No mail is sent: a verification link is kept in the store ("email_verifications", its
 * `token`), and opening it (`GET /emails/verifications/{token}`, the page the mail would link to)
 * verifies the address. A changed address gets its link as a new one does.
 *
 * A student may sign up with a class's join code (`group_code`) and is then its member. An account
 * may be signed up with a phone number instead of a username or an e-mail, and signs in with it. A
 * student's parent's number (`parent_phone`) is kept as the parent phone, and its code texted.
 * A user is shown onboarding (`display_onboarding`) in the session that made the account; a
 * later sign-in with the password goes straight home, unless the user's organisation asks for a
 * new password (`password_reset_required`).
 *
 * An account an organisation made has no password until it is activated. Its activation link
 * (`/activate-account?email=&payload=`, mailed by the organisation's tools, which are not part of
 * this server) carries a sign-in code (Store.issueCode) as its payload.
 */
object Accounts : ApiServer.Area {

    /** The app's user type codes (Session) and the role names the server writes. */
    val ROLES = mapOf(1 to "teacher", 2 to "student", 3 to "parent")

    /** Seconds an access token lives. */
    private const val TOKEN_LIFETIME = 7200

    override fun register(server: ApiServer) {
        server.catalogue?.let { Json.mapper.readTree(it).get("upgrade_version_info") }?.let {
            server.store.insert("apps_metadata", Json.obj("upgrade_version_info" to it.toString()))
        }
        server.post("/registrations", guest = true) { call ->
            val user = createUser(call)
            Json.obj("authorization_code" to call.store.issueCode(user.path("id").asLong()))
        }
        server.post("/oauth/authorize", guest = true) { call ->
            val login = call.field("username")?.trim()?.lowercase(Locale.US)
            val user = call.store.users.values.firstOrNull {
                login != null && (it.path("username").asText().lowercase(Locale.US) == login ||
                    it.path("email").asText().lowercase(Locale.US) == login)
            } ?: login?.let { Onboarding.userOfNumber(call.store, it) }
            if (user == null || call.store.passwords[user.path("id").asLong()] != call.field("password")) {
                throw ApiError(401, "Invalid username or password")
            }
            user.put("display_onboarding", user.path("password_reset_required").asBoolean())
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
            call.field("email")?.let { checkEmail(call, it, user) }
            listOf("email", "parent_email", "secondary_email", "first_name", "last_name", "time_zone", "vanity").forEach { name ->
                call.field(name)?.let { user.put(name, it) }
            }
            listOf("email", "parent_email", "secondary_email").filter { call.field(it) != null }.forEach {
                user.put(it + "_verified", false)
                sendVerification(call.store, user, it)
            }
            call.field("title")?.let { user.put("user_title", it) }
            call.field("large_avatar_url")?.let { user.set<ObjectNode>("avatars", Json.obj("small" to it, "large" to it)) }
            call.fieldLong("learning_style")?.let { user.set<ObjectNode>("learning_style", Profiles.learningStyle(call.store.find("learning_styles", it))) }
            call.fieldLong("career_goal_id")?.let { user.put("career_goal_id", it).set<ObjectNode>("career", call.store.find("careers", it).deepCopy()) }
            user
        }
        server.put("/profiles/{userId}") { call ->
            if (call.pathId("userId") != call.userId) throw ApiError.forbidden()
            call.field("birthday")?.let { call.user!!.put("date_of_birth", dateOf(it)) }
            call.user
        }
        server.get("/emails/check") { call ->
            val email = call.query("email").orEmpty()
            val problem = try {
                checkEmail(call, email, call.user.takeIf { call.query("parent_email") != "true" })
                null
            } catch (e: ApiError) {
                e.message
            }
            Json.obj("valid" to (problem == null), "error" to problem?.let { Json.obj("check" to listOf(it)) })
        }
        server.post("/emails/verifications") { call ->
            val user = call.user!!
            val email = call.field("email") ?: user.path("email").asText()
            val field = listOf("email", "parent_email", "secondary_email").firstOrNull { user.path(it).asText() == email } ?: "email"
            sendVerification(call.store, user, field)
            null
        }
        server.get("/emails/verifications/{token}", guest = true) { call ->
            val link = call.store.table("email_verifications").values.firstOrNull { it.path("token").asText() == call.path("token") }
                ?: throw ApiError.notFound("verification")
            val user = call.store.user(link.path("user_id").asLong())
            val field = link.path("field").asText()
            if (user.path(field).asText() != link.path("email").asText()) throw ApiError(410, "This link is no longer valid")
            user.put(field + "_verified", true)
            "<html><body><p>${link.path("email").asText()} is verified.</p></body></html>"
        }
        server.get("/onboardings/app_routing", guest = true) { call ->
            // Every account lives on this one server: its environment is the app's only one.
            Json.obj("official_domain" to call.request.requestUrl?.host)
        }
        server.get("/ab_tests") { call ->
            Json.array(call.query("names").orEmpty().split(',').filter { it.isNotBlank() }.map { abTest(call, it) })
        }
        // Asked before sign-up too.
        server.get("/ab_tests/{key}", guest = true) { call -> abTest(call, call.path("key")) }
        // The app's settings: without the data file's versions, none needs an upgrade.
        server.get("/apps_metadata", guest = true) { call -> call.store.table("apps_metadata").values.lastOrNull() ?: Json.obj("upgrade_version_info" to null) }
        // Nobody is eligible for ads here: no regions.
        server.get("/ads") { Json.obj("regions" to Json.obj(), "key_values" to Json.obj(), "ad_services" to Json.obj()) }
    }

    /**
     * A new account from the sign-up form: the role by its type code, a unique username, email
     * or phone number, a password of six characters or more.
     */
    private fun createUser(call: Call): ObjectNode {
        val role = ROLES[call.field("user_type")?.toIntOrNull()] ?: throw ApiError.invalid("user_type", "is not included in the list")
        val username = call.field("username")
        val email = call.field("email")
        val phone = call.field("phone")?.let { Onboarding.freeNumber(call.store, 0, "own", it) }
        val parentPhone = call.field("parent_phone")?.let { Onboarding.freeNumber(call.store, 0, "parent", it) }
        if (username == null && email == null && phone == null) throw ApiError.invalid("username", "can't be blank")
        username?.let {
            if (!it.matches(Regex("[A-Za-z0-9_.-]+"))) throw ApiError.invalid("username", "is invalid")
            if (call.store.users.values.any { u -> u.path("username").asText().equals(it, ignoreCase = true) }) {
                throw ApiError.invalid("username", "has already been taken")
            }
        }
        email?.let { checkEmail(call, it, null) }
        // A student signs up into the class of a join code.
        val group = call.field("group_code")?.let { code ->
            call.store.table("groups").values.firstOrNull { it.path("code").asText().equals(code, ignoreCase = true) }
                ?: throw ApiError.invalid("group_code", "is invalid")
        }
        val password = call.field("password")
        // Without a password, the account signs in with an outside identity of its email (Onboarding).
        if (password?.let { it.length < 6 } ?: (email == null || !Onboarding.hasIdentity(call.store, email))) {
            throw ApiError.invalid("password", "is too short (minimum is 6 characters)")
        }
        val user = call.store.insert("users", Json.obj(
            "username" to (username ?: email ?: phone),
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
            "display_onboarding" to true,
            "parent_code" to Parents.parentCode(call.store, role)
        ))
        call.store.passwords[user.path("id").asLong()] = password ?: call.store.newToken()
        phone?.let { Onboarding.setNumber(call.store, user.path("id").asLong(), "own", it) }
        parentPhone?.let { Onboarding.sendCode(call.store, Onboarding.setNumber(call.store, user.path("id").asLong(), "parent", it)) }
        group?.let { Groups.addMember(call.store, it, user.path("id").asLong(), it.path("default_membership_type").asText("read_write_member")) }
        listOf("email", "parent_email").filter { user.hasNonNull(it) }.forEach { sendVerification(call.store, user, it) }
        return user
    }

    /** Keeps the link that would be mailed to verify the user's address in [field]. */
    private fun sendVerification(store: Store, user: ObjectNode, field: String) {
        store.insert("email_verifications", Json.obj(
            "user_id" to user.path("id").asLong(), "email" to user.path(field).asText(), "field" to field, "token" to store.newToken()
        ))
    }

    fun checkEmail(call: Call, email: String, self: ObjectNode?) {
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
