package com.edmodo.app.model.datastructure.profile

/**
 * A degree on a teacher's profile.
 */
data class Education(
    val id: Long,
    val year: String?,
    val degreeName: String?,
    val fieldOfStudyName: String?,
    val educationalInstitutionName: String?
)
