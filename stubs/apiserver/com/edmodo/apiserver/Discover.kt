package com.edmodo.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.File
import java.util.Locale

/**
 * Part of the API server's stand-in (README, "Stand-ins"): hashtags, search and Discover. Hashtag
 * topics and who follows them (TopicsService, TopicFollowersService), the search over what the
 * store holds (NewSearchService: posts, people, groups, publishers' pages and Discover resources),
 * the interests recommendations follow (RecommendationInterestsService; the user's place is
 * Profiles'); Discover's home sections, "see all" lists, collections, resources and
 * filters (DiscoverHomeService, DiscoverResourcesService, DiscoverCollectionsService,
 * DiscoverFiltersService), reactions to collections (ResourceReactionsService) and reports of
 * resources (FlaggingReasonsService, FlaggedResourcesService). Publishers and their followers are
 * the institutions' area (Institutions.kt); a publisher's own stream is served here.
 *
 * A topic is made the first time a post names it ("#name") or someone follows it; its stream is
 * the posts holding its hashtag. No screen of the app makes Discover's catalogue: a run passes it
 * as the server's data file ([ApiServer.catalogue], JSON with "publishers", "resources" (each
 * naming its publisher by username), "collections" (naming their resources by title),
 * "flagging_reasons" and "interests"). Home sections, lists and filters are computed from it;
 * what each user saved, flagged, found useful and follows is kept per user. A "private" resource
 * is its institution's own, seen only by users of an institution account.
 */
object Discover : ApiServer.Area {

    private const val TOPICS = "topics"
    private const val TOPIC_FOLLOWERS = "topic_followers"
    private const val PUBLISHERS = "publishers"
    private const val PUBLISHER_FOLLOWERS = "publisher_followers"
    private const val RESOURCES = "discover_resources"
    private const val COLLECTIONS = "discover_collections"
    private const val REACTIONS = "resource_reactions"
    private const val FLAGS = "flagged_resources"
    private const val REASONS = "flagging_reasons"
    private const val INTERESTS = "recommendation_interests"

    /** The kinds of resource, in the order the home page shows their sections. */
    private val KINDS = listOf("video" to "Videos", "weblink" to "Websites", "file" to "Files", "quiz" to "Quizzes", "app" to "Apps", "game" to "Games")

    private val HASHTAG = Regex("#([\\p{L}\\p{N}_]+)")

