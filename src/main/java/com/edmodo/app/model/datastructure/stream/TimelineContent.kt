package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Date

/**
 * The item of a timeline entry: an assignment, quiz, event or task, with who made it and who it
 * was given to. usersGroups holds the ids of the current user's groups it was given to, which
 * pick its class ([genericClass]).
 */
interface TimelineContent : MessageContent, AttachmentsContent, LongIdentifiable {

    val creator: User?

    val recipients: RecipientList?

    val createdAt: Date?
        @JsonIgnore get() = null

    val usersGroups: List<Long>?
        @JsonIgnore get() = null

    val recipientIds: RecipientIds?
        @JsonIgnore get() = null

    val genericClass: GenericClass?
        @JsonIgnore get() = null

    override val attachments: com.edmodo.app.model.datastructure.AttachmentsSet?
        @JsonIgnore get() = null
}
