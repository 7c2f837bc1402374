package com.edmodo.app.model.datastructure

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A choice of the due date picker: its label and the date it sets (null for "no due date").
 */
@Parcelize
data class DueDateOption(val title: String?, val date: Date? = null) : Parcelable
