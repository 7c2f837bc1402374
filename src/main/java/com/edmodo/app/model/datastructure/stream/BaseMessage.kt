/*
 * The common shape of a post in a stream: content, author, recipients and attachments, all
 * nullable. contentText is a default read through content, so it is null whenever content is null,
 * and JsonIgnore keeps it out of JSON.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * A stream row that is a post of some kind (a message or a timeline item): it has content, an
 * author, recipients and attachments.
 */
interface BaseMessage : StreamItem {

    val content: MessageContent?

    val creator: User?

    val recipients: RecipientList?

    val attachments: AttachmentsSet?

    val contentText: String?
        @JsonIgnore get() = content?.contentText
}
