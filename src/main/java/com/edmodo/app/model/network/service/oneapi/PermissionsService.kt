/*
 * Three reads of the same /permissions endpoint that differ only in the resource they ask about.
 * Each fills resourceType by default with "event", "message" or "reply" and passes the item's id.
 * Events and messages send that id as resource_id, while replies are found through their post or
 * their parent reply instead. Every reply is a list of Permission, one per action, and isGranted
 * stays false when the "granted" key is absent.
 */
package com.edmodo.app.model.network.service.oneapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * What the current user may do with an item: each action ("create", "update", "destroy") and
 * whether it is granted. Replies are asked through PermissionsServiceExtension.kt.
 */
interface PermissionsService {

    @GET(url = "/permissions")
    fun getEventPermission(
        @Query(name = "resource_id") eventId: Long,
        @Query resourceType: String = "event"
    ): List<Permission>?

    @GET(url = "/permissions")
    fun getMessagePermission(
        @Query(name = "resource_id") messageId: Long,
        @Query resourceType: String = "message"
    ): List<Permission>?

    /**
     * The permissions on the replies to the message [messageId] or to the reply [parentReplyId].
     */
    @GET(url = "/permissions")
    fun getReplyPermission(
        @Query messageId: Long? = null,
        @Query parentReplyId: Long? = null,
        @Query resourceType: String = "reply"
    ): List<Permission>?

    data class Permission(
        val action: String? = null,
        val resourceType: String? = null,
        @JsonProperty("granted") val isGranted: Boolean = false
    )
}