    override fun register(server: ApiServer) {
        server.catalogue?.let { load(server.store, it) }

        // A publisher's page stream: the posts its account made. Other streams are Streams' (this
        // area is registered before theirs).
        server.get("/stream") { call ->
            val publisherId = call.queryLong("publisher_id") ?: throw ApiServer.Pass
            call.store.find(PUBLISHERS, publisherId)
            call.page(visiblePosts(call).filter { it.path("creator_id").asLong() == publisherId }
                .map { Json.obj("type" to "message", "item" to Streams.messageJson(call, it)) })
        }

        server.get("/topics") { call ->
            val names = call.query("names").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            call.page(names.mapNotNull { topicNamed(call.store, it) }.map { topicJson(call, it) }, 50)
        }
        server.get("/topics/followed") { call ->
            call.page(topics(call.store).filter { follows(call.store, it, call.userId) }.map { topicJson(call, it) }, 50)
        }
        server.get("/topics/popular") { call ->
            call.page(topics(call.store).sortedByDescending { followers(call.store, it) + posts(call, it).size }.map { topicJson(call, it) }, 50)
        }
        server.get("/topics/recommended") { call ->
            val names = interests(call.store).filter { it.path("add_code").asText() in chosen(call) }.flatMap { it.path("topics").map { t -> t.asText() } }
            call.page(names.distinct().map { topic(call.store, it) }.filter { !follows(call.store, it, call.userId) }.map { topicJson(call, it) }, 50)
        }
        server.get("/topics/{id}") { call -> topicJson(call, call.store.table(TOPICS)[call.pathId()] ?: throw ApiError.notFound("topics ${call.path("id")}")) }
        server.get("/topic_followers/{name}") { call -> followerJson(call, topicNamed(call.store, call.path("name"))) }
        server.put("/topic_followers/{name}") { call ->
            val topic = topic(call.store, call.path("name"))
            val id = topic.path("id").asLong()
            call.store.table(TOPIC_FOLLOWERS).values.removeIf { it.path("topic_id").asLong() == id && it.path("user_id").asLong() == call.userId }
            if (call.fieldBool("following") == true) call.store.insert(TOPIC_FOLLOWERS, Json.obj("topic_id" to id, "user_id" to call.userId))
            followerJson(call, topic)
        }

        server.get("/new_search/recent_hashtags") { call ->
            val tags = call.query("topics").orEmpty().split(',').map { it.trim().lowercase(Locale.US) }.filter { it.isNotEmpty() }
            call.page(visiblePosts(call).filter { post -> tagsOf(post).any { it in tags } }.map { Streams.messageJson(call, it) })
        }
        server.get("/new_search") { call -> search(call) }

        server.get("/recommendation_interests") { call ->
            val chosen = chosen(call)
            Json.obj("recommendation_interests" to interests(call.store).map { it.deepCopy().put("selected", it.path("add_code").asText() in chosen) })
        }
        server.put("/recommendation_interests") { call ->
            val codes = call.field("codes").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val known = interests(call.store).map { it.path("add_code").asText() }
            codes.firstOrNull { it !in known }?.let { throw ApiError.invalid("codes", "$it is not an interest") }
            call.user!!.set<JsonNode>("recommendation_interests", Json.array(codes))
            null
        }
        server.get("/discover_home") { call ->
            val scope = call.query("scope") ?: "public"
            val resources = inScope(call, scope).filter { matchesFacets(it, call.query("subject_ids"), call.query("grade_ids")) }
            val sections = sections(call, resources, mapOf("scope" to scope) + listOfNotNull(
                call.query("subject_ids")?.let { "subject_ids" to it }, call.query("grade_ids")?.let { "grade_ids" to it }))
            val collections = call.store.table(COLLECTIONS).values.filter { c -> items(call, c).any { it in resources } }
            call.page(if (collections.isEmpty()) sections else sections + listOf(Json.obj("type" to "collection", "title" to "Collections",
                "title_translation_key" to "collections",
                "content" to collections.map { collectionJson(call, it) })), 100)
        }
        server.get("/discover_resources") { call ->
            val collection = call.queryLong("collection_id")?.let { collection(call, it) }
            val resources = (collection?.let { items(call, it) } ?: inScope(call, call.query("scope") ?: "public")).filter {
                (call.query("content_type") ?: it.path("content_type").asText()) == it.path("content_type").asText() &&
                    (call.queryLong("publisher_id") ?: it.path("creator_id").asLong()) == it.path("creator_id").asLong() &&
                    matchesFacets(it, call.query("subject_ids"), call.query("grade_ids"))
            }
            call.page(resources.map { resourceJson(call, it) })
        }
        server.get("/discover_resources/{id}") { call -> resourceJson(call, resource(call, call.pathId())) }
        server.get("/discover_collections/{id}") { call -> collectionJson(call, collection(call, call.pathId())) }
        server.get("/discover_collections/{id}/items") { call ->
            val collection = collection(call, call.pathId())
            call.page(sections(call, items(call, collection), mapOf("collection_id" to collection.path("id").asText())), 100)
        }
        server.get("/discover_filters") { call ->
            val resources = inScope(call, "private")
            Json.obj("subjects" to options(resources, "subjects"), "grades" to options(resources, "grades"))
        }

        server.post("/resource_reactions") { call ->
            val type = reactionType(call)
            val resourceType = call.field("resource_type") ?: "discover_collection"
            val id = call.fieldLong("resource_id") ?: throw ApiError.invalid("resource_id", "can't be blank")
            if (resourceType == "discover_collection") collection(call, id) else resource(call, id)
            val reaction = reactionOf(call.store, id, call.userId)?.put("reaction_type", type)
                ?: call.store.insert(REACTIONS, Json.obj("resource_id" to id, "resource_type" to resourceType, "user_id" to call.userId, "reaction_type" to type))
            Json.obj("id" to reaction.path("id").asLong(), "reaction_type" to type)
        }
        server.put("/resource_reactions/{id}") { call ->
            val reaction = call.store.table(REACTIONS)[call.pathId()]?.takeIf { it.path("user_id").asLong() == call.userId }
                ?: throw ApiError.notFound("resource_reactions ${call.path("id")}")
            reaction.put("reaction_type", reactionType(call))
            Json.obj("id" to reaction.path("id").asLong(), "reaction_type" to reaction.path("reaction_type").asText())
        }
        server.get("/flagging_reasons") { call -> Json.array(call.store.table(REASONS).values) }
        server.post("/flagged_resources") { call ->
            val sourceId = call.fieldLong("source_id") ?: throw ApiError.invalid("source_id", "can't be blank")
            call.store.table(RESOURCES).values.firstOrNull { it.path("source_id").asLong() == sourceId && visible(call, it) }
                ?: throw ApiError.notFound("resource $sourceId")
            val reasonId = call.fieldLong("reason_id")
            if (reasonId == null || call.store.table(REASONS)[reasonId] == null) throw ApiError.invalid("reason_id", "is not a reason")
            call.store.table(FLAGS).values.removeIf { it.path("source_id").asLong() == sourceId && it.path("user_id").asLong() == call.userId }
            call.store.insert(FLAGS, Json.obj("source_id" to sourceId, "user_id" to call.userId, "reason_id" to reasonId,
                "additional_detail" to call.field("additional_detail")))
            null
        }
    }

