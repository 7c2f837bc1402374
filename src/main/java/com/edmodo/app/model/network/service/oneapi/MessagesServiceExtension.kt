/*
 * Builds posts from lists that come from the screens. Recipients go through
 * RecipientParams.create. From the List<*> of attachments only the Attachable elements are kept
 * before AttachmentParams.create, and any other element is dropped. The copy-on-groups calls make
 * one request per recipient, each with a one-element list, so three groups give three posts. A
 * null list makes no request and gives an empty list. If one call throws, the loop stops there,
 * and the posts already made stay.
 */
package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.model.params.RecipientParams

/**
 * Posts a note with [text] and [attachments] (the Attachables among them) to all [recipients]
 * at once.
 */
fun MessagesService.createNote(
    recipients: List<BaseRecipient>?,
    text: String?,
    attachments: List<*>?,
    senderId: Long?,
    isPublic: Boolean
): Message? =
    createMessage(
        "note",
        RecipientParams.create(recipients),
        text,
        AttachmentParams.create(attachments?.filterIsInstance<Attachable>()),
        senderId = senderId,
        isPublic = isPublic
    )

/**
 * Posts the note separately to each of [recipients], one post (or null) each.
 */
fun MessagesService.createNoteCopyOnGroups(
    recipients: List<BaseRecipient>?,
    text: String?,
    attachments: List<*>?,
    senderId: Long?,
    isPublic: Boolean
): List<Message?> =
    recipients.orEmpty().map { createNote(listOf(it), text, attachments, senderId, isPublic) }

/**
 * The poll version of createNote, with text and attachments left null. createPollCopyOnGroups
 * passes a null senderId.
 */
fun MessagesService.createPoll(poll: Poll?, recipients: List<BaseRecipient>?, senderId: Long?): Message? =
    createMessage("poll", RecipientParams.create(recipients), poll = poll, senderId = senderId)

/**
 * Posts the poll separately to each of [recipients], one post (or null) each.
 */
fun createPollCopyOnGroups(
    service: MessagesService,
    poll: Poll?,
    recipients: List<BaseRecipient>?
): List<Message?> =
    recipients.orEmpty().map { service.createPoll(poll, listOf(it), null) }
