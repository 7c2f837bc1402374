/*
 * Registers routes that read and change rows of the shared Store tables. A phone number passes
 * through setNumber and freeNumber, then sendCode, then verify. verify finds the latest kept code,
 * by payload for the user's own number or by student and kind for a parent's. If the body's code
 * matches, it marks the number verified and deletes the code, so each code works once.
 * providerSignIn maps a fresh token to an identity id in a map guarded by synchronized. The
 * callback route removes that token, so each sign-in code is redeemable once. identityAnswer then
 * issues and immediately redeems a code to get the account's tokens. Parent-phone and invitation
 * routes go through forStudent, which lets through only the student or an admin of a group that
 * has the student as a member.
 */
package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlin.random.Random

/**
 * Part of the API server's stand-in (README, "Stand-ins"): what onboarding and the account's own
 * settings call beyond sign-up. The user's phone numbers and a student's parent's number, each
 * verified by a texted code (UserMobileNumbersService, ParentPhonesService); a student's
 * invitation to a parent (ParentInvitationsService); deleting one's own account
 * (DeleteAccountService); and the push server's record of a device's notifications opened
 * (WaterBoyService, under `/waterboy`). Sign-in with an outside identity, Google's or
 * Microsoft's ("google", "office"), and linking it to an account (OmniauthCallbacksService).
 *
 * Google's and Microsoft's sign-in is not rebuilt: [providerSignIn] stands for it (their SDK or
 * web page), keeping the person's identity ("identities": provider, email, names, the account it
 * is linked to) and handing back the code the page's callback carries. The app's token check
 * with that code answers the linked account signed in, or that an account with that email
 * exists and wants its password to be linked, or that the person is new; linking answers as that
 * check then would, the account signed in.
 *
 * No text goes out: each code sent is kept in "phone_codes" (user, whose number, the number, the
 * code and the payload the app sends back with it), where a run reads it as the phone would. A
 * number is kept in "mobile_numbers" per user and kind ("own" or "parent"), in international form
 * ("+" and digits); an account signed up with a number has it as its own, and signs in with it. An
 * invitation is kept in "parent_invitations".
 */
object Onboarding : ApiServer.Area {

    private const val NUMBERS = "mobile_numbers"
    private const val CODES = "phone_codes"
    private const val IDENTITIES = "identities"
    private val signInCodes = HashMap<String, Long>()

    /**
     * The person [email] ([givenName] [familyName]) signs in at [provider]'s page; answers the
     * code its callback hands the app.
     */
    fun providerSignIn(store: Store, provider: String, email: String, givenName: String, familyName: String): String {
        val identity = store.table(IDENTITIES).values.firstOrNull { it.path("provider").asText() == provider && it.path("email").asText() == email }
            ?: store.insert(IDENTITIES, Json.obj("provider" to provider, "email" to email, "given_name" to givenName, "family_name" to familyName, "user_id" to null))
        return store.newToken().also { synchronized(signInCodes) { signInCodes[it] = identity.path("id").asLong() } }
    }

    /** Whether someone signed in at a provider with [email] and has no account linked yet. */
    fun hasIdentity(store: Store, email: String) =
        store.table(IDENTITIES).values.any { it.path("email").asText().equals(email, true) && !it.path("user_id").isNumber }

