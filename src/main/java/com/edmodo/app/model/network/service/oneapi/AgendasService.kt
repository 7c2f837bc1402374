package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path

interface AgendasService {

    @GET(url = "/agendas/{id}")
    fun getAgendaById(@Path id: Long): Agenda?

    @DELETE(url = "/agendas/{id}")
    @NoContent
    fun deleteAgendaById(@Path id: Long)

    /**
     * Marks the agenda as viewed by the current user.
     */
    @PUT(url = "/agendas/{id}/view_status")
    @NoContent
    fun updateAgendaViewStatus(@Path id: Long)
}
