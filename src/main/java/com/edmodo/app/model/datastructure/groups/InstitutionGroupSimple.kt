package com.edmodo.app.model.datastructure.groups

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * An institution (school or district) a group can be listed in, as the institution search returns
 * it.
 */
@Parcelize
@JsonDeserialize
data class InstitutionGroupSimple(
        val institutionId: Long = 0,
        val institutionName: String? = null
) : Parcelable
