/*
 * Fetches the list of reasons a resource can be flagged for.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.flag.FlagReason
import com.edmodo.network.http.GET

interface FlaggingReasonsService {

    @GET(url = "/flagging_reasons")
    fun getFlaggingReason(): List<FlagReason>?
}
