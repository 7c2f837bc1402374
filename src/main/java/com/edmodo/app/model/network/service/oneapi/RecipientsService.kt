package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Path
import com.edmodo.network.http.Query

/**
 * Who the current user can post or write to.
 */
interface RecipientsService {

    /**
     * Recipients matching [query] of [type] (e.g. "parent_group"); [autocomplete] asks for the
     * short list of a search box.
     */
    @GET(url = "/recipients")
    fun getRecipients(
        @Query query: String?,
        @Query type: String?,
        @Query autocomplete: Boolean = false
    ): PageResult<BaseRecipient>?

    /**
     * Every recipient of [type] (e.g. "chat_member") in short: a list of [type, id, name] each.
     */
    @GET(url = "/recipients/compact")
    fun getCompactRecipients(@Query type: String): List<List<String?>?>?

    /**
     * The audiences the announcement [announcementId] may reach, by name.
     */
    @GET(url = "/recipients/allowed/{announcementId}")
    fun getAllowedRecipients(@Path announcementId: Long): Map<String, Any?>?
}
