package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.recipients.User

/**
 * Asks to join the school [schoolId].
 */
fun ProfilesService.updateProfileSchoolById(schoolId: Long): User? = updateProfileSchool(schoolId)