    /** Loads the catalogue: publishers, their resources, collections of them, flagging reasons and interests. */
    fun load(store: Store, file: File) {
        val data = Json.mapper.readTree(file)
        data.path("publishers").forEach { store.insert(PUBLISHERS, (it as ObjectNode).deepCopy()) }
        data.path("resources").forEach { given ->
            val resource = (given as ObjectNode).deepCopy()
            val publisher = store.table(PUBLISHERS).values.firstOrNull { it.path("username") == given.path("publisher") }
                ?: throw IllegalArgumentException("No publisher ${given.path("publisher")}")
            resource.remove(listOf("publisher", "title", "description", "url", "file_name", "thumbnail_url", "embed_code"))
            resource.put("creator_id", publisher.path("id").asLong()).put("source", "RESOURCE").put("created_at", Json.time())
            store.insert(RESOURCES, resource)
            val id = resource.path("id").asLong()
            resource.put("source_id", id).set<JsonNode>("content", Json.obj("id" to id, "title" to given.path("title").asText(),
                "description" to given.path("description").asText(null), "url" to given.path("url").asText(null),
                "file_name" to given.path("file_name").asText(null), "thumbnail_url" to given.path("thumbnail_url").asText(null),
                "embed_code" to given.path("embed_code").asText(null), "type" to resource.path("content_type").asText()))
        }
        data.path("collections").forEach { given ->
            val collection = (given as ObjectNode).deepCopy()
            collection.set<JsonNode>("resources", Json.array(given.path("resources").map { title ->
                store.table(RESOURCES).values.firstOrNull { it.path("content").path("title") == title }?.path("id")?.asLong()
                    ?: throw IllegalArgumentException("No resource $title")
            }))
            store.insert(COLLECTIONS, collection)
        }
        data.path("flagging_reasons").forEach { store.insert(REASONS, (it as ObjectNode).deepCopy()) }
        data.path("interests").forEach { store.insert(INTERESTS, (it as ObjectNode).deepCopy()) }
    }

    // Topics

    /** The hashtags a post's text names, as topic names (lower case). */
    fun tagsOf(post: JsonNode): List<String> =
        HASHTAG.findAll(post.path("text").asText("")).map { it.groupValues[1].lowercase(Locale.US) }.toList()

    /** Every topic, with those the posts name made first. */
    private fun topics(store: Store): List<ObjectNode> {
        store.table("messages").values.toList().forEach { post -> tagsOf(post).forEach { topic(store, it) } }
        return store.table(TOPICS).values.toList()
    }

    private fun topicNamed(store: Store, name: String): ObjectNode? {
        val key = name.removePrefix("#").lowercase(Locale.US)
        return topics(store).firstOrNull { it.path("name").asText() == key }
    }

