/*
 * Each public function picks a string resource and passes its arguments to one of three helpers.
 * text fills a plain format, grouped chooses between a single and a plural form by count, and
 * reminder prefixes a reminder label. Formats and the order of their arguments live in the
 * resources, read through Edmodo.getStringById or getQuantityString, and each call returns a new
 * SpannableString.
 */
package com.edmodo.app.page.notification.fragment

import android.text.SpannableString
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.util.DateUtil
import java.util.Date

/**
 * The sentences of the notification rows, each a SpannableString the row then bolds parts of.
 * Grouped notifications name the latest person and count the others; missing names and texts
 * read as empty.
 */
object NotificationsStringFormatter {

    @JvmStatic
    fun getNoteNotificationTitle(creatorName: String?, content: String?) =
        text(R.string.notification_note_title, creatorName, content)

    @JvmStatic
    fun getAnnouncementNotificationTitle(creatorName: String?, content: String?) =
        text(R.string.notification_announcement_title, creatorName, content)

    @JvmStatic
    fun getPollNotificationTitle(creatorName: String?, content: String?) =
        text(R.string.notification_poll_title, creatorName, content)

    @JvmStatic
    fun getAssignmentNotificationTitle(creatorName: String?, assignmentTitle: String?) =
        text(R.string.notification_assignment_title, creatorName, assignmentTitle)

    @JvmStatic
    fun getAssignmentCommentNotificationTitle(creatorName: String?, assignmentTitle: String?, comment: String?) =
        text(R.string.notification_assignment_comment_title, creatorName, assignmentTitle, comment)

    /**
     * Here count comes first in the signature, while the reply and quiz variants take latestName
     * first; all of them pass the same order on to grouped.
     */
    @JvmStatic
    fun getGroupedTurnedInNotificationTitle(count: Int, latestName: String?, assignmentTitle: String?) =
        grouped(R.string.notification_turned_in_title, R.plurals.notification_grouped_turned_in_title,
            count, latestName, assignmentTitle)

    /**
     * latestName precedes count here, as in the other reply variant and the quiz variant.
     */
    @JvmStatic
    fun getGroupedReplyNotificationTitle(latestName: String?, count: Int, replyText: String?) =
        grouped(R.string.notification_reply_title, R.plurals.notification_grouped_reply_title,
            count, latestName, replyText)

    @JvmStatic
    fun getGroupedReplyAnnouncementNotificationTitle(latestName: String?, count: Int, replyText: String?) =
        grouped(R.string.notification_reply_announcement_title, R.plurals.notification_grouped_reply_announcement_title,
            count, latestName, replyText)

    @JvmStatic
    fun getQuizNotificationTitle(authorName: String?, quizName: String?) =
        text(R.string.notification_quiz_title, authorName, quizName)

    @JvmStatic
    fun getGroupedQuizSubmittedNotificationTitle(latestName: String?, count: Int, quizName: String?) =
        grouped(R.string.notification_quiz_submitted_title, R.plurals.notification_grouped_quiz_submitted_title,
            count, latestName, quizName)

    @JvmStatic
    fun getNewGroupMemberNotificationTitle(memberName: String?, groupName: String?) =
        text(R.string.notification_new_group_member_title, memberName, groupName)

    /** "description: start - end". */
    @JvmStatic
    fun getEventNotificationTitle(description: String?, startsAt: Date?, endsAt: Date?) =
        text(R.string.notification_event_title, description, Edmodo.getStringById(R.string.x_dash_y,
            DateUtil.getDateTimeString(startsAt), DateUtil.getDateTimeString(endsAt)))

    /**
     * The three reminder variants build the same text; the kind of event does not change the
     * wording.
     */
    @JvmStatic
    fun getReminderEventNotificationTitle(title: String?, creatorName: String?, startsAt: Date?) =
        reminder(title, creatorName, startsAt)

    @JvmStatic
    fun getReminderZoomEventNotificationTitle(title: String?, creatorName: String?, startsAt: Date?) =
        reminder(title, creatorName, startsAt)

    @JvmStatic
    fun getReminderTeamsEventNotificationTitle(title: String?, creatorName: String?, startsAt: Date?) =
        reminder(title, creatorName, startsAt)

    /**
     * The invitation label fills the first slot of the shared online-event format, and it is the
     * only difference between the Zoom and Teams variants.
     */
    @JvmStatic
    fun getZoomEventNotificationTitle(title: String?, creatorName: String?) =
        text(R.string.notification_online_event_title, Edmodo.getStringById(R.string.zoom_invitation), title, creatorName)

    @JvmStatic
    fun getTeamsEventNotificationTitle(title: String?, creatorName: String?) =
        text(R.string.notification_online_event_title, Edmodo.getStringById(R.string.teams_invitation), title, creatorName)

    /** Starts with "Reminder:", the part the row bolds first. */
    private fun reminder(title: String?, creatorName: String?, startsAt: Date?) = SpannableString(
        Edmodo.getStringById(R.string.reminder) + ": " + Edmodo.getStringById(
            R.string.notification_event_reminder_title, title ?: "", creatorName ?: "", DateUtil.getDateTimeString(startsAt)))

    /**
     * Null arguments become empty strings before formatting, so a missing name leaves a gap rather
     * than the word null; for example, a null creator and the content Hi are formatted as an empty
     * string and Hi.
     */
    private fun text(resId: Int, vararg args: String?) =
        SpannableString(Edmodo.getStringById(resId, *args.map { it ?: "" }.toTypedArray()))

    /** One person alone, or the latest one and the number of the others. */
    private fun grouped(singleResId: Int, pluralsResId: Int, count: Int, latestName: String?, subject: String?) =
        if (count <= 1) {
            // A count of 0 or 1, or a negative count, uses the single form with just the person
            // and the subject.
            text(singleResId, latestName, subject)
        } else {
            // The plural form counts the others besides the latest person. With a count of 4,
            // quantity 3 picks the plural, and the arguments are the name, 3 and the subject.
            SpannableString(Edmodo.getQuantityString(pluralsResId, count - 1, latestName ?: "", count - 1, subject ?: ""))
        }
}
