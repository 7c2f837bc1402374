/*
 * Turns server story ids into notification kinds by lower-casing each constant's name, so a
 * constant's spelling is also its wire format.
 */
package com.edmodo.app.model.datastructure.notifications

/**
 * The kinds of notification, each sent by the server as its story id: the constant's name in
 * lower case ("group_join_request" for [GROUP_JOIN_REQUEST]).
 */
enum class NotificationType {
    ANNOUNCEMENT, ASSIGNED, ASSIGNMENT_COMMENT, ASSIGNMENT_GRADE, ASSIGNMENT_REMINDER, AUTHOR_MENTION,
    CONNECTION_REQUEST, EVENT, EXCLAMATION_POST, FOLLOW, GRADE, GROUPED_QUIZ_SUBMITTED, GROUPED_REPLY,
    GROUPED_TURNED_IN, GROUP_INVITATION, GROUP_JOIN_APPROVED, GROUP_JOIN_REQUEST, GROUP_MEMBERSHIP_ACCEPTED,
    GROUP_MEMBERSHIP_REJECTED, MARKETING_NOTIFICATION, MESSAGE, MESSAGE_COMMENT, MODERATED_MESSAGE,
    MODERATED_REPLY, NEW_ADMINISTRATION, NEW_COMMENT, NEW_CONNECTION, NEW_GROUP_MEMBER, NEW_QUIZ,
    NEW_RESOURCE, NEW_TOPIC_POST, NOTE, POLL, QUIZ_ASSIGNED, QUIZ_GRADE, QUIZ_REMINDER, QUIZ_SUBMITTED,
    REPLY, STANDALONE_GRADE, SUBMISSION, TIMELINE_COMMENT, TIMELINE_NEW_ADMIN_ITEM, TOPIC_FOLLOWED,
    TURNED_IN, VIOLATION;

    /**
     * Renaming a constant changes the id it matches. A new constant is recognised by its
     * lower-case name with no other change, and ordinals play no part in matching.
     */
    val storyId: String
        get() = name.lowercase()

    /**
     * fromStoryId scans every constant on each call; a null or unlisted id matches none of them
     * and gives null.
     */
    companion object {
        /** The type of a story id; null for one this app does not know. */
        fun fromStoryId(storyId: String?): NotificationType? = values().firstOrNull { it.storyId == storyId }
    }
}