    /** The topic [name], made when there is none. */
    private fun topic(store: Store, name: String): ObjectNode {
        val key = name.removePrefix("#").lowercase(Locale.US).ifBlank { throw ApiError.invalid("name", "can't be blank") }
        return store.table(TOPICS).values.firstOrNull { it.path("name").asText() == key } ?: store.insert(TOPICS, Json.obj("name" to key))
    }

    private fun follows(store: Store, topic: JsonNode, userId: Long) =
        store.table(TOPIC_FOLLOWERS).values.any { it.path("topic_id") == topic.path("id") && it.path("user_id").asLong() == userId }

    private fun followers(store: Store, topic: JsonNode) = store.table(TOPIC_FOLLOWERS).values.count { it.path("topic_id") == topic.path("id") }

    private fun posts(call: Call, topic: JsonNode) = visiblePosts(call).filter { topic.path("name").asText() in tagsOf(it) }

    private fun topicJson(call: Call, topic: ObjectNode) = Json.obj("id" to topic.path("id").asLong(), "name" to topic.path("name").asText(),
        "follower_count" to followers(call.store, topic), "is_following" to follows(call.store, topic, call.userId))

    /** Whether the user follows [topic]; a topic id of 0 for one that isn't there. */
    private fun followerJson(call: Call, topic: ObjectNode?) = Json.obj("id" to 0, "user_id" to call.userId,
        "topic_id" to (topic?.path("id")?.asLong() ?: 0L), "is_following" to (topic != null && follows(call.store, topic, call.userId)))

    /** The posts the reader may see, newest first. */
    private fun visiblePosts(call: Call) = call.store.table("messages").values.filter { Streams.canSee(call.store, it, call.userId) }.reversed()

    private fun interests(store: Store) = store.table(INTERESTS).values.toList()

    private fun chosen(call: Call) = call.user!!.path("recommendation_interests").map { it.asText() }

    // Search

