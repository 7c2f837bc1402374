/*
 * Routes a tapped notification to the screen that shows its subject, or shows a short toast when
 * the expected item is missing. startNotificationDetailActivity switches on the notification type.
 * It reads the target, messageData, creator or topics and casts them down to the concrete model
 * the type implies. Timeline items and group memberships are first fetched on an IO dispatcher
 * inside a UI coroutine, so those screens open after the call has already returned. Network errors
 * on those paths become toasts, and HTTP 403 gets its own access-permission message. The
 * moderated-post and topic paths send tracking events before they navigate.
 */
@file:JvmName("NotificationsHelper")

package com.edmodo.app.page.notification.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.assignments.Assignment
import com.edmodo.app.model.datastructure.grades.Grade
import com.edmodo.app.model.datastructure.notifications.Notification
import com.edmodo.app.model.datastructure.notifications.NotificationTarget
import com.edmodo.app.model.datastructure.notifications.NotificationType
import com.edmodo.app.model.datastructure.quizzes.Quiz
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.group.GroupModeratedPostsActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.stream.detail.AnnouncementDetailActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.hashtag.RecentHashtagPostActivity
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.track.ModeratedPostModule
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection

/**
 * Every branch uses safe casts, so a target of an unexpected class ends in a toast rather than a
 * ClassCastException. Types not listed fall into the empty else branch and do nothing, with no
 * toast. In the `?.let { ... } ?: toast` branches, the toast fires only when the cast or id chain
 * yields null, because the navigation calls return Unit.
 */
