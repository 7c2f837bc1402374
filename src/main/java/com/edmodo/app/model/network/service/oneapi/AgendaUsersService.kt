package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.agenda.AgendaUserResult
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * The recipients of an agenda and whether each has viewed it.
 */
interface AgendaUsersService {

    /**
     * [status] is "viewed" or "assigned".
     */
    @GET(url = "/agenda_users")
    fun getAgendaUsersByStatus(
        @Query agendaId: Long,
        @Query page: Int,
        @Query status: String,
        @Query perPage: Int = PageResult.PER_PAGE_LONG_DEFAULT
    ): PageResult<AgendaUserResult>?
}
