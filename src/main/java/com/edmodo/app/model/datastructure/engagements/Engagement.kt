package com.edmodo.app.model.datastructure.engagements

import com.edmodo.app.model.datastructure.recipients.User
import java.util.Date

/**
 * One user's engagement with an item, such as viewing an assignment ([engagementType] "view").
 */
data class Engagement(
    val id: Long,
    val engagementType: String?,
    val user: User?,
    val createdAt: Date?
)
