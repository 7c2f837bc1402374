package com.edmodo.apiserver

import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID

/**
 * Part of the API server's stand-in (README, "Stand-ins"): the one in-memory store behind every
 * area. It starts empty. Records are JSON objects as the app reads them, kept per table in the
 * order they were made; ids are unique across the store. Users are the table "users"; their
 * passwords and the tokens the server issued are kept beside them and never answered.
 */
class Store {
    private var lastId = 0L

    private val tables = HashMap<String, MutableMap<Long, ObjectNode>>()

    /** Password of each user, by user id. */
    val passwords = HashMap<Long, String>()

    /** User id of each access token, refresh token and authorization code issued. */
    private val accessTokens = HashMap<String, Long>()
    private val refreshTokens = HashMap<String, Long>()
    private val codes = HashMap<String, Long>()

    fun nextId(): Long = ++lastId

    /** The records of [name], by id. */
    fun table(name: String): MutableMap<Long, ObjectNode> = tables.getOrPut(name) { LinkedHashMap() }

    /** Stores [record] in [name] under a new id, which it is given as "id". */
    fun insert(name: String, record: ObjectNode): ObjectNode {
        val id = nextId()
        record.put("id", id)
        table(name)[id] = record
        return record
    }

    /** The record [id] of [name]; a missing one is the API's 404. */
    fun find(name: String, id: Long): ObjectNode = table(name)[id] ?: throw ApiError.notFound("$name $id")

    val users: MutableMap<Long, ObjectNode> get() = table("users")

    fun user(id: Long): ObjectNode = find("users", id)

    fun userOfToken(token: String?): ObjectNode? = token?.let { accessTokens[it] }?.let { users[it] }

    /** A one-time code that signs [userId] in (OauthService.getOAuthToken). */
    fun issueCode(userId: Long): String = newToken().also { codes[it] = userId }

    /** Access and refresh token for the user of [code], which is used up; null for a bad code. */
    fun redeemCode(code: String?): Pair<String, String>? = codes.remove(code)?.let { tokensFor(it) }

    /** New tokens for the user of [refreshToken]; the old access token stops working. */
    fun renew(refreshToken: String?): Pair<String, String>? = refreshTokens.remove(refreshToken)?.let { userId ->
        accessTokens.values.removeAll { it == userId }
        tokensFor(userId)
    }

    /** Ends every session of [userId]. */
    fun signOut(userId: Long) {
        accessTokens.values.removeAll { it == userId }
        refreshTokens.values.removeAll { it == userId }
    }

    private fun tokensFor(userId: Long): Pair<String, String> {
        val access = newToken()
        val refresh = newToken()
        accessTokens[access] = userId
        refreshTokens[refresh] = userId
        return access to refresh
    }

    /** A new random token, unique in practice. */
    fun newToken() = UUID.randomUUID().toString().replace("-", "")
}
