package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Part of the API server's stand-in (README, "Stand-ins"): the JSON it reads and writes, with
 * the app's naming (snake_case keys, which handlers write as they are).
 */
object Json {
    val mapper = ObjectMapper()

    /** An object of the given fields; values are written as Jackson writes them. */
    fun obj(vararg fields: Pair<String, Any?>): ObjectNode = mapper.createObjectNode().also { node ->
        fields.forEach { (key, value) -> node.set<JsonNode>(key, mapper.valueToTree(value)) }
    }

    fun array(items: Iterable<Any?>): ArrayNode = mapper.createArrayNode().also { array ->
        items.forEach { array.add(mapper.valueToTree<JsonNode>(it)) }
    }

    /** A time as the server writes it: ISO 8601 in UTC. */
    fun time(date: Date = Date()): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
