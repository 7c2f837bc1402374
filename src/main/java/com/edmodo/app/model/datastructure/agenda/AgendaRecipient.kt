package com.edmodo.app.model.datastructure.agenda

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.Group
import kotlinx.android.parcel.Parcelize

/**
 * The groups an agenda is posted to.
 */
@Parcelize
data class AgendaRecipient(val groups: List<Group?>?) : Parcelable
