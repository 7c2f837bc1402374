/*
 * The identification is trimmed and lowercased, then compared with each user's lowercased username
 * or email. Both recovery routes answer with a deep copy of the stored record with user_id
 * removed, so the stored row keeps it. The PUT route only runs an action listed in that record's
 * steps. A reset token is deleted once it has set a password, so it works only once.
 */
package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.Locale
import java.util.UUID

/**
 * Part of the API server's stand-in (README, "Stand-ins"): looking up a forgotten account
 * (AccountRecoveriesService.getAccountRecoveryStatus, `GET /account_recoveries`). An email or
 * username that matches no account is `identification_invalidated`. For a teacher or parent the
 * lookup itself sends the password-reset instructions to the account's email, as the app's
 * screens confirm right after it; a student is offered the steps (email when the account has one,
 * else asking a teacher), and takes one (`PUT /account_recoveries/{id}`, resetAccountRecovery).
 * No mail or text goes out here: each reset sent is kept in "password_resets" (user, email or
 * phone, and the reset token a mail would carry). The page the mail links to sets a new password
 * with that token (`POST /password_resets/{token}`, its form's `password`), once.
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
            if (role != "student" && email != null) sendReset(call.store, user, "email" to email)
            recovery.deepCopy().apply { remove("user_id") }
        }
        server.put("/account_recoveries/{id}", guest = true) { call ->
            val recovery = call.store.find("account_recoveries", call.pathId())
            val user = call.store.user(recovery.path("user_id").asLong())
            val action = call.required("action")
            if (action !in recovery.path("steps").map { it.asText() }) throw ApiError.invalid("action", "is not included in the list")
            when (action) {
                "email_me_instructions" -> {
                    sendReset(call.store, user, "email" to user.path("email").asText())
                    recovery.put("password_emailed_to_student", true)
                }
                "text_me_instructions" -> {
                    sendReset(call.store, user, "phone_number" to call.required("phone_number"))
                    recovery.put("text_sent", true)
                }
            }
            recovery.deepCopy().apply { remove("user_id") }
        }
        server.post("/password_resets/{token}", guest = true) { call ->
            val reset = call.store.table("password_resets").values.firstOrNull { it.path("token").asText() == call.path("token") }
                ?: throw ApiError.notFound("password reset")
            val password = call.field("password")
            if (password == null || password.length < 6) throw ApiError.invalid("password", "is too short (minimum is 6 characters)")
            call.store.passwords[reset.path("user_id").asLong()] = password
            call.store.table("password_resets").values.remove(reset)
            "<html><body><p>Your password has been changed.</p></body></html>"
        }
    }

    /** Keeps the reset that a mail or text to [to] would carry. */
    private fun sendReset(store: Store, user: ObjectNode, to: Pair<String, String>) {
        store.insert("password_resets", Json.obj(
            "user_id" to user.path("id").asLong(), to,
            "token" to UUID.randomUUID().toString(), "created_at" to Json.time()
        ))
    }
}
