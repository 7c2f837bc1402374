package com.edmodo.apiserver

import java.util.Locale
import java.util.UUID

/**
 * Part of the API server's stand-in (README, "Stand-ins"): looking up a forgotten account
 * (AccountRecoveriesService.getAccountRecoveryStatus, `GET /account_recoveries`). An email or
 * username that matches no account is `identification_invalidated`. For a teacher or parent the
 * lookup itself sends the password-reset instructions to the account's email, as the app's
 * screens confirm right after it; a student is offered the steps (email when the account has one,
 * else asking a teacher). No mail goes out here: each reset sent is kept in "password_resets"
 * (user, email and the reset token a mail would carry).
 */
object PasswordResets : ApiServer.Area {

    override fun register(server: ApiServer) {
        server.get("/account_recoveries", guest = true) { call ->
            val login = call.query("identification")?.trim()?.lowercase(Locale.US)
            val user = call.store.users.values.firstOrNull {
                login != null && (it.path("username").asText().lowercase(Locale.US) == login ||
                    it.path("email").asText().lowercase(Locale.US) == login)
            } ?: return@get Json.obj("id" to null, "status" to "identification_invalidated")
            val role = user.path("user_type").asText()
            val email = user.path("email").takeIf { it.isTextual }?.asText()
            val steps = if (role != "student") emptyList() else listOf(if (email != null) "email_me_instructions" else "contact_my_teacher")
            val recovery = call.store.insert("account_recoveries", Json.obj(
                "user_id" to user.path("id").asLong(), "status" to "identification_validated",
                "matched_identity" to role, "steps" to steps
            ))
            if (role != "student" && email != null) {
                call.store.insert("password_resets", Json.obj(
                    "user_id" to user.path("id").asLong(), "email" to email,
                    "token" to UUID.randomUUID().toString(), "created_at" to Json.time()
                ))
            }
            recovery.deepCopy().apply { remove("user_id") }
        }
    }
}