    /**
     * One page of what [Call.query] finds among the kinds the call names ("result_types", given
     * more than once when a filter narrows people to teachers or students), narrowed by the other
     * filters: a post's author or age, a resource's subjects and grades.
     */
    private fun search(call: Call): Reply {
        val query = call.query("query").orEmpty().trim().lowercase(Locale.US)
        val types = call.request.requestUrl?.queryParameterValues("result_types").orEmpty().filterNotNull().flatMap { it.split(',') }
        fun has(text: String?) = query.isNotEmpty() && text.orEmpty().lowercase(Locale.US).contains(query)
        val store = call.store
        var resources: List<ObjectNode> = emptyList()
        val results: List<JsonNode> = when {
            "note" in types || "message" in types -> {
                val since = when (call.query("date_created")) {
                    "past_month" -> 30L
                    "past_year" -> 365L
                    else -> null
                }?.let { Json.time(java.util.Date(System.currentTimeMillis() - it * 86_400_000L)) }
                visiblePosts(call).filter { post ->
                    has(post.path("text").asText()) && (call.queryLong("creator_id")?.let { it == post.path("creator_id").asLong() } ?: true) &&
                        (since == null || post.path("created_at").asText() >= since)
                }.map { Streams.messageJson(call, it) }
            }
            "user" in types -> {
                val kinds = types.filter { it == "teacher" || it == "student" }
                store.users.values.filter { user ->
                    (has("${user.path("first_name").asText()} ${user.path("last_name").asText()}") || has(user.path("username").asText())) &&
                        (kinds.isEmpty() || user.path("user_type").asText() in kinds)
                }.map { user ->
                    Json.obj("id" to user.path("id").asLong(), "type" to "user", "username" to user.path("username").asText(),
                        "name" to "${user.path("first_name").asText()} ${user.path("last_name").asText()}".trim(),
                        "thumb" to user.path("avatars").path("small").asText(null), "user_type" to user.path("user_type").asText(),
                        "school_name" to user.path("school_name").asText(null), "connection_status" to "not_connected")
                }
            }
            "group_v2" in types -> store.table("groups").values.filter { group ->
                has(group.path("title").asText()) && !group.path("archived").asBoolean() &&
                    (Groups.membership(store, group.path("id").asLong(), call.userId) != null || Institutions.findable(call, group))
            }.map { Json.obj("id" to it.path("id").asLong(), "type" to "group_v2", "name" to it.path("title").asText(),
                "description" to it.path("description").asText(null), "thumb" to it.path("header_image").asText(null)) }
            "brand_page" in types -> store.table(PUBLISHERS).values
                .filter { has(it.path("first_name").asText()) || has(it.path("username").asText()) || has(it.path("about").asText()) }
                .map { publisher ->
                    val id = publisher.path("id").asLong()
                    Json.obj("id" to id, "type" to "brand_page", "name" to publisher.path("first_name").asText(),
                        "description" to publisher.path("about").asText(null), "avatar_url" to publisher.path("avatar_url").asText(null),
                        "follower_count" to store.table(PUBLISHER_FOLLOWERS).values.count { it.path("publisher_id").asLong() == id },
                        "following" to store.table(PUBLISHER_FOLLOWERS).values.any { it.path("publisher_id").asLong() == id && it.path("user_id").asLong() == call.userId })
                }
            "discover" in types || "private_discover" in types -> {
                resources = inScope(call, if ("private_discover" in types) "private" else "public")
                    .filter { has(it.path("content").path("title").asText()) || has(it.path("content").path("description").asText()) }
                val chosen = call.query("filters")?.let { Json.mapper.readTree(it) }?.filter { it.isArray && it.size() > 0 }
                    ?.map { group -> group.map { it.asText() } }.orEmpty()
                resources.filter { r -> chosen.all { ids -> ids.any { it in facets(r) } } }
                    .map { resourceJson(call, it).put("type", if ("private_discover" in types) "private_discover" else "discover") }
            }
            else -> emptyList()
        }
            // The app picks a result's class by the first "type" it meets, depth first: the kind goes first.
            .map { Json.obj("type" to (it.path("type").textValue() ?: "message")).setAll<ObjectNode>(it) }
        if (call.query("with_filters") != "true") return call.page(results)
        val perPage = call.queryInt("per_page", 20).coerceAtLeast(1)
        val page = call.queryInt("page", 1).coerceAtLeast(1)
        val filters = listOf("Subjects" to "subjects", "Grades" to "grades").map { (title, key) ->
            Json.obj("title" to title, "type" to "multiple", "fold" to false, "facets" to options(resources, key).map { it.put("available", true) })
        }
        return Reply.json(Json.obj("results" to results.drop((page - 1) * perPage).take(perPage),
            "filters" to listOf(Json.obj("filters" to filters)))).header("X-Total-Count", results.size.toString())
    }

    // Discover

    /** Whether the user may see [resource]: a private one is for users of an institution account. */
    private fun visible(call: Call, resource: JsonNode) =
        !resource.path("private").asBoolean() || call.user!!.path("enterprise_account").path("id").asLong() != 0L

    /** The resources of a feed: "private" is the user's institution's own, "public" the rest. */
    private fun inScope(call: Call, scope: String) = call.store.table(RESOURCES).values
        .filter { visible(call, it) && it.path("private").asBoolean() == (scope == "private") }

    private fun resource(call: Call, id: Long): ObjectNode {
        val resource = call.store.table(RESOURCES)[id] ?: throw ApiError.notFound("discover_resources $id")
        if (!visible(call, resource)) throw ApiError.forbidden("This resource is private")
        return resource
    }

    private fun collection(call: Call, id: Long) = call.store.table(COLLECTIONS)[id] ?: throw ApiError.notFound("discover_collections $id")

    /** The resources of [collection] the user may see, in its order. */
    private fun items(call: Call, collection: JsonNode) =
        collection.path("resources").mapNotNull { call.store.table(RESOURCES)[it.asLong()] }.filter { visible(call, it) }

    private fun facets(resource: JsonNode) = (resource.path("subjects") + resource.path("grades")).map { it.asText() }

    /** Whether [resource] is of one of the chosen subjects and grades (ids separated by commas; none chosen passes). */
    private fun matchesFacets(resource: JsonNode, subjectIds: String?, gradeIds: String?) = listOf(subjectIds to "subjects", gradeIds to "grades")
        .all { (ids, key) -> ids.isNullOrEmpty() || ids.split(',').any { id -> resource.path(key).any { it.asText() == id } } }

