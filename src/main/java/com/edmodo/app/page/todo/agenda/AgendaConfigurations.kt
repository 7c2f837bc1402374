package com.edmodo.app.page.todo.agenda

import android.os.Parcelable
import com.edmodo.app.model.datastructure.agenda.Agenda
import com.edmodo.app.model.datastructure.recipients.Group
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * What the schedule sheet posts: the agenda written so far, the class it goes to and its time
 * span. [mode] is "create", "copy", "edit" or "re-schedule"; an agenda of the last two is
 * updated, the others are posted as new. [source] is where the agenda was opened from.
 */
@Parcelize
data class AgendaConfigurations(
    val agenda: Agenda?,
    val group: Group?,
    val startAt: Date?,
    val endAt: Date?,
    val mode: String?,
    val source: String?
) : Parcelable