fun startNotificationDetailActivity(context: Context, notification: Notification) {
    val notificationTarget = notification.target
    when (notification.typeEnum) {
        NotificationType.ASSIGNMENT_REMINDER -> {
            val assignment =
                notificationTarget as? Assignment
            assignment?.id?.let { assignmentId ->
                startTimelineDetailActivity(
                    context,
                    MessageUtil.getTimelineId("assignment", assignmentId)
                )
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // A grade target reaches its assignment through taskItem, so a grade whose taskItem is not
        // an Assignment shows the deleted-item toast.
        NotificationType.ASSIGNMENT_GRADE -> {
            val grade =
                notificationTarget as? Grade
            val assignment =
                grade?.taskItem as? Assignment
            assignment?.id?.let { assignmentId ->
                startTimelineDetailActivity(
                    context,
                    MessageUtil.getTimelineId("assignment", assignmentId)
                )
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // This is the same Grade-to-taskItem path as ASSIGNMENT_GRADE, but it requires a Quiz and
        // builds a "quiz" timeline ID.
        NotificationType.QUIZ_GRADE -> {
            val grade =
                notificationTarget as? Grade
            val quiz = grade?.taskItem as? Quiz
            quiz?.id?.let { id ->
                startTimelineDetailActivity(context, MessageUtil.getTimelineId("quiz", id))
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // This walks Reply -> timeline -> content -> Assignment, and a null at any step shows
        // not_available instead of the deleted-item message. The early return is safe because the
        // when is the last statement of the function.
        NotificationType.TIMELINE_COMMENT -> {
            val reply =
                notificationTarget as? Reply
            val timeline = reply?.timeline
            val itemContent = timeline?.content
            val assignment =
                itemContent as? Assignment
            val assignmentId = assignment?.id
            if (assignmentId == null) {
                ToastUtil.showShort(context.getString(R.string.not_available))
                return
            }
            startTimelineDetailActivity(context, MessageUtil.getTimelineId("assignment", assignmentId))
        }
        NotificationType.SUBMISSION -> {
            // The tracking event is sent before the group lookup, so it is recorded even when
            // openModeratedPostActivity then shows the deleted-item toast.
            ModeratedPostModule.ModeratedPostNotificationClick().send("message")
            openModeratedPostActivity(context, notificationTarget)
        }
        NotificationType.VIOLATION -> {
            // Only Reply targets send a tracking event here, with parentReplyId 0L marking a
            // top-level reply. A Message target still opens the moderated posts screen without
            // one.
            if (notificationTarget is Reply) {
                // a reply without a parent reply is a top-level reply
                if (notificationTarget.parentReplyId == 0L) {
                    ModeratedPostModule.ModeratedPostNotificationClick().send("reply")
                } else {
                    ModeratedPostModule.ModeratedPostNotificationClick().send("sub_reply")
                }
            }
            openModeratedPostActivity(context, notificationTarget)
        }
        // These four types take the message ID from notification.messageData, not from the target,
        // so the target's class plays no part in them.
        NotificationType.MESSAGE,
        NotificationType.EXCLAMATION_POST,
        NotificationType.REPLY,
        NotificationType.GROUPED_REPLY -> {
            val messageData = notification.messageData
            messageData?.messageId?.let { id ->
                startActivity(MessageDetailActivity.createIntent(id), context)
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // FOLLOW opens the profile of the user who created the notification, not anything in the
        // target.
        NotificationType.FOLLOW -> {
            val user = notification.creator
            user?.id?.let { id -> startActivity(ProfileActivity.createIntent(id), context) }
                ?: ToastUtil.showShort(context.getString(R.string.not_available))
        }
        NotificationType.AUTHOR_MENTION -> {
            val message =
                notificationTarget as? Message
            val messageId = message?.id
            messageId?.let { id ->
                if (notificationTarget.contentType == ApiTypes.ANNOUNCEMENT) {
                    startActivity(
                        AnnouncementDetailActivity.createIntent(id),
                        context
                    )
                } else {
                    startActivity(MessageDetailActivity.createIntent(id), context)
                }
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        NotificationType.ANNOUNCEMENT -> {
            val messageData = notification.messageData
            val announcementId = messageData?.messageId
            announcementId?.let { id ->
                startActivity(AnnouncementDetailActivity.createIntent(id), context)
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // A comment on a message opens the parent message, using the reply's messageId.
        NotificationType.MESSAGE_COMMENT -> {
            val reply = notificationTarget as? Reply
            val replyMessageId = reply?.messageId
            replyMessageId?.let { id ->
                startActivity(MessageDetailActivity.createIntent(id), context)
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // This walks Message -> content as TimelineItem -> content as Assignment, and any other
        // shape shows the deleted-item toast.
        NotificationType.NEW_COMMENT -> {
            val message = notificationTarget as? Message
            val timelineItem = message?.content as? TimelineItem
            val itemContent = timelineItem?.content
            val assignment = itemContent as? Assignment
            assignment?.id?.let { id ->
                startTimelineDetailActivity(context, MessageUtil.getTimelineId("assignment", id))
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // NEW_QUIZ uses the same Message -> TimelineItem walk as NEW_COMMENT, but expects a Quiz
        // at the end.
        NotificationType.NEW_QUIZ -> {
            val message = notificationTarget as? Message
            val timelineItem = message?.content as? TimelineItem
            val itemContent = timelineItem?.content
            val quiz = itemContent as? Quiz
            quiz?.id?.let { id ->
                startTimelineDetailActivity(context, MessageUtil.getTimelineId("quiz", id))
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        // Only the cast is checked, and quiz.id is passed straight to getTimelineId.
        NotificationType.QUIZ_REMINDER -> {
            val quiz =
                notificationTarget as? Quiz
            if (quiz == null) {
                ToastUtil.showShort(R.string.not_available)
                return
            }
            startTimelineDetailActivity(
                context,
                MessageUtil.getTimelineId("quiz", quiz.id)
            )
        }
        // Accepted and rejected memberships both go through the membership lookup in
        // startGroupDetailActivity. The screen that opens depends on what the server returns, not
        // on which of the two types arrived.
        NotificationType.GROUP_MEMBERSHIP_REJECTED,
        NotificationType.GROUP_MEMBERSHIP_ACCEPTED -> {
            if (notificationTarget is Group) {
                startGroupDetailActivity(context, notificationTarget)
            } else {
                ToastUtil.showShort(R.string.not_available)
            }
        }
        // A resource notification's target is an Event, so the timeline ID uses the "event" kind.
        NotificationType.NEW_RESOURCE -> {
            val event =
                notificationTarget as? Event
            if (event != null) {
                startTimelineDetailActivity(
                    context,
                    MessageUtil.getTimelineId("event", event.id)
                )
            } else {
                ToastUtil.showShort(R.string.not_available)
            }
        }
        NotificationType.NEW_ADMINISTRATION -> {
            val message = notificationTarget as? Message
            val timelineItem = message?.content as? TimelineItem
            val itemContent = timelineItem?.content
            val quiz = itemContent as? Quiz
            quiz?.id?.let { id ->
                startTimelineDetailActivity(context, MessageUtil.getTimelineId("quiz", id))
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        NotificationType.TIMELINE_NEW_ADMIN_ITEM -> {
            val message = notificationTarget as? Message
            val timelineItem = message?.content as? TimelineItem
            val itemContent = timelineItem?.content
            val assignment = itemContent as? Assignment
            assignment?.id?.let { id ->
                startTimelineDetailActivity(context, MessageUtil.getTimelineId("assignment", id))
            } ?: ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        }
        NotificationType.TOPIC_FOLLOWED -> startTopicDetailActivity(
            context,
            notification
        )
        else -> {
        }
    }
}

/**
 * Only Message and Reply targets can yield a group, and only the first recipient group is used. A
 * null target, another target class, or an empty or null group list all end in the deleted-item
 * toast.
 */
private fun openModeratedPostActivity(context: Context, notificationTarget: NotificationTarget?) {
    var group: Group? = null
    if (notificationTarget is Message) {
        notificationTarget.recipients?.groups?.let { groups ->
            if (groups.isNotEmpty()) {
                group = groups[0]
            }
        }
    } else if (notificationTarget is Reply) {
        val recipients = notificationTarget.recipients
        recipients?.groups?.let { groups ->
            if (groups.isNotEmpty()) {
                group = groups[0]
            }
        }
    }

    // The value is copied into a val because group is a local var assigned inside lambdas, which
    // Kotlin will not smart-cast to non-null.
    val target = group
    if (target == null) {
        ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
        return
    }

    // Only a groupUserTypeInt of exactly 0 maps to "class_type". Every other value, including
    // negatives, maps to "group_type".
    val groupType = when(target.groupUserTypeInt) {
        0 -> {
            "class_type"
        }
        else ->{
            "group_type"
        }
    }
    startActivity(GroupModeratedPostsActivity.createIntent(target.id, groupType), context)

    // overridePendingTransition must follow startActivity directly to apply to that launch. It
    // needs an Activity, so other contexts get the default animation. The 0 means no exit
    // animation.
    if (context is Activity) {
        context.overridePendingTransition(R.anim.push_up_in, 0)
    }
}

/**
 * This keeps the call sites in intent-first order and delegates to ActivityUtil.
 */
private fun startActivity(intent: Intent, context: Context) {
    ActivityUtil.startActivity(context, intent)
}


/**
 * Starts the timeline detail activity.
 *
 * @param timelineId The timeline's ID.
 */
private fun startTimelineDetailActivity(context: Context, timelineId: String) {
    // launchUI returns at once, and the detail screen opens only after the timeline item has been
    // fetched off the main thread. Only NetworkError is caught here. The "bell_notification" tag
    // and the null second argument go to TimelineItemDetailActivity unchanged.
    launchUI {
        try {
            val timelineItem = withIO { OneAPI.getService().getTimelineItemById(timelineId) }
            startActivity(
                TimelineItemDetailActivity.createIntent(
                    timelineItem, null,
                    "bell_notification"
                ), context
            )
        } catch (e: NetworkError) {
            LogUtil.e(e)
            // A 403 gets the dedicated access_permission toast, and every other status code is
            // passed to NetworkErrorHandler's generic toast.
            if (e.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                ToastUtil.showShort(R.string.access_permission)
            } else {
                NetworkErrorHandler.showToast(e)
            }
        }
    }
}

/**
 * Starts group detail activity.
 *
 * @param group The group sent in notification.
 */
private fun startGroupDetailActivity(context: Context, group: Group) {
    launchUI {
        try {
            // This queries the current user's membership in this one group, so the result depends
            // on Session holding the signed-in user.
            val result = withIO {
                OneAPI.getService().getUserGroupMemberships(Session.getCurrentUserId(), group.id)
            }
            val data = result?.data
            // getOrNull(0) makes a null or empty membership list a silent no-op, with no toast and
            // no navigation.
            val membership = data?.getOrNull(0)

            membership?.let { groupMembership ->
                val mainType = obtainMainType(groupMembership)
                val memberGroup = groupMembership.group
                // When the membership carries no group, groupId falls back to 0L and is still
                // passed to dispatchGroupClassDetailIntent.
                val groupId = memberGroup?.id ?: 0L

                ActivityUtil.startActivity(
                    context, dispatchGroupClassDetailIntent(
                        context, mainType, groupId, groupMembership
                    )
                )
            }
        } catch (e: NetworkError) {
            // The 403 handling matches startTimelineDetailActivity, but this path does not log the
            // error first.
            if (e.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                ToastUtil.showShort(R.string.access_permission)
            } else {
                NetworkErrorHandler.showToast(e)
            }
        }
    }
}

/**
 * Starts topic detail activity.
 *
 * @param notification The topicFollow related notification.
 */
private fun startTopicDetailActivity(context: Context, notification: Notification) {
    // Non-Topic entries and topics with a null name are dropped. For example, [Topic "math", Topic
    // with null name] becomes ["math"].
    val topics = notification.topics?.let { topics ->
        topics.filterIsInstance<Topic>()
            .mapNotNull { topic ->
                topic.name
            }
    }
    // isNullOrEmpty covers both a null topics list and a list that held no usable names, and both
    // cases show the deleted-item toast. The tracking event fires only when navigation actually
    // happens.
    if (!topics.isNullOrEmpty()) {
        TrackAction.ActionNotificationNewTopicClick().send()
        startActivity(
            RecentHashtagPostActivity.createIntent(topics.toMutableList()),
            context
        )
    } else {
        ToastUtil.showShort(R.string.the_item_related_to_this_notification_has_been_deleted)
    }
}
