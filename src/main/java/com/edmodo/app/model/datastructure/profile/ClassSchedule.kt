package com.edmodo.app.model.datastructure.profile

/**
 * A class a teacher's profile lists in its schedule: subject, hours and room.
 */
data class ClassSchedule(val subject: String?, val hours: String?, val location: String?)