    /** The values of [key] the resources are filed under, each once, as filter options. */
    private fun options(resources: List<JsonNode>, key: String) =
        resources.flatMap { r -> r.path(key).map { it.asText() } }.distinct().sorted().map { Json.obj("id" to it, "name" to it) }

    /** One section per kind of resource, with a query that lists all of its kind. */
    private fun sections(call: Call, resources: List<ObjectNode>, query: Map<String, String>) = KINDS.mapNotNull { (kind, title) ->
        val ofKind = resources.filter { it.path("content_type").asText() == kind }
        if (ofKind.isEmpty()) null else Json.obj("type" to "resource", "component_name" to kind, "title" to title,
            "title_translation_key" to title.lowercase(Locale.US), "query" to query + ("content_type" to kind),
            "content" to ofKind.take(10).map { resourceJson(call, it) })
    }

    private fun reactionOf(store: Store, resourceId: Long, userId: Long) =
        store.table(REACTIONS).values.firstOrNull { it.path("resource_id").asLong() == resourceId && it.path("user_id").asLong() == userId }

    private fun reactionType(call: Call): String = call.field("reaction_type")?.takeIf { it == "useful" || it == "not_useful" }
        ?: throw ApiError.invalid("reaction_type", "must be useful or not_useful")

    /** A collection with how many found it useful, some of them, and the reader's own reaction. */
    private fun collectionJson(call: Call, collection: ObjectNode): ObjectNode {
        val id = collection.path("id").asLong()
        val useful = call.store.table(REACTIONS).values.filter { it.path("resource_id").asLong() == id && it.path("reaction_type").asText() == "useful" }
        val own = reactionOf(call.store, id, call.userId)
        return Json.obj("id" to id, "name" to collection.path("name").asText(), "label" to collection.path("label").asText(null),
            "short_description" to collection.path("short_description").asText(null), "long_description" to collection.path("long_description").asText(null),
            "image_url" to collection.path("image_url").asText(null), "feedback" to Json.obj("id" to (own?.path("id")?.asLong() ?: 0L),
                "type" to own?.path("reaction_type")?.asText(), "count" to useful.size,
                "users" to useful.take(3).mapNotNull { call.store.users[it.path("user_id").asLong()] }))
    }

    /** Whether [item], a library item, holds [resource] (its page, or what it points at). */
    private fun holds(item: JsonNode, resource: JsonNode): Boolean {
        val url = item.path("item").let { it.path("link_url").asText(null) ?: it.path("originating_link_url").asText(null) } ?: return false
        return url.endsWith("/discover/resource/${resource.path("id").asLong()}") || url == resource.path("content").path("url").asText(null)
    }

    /** A resource as the reader sees it: its publisher, whether they follow it, saved it or flagged it. */
    private fun resourceJson(call: Call, resource: ObjectNode): ObjectNode {
        val store = call.store
        val publisher = store.table(PUBLISHERS)[resource.path("creator_id").asLong()]
        val publisherId = publisher?.path("id")?.asLong()
        val saves = store.table("library_items").values.filter { it.path("owner_type").asText() == "user" && holds(it, resource) }
        return resource.deepCopy().also { json ->
            json.remove("creator_id")
            json.set<JsonNode>("creator", publisher?.let {
                Json.obj("id" to publisherId, "user_type" to "publisher", "first_name" to it.path("first_name").asText(null),
                    "username" to it.path("username").asText(null), "about" to it.path("about").asText(null),
                    "avatars" to Json.obj("small" to it.path("avatar_url").asText(null), "large" to it.path("large_avatar").asText(null)),
                    "followers_count" to store.table(PUBLISHER_FOLLOWERS).values.count { f -> f.path("publisher_id").asLong() == publisherId })
            })
            json.put("user_is_following_creator", store.table(PUBLISHER_FOLLOWERS).values.any { it.path("publisher_id").asLong() == publisherId && it.path("user_id").asLong() == call.userId })
            json.put("saved_count", saves.size)
            json.put("saved_to_library", saves.any { it.path("owner_id").asLong() == call.userId })
            json.put("flagging_status", if (store.table(FLAGS).values.any { it.path("source_id") == resource.path("source_id") && it.path("user_id").asLong() == call.userId }) "pending" else null)
        }
    }
}
