/*
 * Declares the agenda calls: read, create, edit and delete an agenda, and mark it viewed. Create
 * and edit send the whole title, time span and section list, and both return the saved agenda.
 * Delete and the view mark return nothing.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.agenda.AgendaSection
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.GET
import com.edmodo.network.http.NoContent
import com.edmodo.network.http.POST
import com.edmodo.network.http.PUT
import com.edmodo.network.http.Path
import java.util.Date

interface AgendasService {

    /**
     * Its result may be null, so callers must handle an empty answer. By contrast, createAgenda
     * and updateAgenda declare a non-null Agenda.
     */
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

    /**
     * Posts a new agenda to the group for the time from [startAt] to [endAt].
     */
    @POST(url = "/agendas")
    fun createAgenda(
        @BodyField title: String?,
        @BodyField groupId: Long,
        @BodyField startAt: Date?,
        @BodyField endAt: Date?,
        @BodyField agendaSections: List<AgendaSection>?
    ): Agenda

    /**
     * Changes the agenda to the given title, time and sections.
     */
    @PUT(url = "/agendas/{id}")
    fun updateAgenda(
        @Path id: Long,
        @BodyField title: String?,
        @BodyField startAt: Date?,
        @BodyField endAt: Date?,
        @BodyField agendaSections: List<AgendaSection>?
    ): Agenda
}