    override fun register(server: ApiServer) {
        server.get("/user_mobile_numbers") { call ->
            Json.array(numbers(call.store, call.userId, "own").map { numberJson(it) })
        }
        server.put("/user_mobile_numbers") { call -> numberJson(setNumber(call, call.userId, "own")) }
        server.post("/user_mobile_numbers/verification_codes") { call ->
            val number = number(call.store, call.userId, "own", phone(call.required("phone_number")))
            Json.obj("code_verification" to Json.obj("payload" to sendCode(call.store, number).path("payload").asText()))
        }
        server.post("/user_mobile_numbers/verifications") { call ->
            val code = call.store.table(CODES).values.lastOrNull {
                it.path("payload").asText() == call.field("payload") && it.path("user_id").asLong() == call.userId
            } ?: throw ApiError(422, "Invalid code")
            verify(call, code)
        }

        server.get("/parent_phones/{userId}") { call ->
            numbers(call.store, student(call), "parent").lastOrNull()?.let { numberJson(it) }
        }
        // The step that verifies the parent's number sends no code itself: setting it texts one.
        server.put("/parent_phones/{userId}") { call -> numberJson(setNumber(call, student(call), "parent").also { sendCode(call.store, it) }) }
        server.post("/parent_phones/{userId}/verification_codes") { call ->
            sendCode(call.store, numbers(call.store, student(call), "parent").lastOrNull() ?: throw ApiError.notFound("parent phone"))
            null
        }
        server.post("/parent_phones/{userId}/verifications") { call ->
            val userId = student(call)
            val code = call.store.table(CODES).values.lastOrNull { it.path("user_id").asLong() == userId && it.path("kind").asText() == "parent" }
                ?: throw ApiError(422, "Invalid code")
            verify(call, code)
        }

        server.post("/parent_invitations") { call ->
            val studentId = call.fieldLong("parent_invitation.student_id") ?: throw ApiError.invalid("student_id", "can't be blank")
            call.store.user(forStudent(call, studentId))
            val email = call.field("parent_invitation.email")
            if (email == null || !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw ApiError.invalid("email", "is invalid")
            if (call.store.table("parent_invitations").values.any { it.path("student_id").asLong() == studentId && it.path("email").asText().equals(email, true) }) {
                throw ApiError.invalid("email", "has already been taken")
            }
            val invitation = call.store.insert("parent_invitations", Json.obj(
                "student_id" to studentId, "email" to email, "sender_id" to call.userId,
                "token" to call.store.newToken(), "created_at" to Json.time()
            ))
            Json.obj("id" to invitation.path("id").asLong())
        }

        server.post("/omniauth_callbacks/{provider}", guest = true) { call ->
            val id = synchronized(signInCodes) { signInCodes.remove(call.field("auth_code")) } ?: throw ApiError(401, "Invalid authorization code")
            val identity = call.store.find(IDENTITIES, id)
            linkedUser(call.store, identity)?.put("display_onboarding", false)
            identityAnswer(call, identity)
        }
        server.post("/omniauth_callbacks/{provider}/links") { call ->
            val identity = call.store.find(IDENTITIES, call.fieldLong("auth_id") ?: 0)
            if (call.fieldLong("user_id") != call.userId || identity.path("provider").asText() != call.path("provider")) throw ApiError.forbidden()
            identity.put("user_id", call.userId)
            // The provider vouches for its email.
            if (call.user!!.path("email").asText().equals(identity.path("email").asText(), true)) call.user.put("email_verified", true)
            // Answered as a sign-in with the identity, now linked to the account.
            identityAnswer(call, identity)
        }

        server.post("/waterboy/fcm_events") { call ->
            call.store.insert("fcm_events", Json.obj("user_id" to call.userId, "event_type" to call.required("event_type"),
                "delivery_id" to call.required("delivery_id"), "device_id" to call.field("device_id")))
            ""
        }

        server.delete("/delete_account") { call ->
            val id = call.userId
            call.store.signOut(id)
            call.store.passwords.remove(id)
            call.store.users.remove(id)
            null
        }
    }

    /**
     * The answer of a sign-in with [identity]: the account it is linked to, signed in with new
     * tokens ("exists"); else whether an account has its email ("exists", to be linked) or not ("new").
     */
    private fun identityAnswer(call: Call, identity: ObjectNode): ObjectNode {
        val user = linkedUser(call.store, identity)
        val answer = Json.obj("auth_id" to identity.path("id").asLong(), "personal_info" to Json.obj("email" to identity.path("email").asText(),
            "given_name" to identity.path("given_name").asText(), "family_name" to identity.path("family_name").asText(), "avatar_url" to null))
        return when {
            user != null -> {
                val (access, refresh) = call.store.redeemCode(call.store.issueCode(user.path("id").asLong()))!!
                answer.put("account_status", "exists").put("access_token", access).put("refresh_token", refresh).set<ObjectNode>("user", user)
            }
            call.store.users.values.any { it.path("email").asText().equals(identity.path("email").asText(), true) } -> answer.put("account_status", "exists")
            else -> answer.put("account_status", "new")
        }
    }

    private fun linkedUser(store: Store, identity: ObjectNode) = identity.path("user_id").takeIf { it.isNumber }?.let { store.users[it.asLong()] }

    private fun numbers(store: Store, userId: Long, kind: String) =
        store.table(NUMBERS).values.filter { it.path("user_id").asLong() == userId && it.path("kind").asText() == kind }

    private fun number(store: Store, userId: Long, kind: String, phone: String): ObjectNode =
        numbers(store, userId, kind).firstOrNull { it.path("phone_number").asText() == phone } ?: throw ApiError.notFound("phone number $phone")

    /** A number as the app sends it (digits with the country's dial code), in "+" form; else refused. */
    private fun phone(value: String): String {
        val digits = value.removePrefix("+")
        if (!digits.matches(Regex("[0-9]{7,15}"))) throw ApiError.invalid("phone_number", "is invalid")
        return "+$digits"
    }

    private fun setNumber(call: Call, userId: Long, kind: String) = setNumber(call.store, userId, kind, call.required("phone_number"))

    /** Makes the number [value] the main one of [kind] for [userId]: a new number is not verified. */
    fun setNumber(store: Store, userId: Long, kind: String, value: String): ObjectNode {
        val phone = freeNumber(store, userId, kind, value)
        val current = numbers(store, userId, kind)
        current.forEach { it.put("primary", false) }
        val number = current.firstOrNull { it.path("phone_number").asText() == phone }
            ?: store.insert(NUMBERS, Json.obj("user_id" to userId, "kind" to kind, "phone_number" to phone, "verified" to false))
        return number.put("primary", true)
    }

    /** The number [value] in "+" form; as a user's own, refused as taken when another user has it (a parent's stands for each child). */
    fun freeNumber(store: Store, userId: Long, kind: String, value: String): String {
        val phone = phone(value)
        if (kind == "own" && store.table(NUMBERS).values.any { it.path("phone_number").asText() == phone && it.path("kind").asText() == kind && it.path("user_id").asLong() != userId }) {
            throw ApiError(409, "Phone number has already been taken")
        }
        return phone
    }

    /** The user whose own number is [login] (digits with the country's dial code, as the sign-in form sends it), if any. */
    fun userOfNumber(store: Store, login: String): ObjectNode? = store.table(NUMBERS).values
        .firstOrNull { it.path("kind").asText() == "own" && it.path("phone_number").asText() == "+" + login.removePrefix("+") }
        ?.let { store.users[it.path("user_id").asLong()] }

    /** A number with the national form and its country: the number's own, else the main one of its dial code. */
    private fun numberJson(number: ObjectNode): ObjectNode {
        val phones = PhoneNumberUtil.getInstance()
        val parsed = runCatching { phones.parse(number.path("phone_number").asText(), null) }.getOrNull()
        return Json.obj(
            "id" to number.path("id").asText(),
            "validated_mobile_number" to Json.obj("phone_number" to number.path("phone_number").asText(),
                "national_format" to (parsed?.let { phones.format(it, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) } ?: number.path("phone_number").asText()),
                "carrier_name" to null, "country_code" to parsed?.let { phones.getRegionCodeForNumber(it) ?: phones.getRegionCodeForCountryCode(it.countryCode) }),
            "verified" to number.path("verified").asBoolean(),
            "primary" to number.path("primary").asBoolean()
        )
    }

    /** Keeps the code a text to [number] would carry (six digits), with the payload that goes back with it. */
    fun sendCode(store: Store, number: ObjectNode): ObjectNode = store.insert(CODES, Json.obj(
        "user_id" to number.path("user_id").asLong(), "kind" to number.path("kind").asText(),
        "phone_number" to number.path("phone_number").asText(), "code" to Random.nextInt(100000, 1000000).toString(),
        "payload" to store.newToken()
    ))

    /** Checks the body's code against [code]; a match verifies the number it was sent to, if still the user's. */
    private fun verify(call: Call, code: ObjectNode): Any? {
        if (call.field("code") != code.path("code").asText()) throw ApiError(422, "Invalid code")
        number(call.store, code.path("user_id").asLong(), code.path("kind").asText(), code.path("phone_number").asText()).put("verified", true)
        call.store.table(CODES).values.remove(code)
        return null
    }

    /** The student of a parent-phone path: the signed-in student, or a teacher's student. */
    private fun student(call: Call): Long = forStudent(call, call.pathId("userId"))

    /** [studentId], when the caller is that student or a teacher of theirs; else refused. */
    private fun forStudent(call: Call, studentId: Long): Long {
        if (studentId != call.userId && call.store.table("groups").values.none {
                Groups.isAdmin(call.store, it.path("id").asLong(), call.userId) && studentId in Groups.memberIds(call.store, it.path("id").asLong())
            }) throw ApiError.forbidden()
        return studentId
    }
}
