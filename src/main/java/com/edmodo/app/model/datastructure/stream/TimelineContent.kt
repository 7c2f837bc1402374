/*
 * Gives the timeline one shape for assignments, quizzes, events and tasks. Everything except the
 * creator and recipients defaults to null, so an implementing type overrides only the fields it
 * actually has.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.core.datastructure.LongIdentifiable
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
        get() = null

    val usersGroups: List<Long>?
        get() = null

    val recipientIds: RecipientIds?
        get() = null

    val genericClass: GenericClass?
        get() = null

    /**
     * Narrows the attachments of AttachmentsContent to a null default, so content without files
     * need not declare it.
     */
    override val attachments: com.edmodo.app.model.datastructure.AttachmentsSet?
        get() = null
}
