package com.edmodo.app.model.datastructure.agenda

import android.os.Parcelable
import com.edmodo.app.model.datastructure.recipients.User
import kotlinx.android.parcel.Parcelize

/**
 * One member in an agenda's insight list (who viewed it, who did not).
 */
@Parcelize
data class AgendaUserResult(val user: User?) : Parcelable
