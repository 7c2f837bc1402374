/*
 * Gathers notification type keys as String constants, so code compares against shared values
 * instead of repeating literals. Every constant's value is its own name in lowercase, e.g.
 * QUIZ_DUE_TOMORROW is "quiz_due_tomorrow". These are plain strings, not an enum, so compare them
 * with equals rather than ==. A value that matches none of them is still just an ordinary string.
 */
package com.edmodo.androidlibrary.datastructure;

public class NotificationType {
    public static final String GENERAL = "general";
    /**
     * Quizzes and assignments each have a due key and a due-tomorrow key; events have only the
     * due-tomorrow key, next to EVENT_SCHEDULED.
     */
    public static final String QUIZ_DUE_TOMORROW = "quiz_due_tomorrow";
    public static final String QUIZ_DUE = "quiz_due";
    public static final String ASSIGNMENT_DUE_TOMORROW = "assignment_due_tomorrow";
    public static final String ASSIGNMENT_DUE = "assignment_due";
    public static final String MESSAGE_POSTED = "message_posted";
    /**
     * Reactions have separate keys for messages and for replies (REPLY_REACTION_RECEIVED).
     */
    public static final String MESSAGE_REACTION_RECEIVED = "message_reaction_received";
    public static final String GROUP_MEMBER_JOINED = "group_member_joined";
    public static final String ADDED_TO_GROUP = "added_to_group";
    public static final String QUIZ_SUBMITTED = "quiz_submitted";
    public static final String QUIZ_GRADED = "quiz_graded";
    public static final String ASSIGNMENT_SUBMITTED = "assignment_submitted";
    public static final String ASSIGNMENT_GRADED = "assignment_graded";
    public static final String BADGE_AWARDED = "badge_awarded";
    public static final String EVENT_SCHEDULED = "event_scheduled";
    public static final String EVENT_DUE_TOMORROW = "event_due_tomorrow";
    public static final String URGENT_MESSAGE_POSTED = "urgent_message_posted";
    public static final String PLANNER_TODOS_REMINDER = "planner_todos_reminder";
    public static final String CONNECTION_REQUESTED = "connection_requested";
    public static final String GROUP_MEMBERSHIP_REQUESTED = "group_membership_requested";
    public static final String ASSIGNMENT_COMMENT_POSTED = "assignment_comment_posted";
    public static final String DIRECT_MESSAGE_POSTED = "direct_message_posted";
    public static final String QUESTION_OF_THE_DAY = "question_of_the_day";
    public static final String NEW_CHAT_MESSAGE = "new_chat_message";
    public static final String REPLY_POSTED = "reply_posted";
    public static final String REPLY_REACTION_RECEIVED = "reply_reaction_received";
}
