/*
 * A subject area parsed from the server, with a lookup from a group's stored sub-subject key to
 * its name. getSubSubjectName returns the first match in list order. A null key matches the first
 * null entry or the first entry without a key, and either gives null.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcelable
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import kotlinx.android.parcel.Parcelize

/**
 * A subject area a group can be about ("Science"), with the subjects under it ("Biology"); a
 * group stores the key of one sub-subject.
 */
@Parcelize
@JsonDeserialize
data class GroupSubject(
        val key: String? = null,
        val name: String? = null,
        val subSubjects: List<SubSubject?>? = null
) : Parcelable {

    /**
     * The name of this area's sub-subject with [key], or null when it has none.
     */
    fun getSubSubjectName(key: String?): String? = subSubjects?.firstOrNull { it?.key == key }?.name

    /**
     * Nested so that each sub-subject is parsed and parcelled along with its area.
     */
    @Parcelize
    @JsonDeserialize
    data class SubSubject(
            val key: String? = null,
            val name: String? = null
    ) : Parcelable
}
