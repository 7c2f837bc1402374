/*
 * Reads the push data from the launching activity's intent. It reports the open first, then checks
 * that the notification is for the signed-in user. Next it maps notification type, resource type
 * and resource id to a target intent, starts that intent or SplashActivity, and finally calls
 * onFinish.
 */
package com.edmodo.app.application

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.page.chat.ChatActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.notification.NotificationsActivity
import com.edmodo.app.page.notification.fragment.NotificationsFragment
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.util.ActivityUtil

/**
 * Opens what a tapped push notification is about, from the extras of the push data:
 * notification_type, resource_type, resource_id, delivery_id and user_id. A post opens its detail,
 * a chat room its chat, a timeline item ("assignment:42:7", that is entity:id:user) its detail,
 * a class invitation the requests list, where it is answered. Anything else, or a notification
 * meant for another user, starts the app as usual. The open is reported with the delivery id.
 */
object NotificationRouter {

    /**
     * The entity that a timeline notification type must name in the first part of its resource id.
     * A type missing here maps to null, so no timeline item matches it.
     */
    private val TIMELINE_ENTITIES = mapOf(
        "assignment_due" to "assignment",
        "assignment_due_tomorrow" to "assignment",
        "assignment_submitted" to "assignment",
        "assignment_graded" to "assignment",
        "quiz_due" to "quiz",
        "quiz_due_tomorrow" to "quiz",
        "quiz_submitted" to "quiz",
        "quiz_graded" to "quiz",
        "event_scheduled" to "event",
        "event_due_tomorrow" to "event"
    )

    /**
     * Only these types open a message; any other type with resource_type "message" falls back to
     * the splash screen.
     */
    private val MESSAGE_TYPES = setOf("message_posted", "direct_message_posted", "urgent_message_posted")

    @JvmStatic
    fun routeNotificationClick(activity: FragmentActivity, onFinish: () -> Unit) {
        val extras = activity.intent
        // A missing or empty delivery id reports nothing.
        extras.getStringExtra("delivery_id")?.takeIf { it.isNotEmpty() }?.let {
            NotificationUtil.trackEvent("open", it)
        }
        // A missing user_id counts as this user. A present one must equal the signed-in user's id
        // as text, for example "15" against 15.
        val forThisUser = extras.getStringExtra("user_id")?.let { it == Session.currentUserId.toString() } ?: true
        val target = if (forThisUser) {
            targetIntent(
                extras.getStringExtra("notification_type"),
                extras.getStringExtra("resource_type"),
                extras.getStringExtra("resource_id")
            )
        } else {
            null
        }
        // An activity is started either way, and onFinish only runs after that, so the caller can
        // close itself.
        ActivityUtil.startActivity(activity, target ?: Intent(activity, SplashActivity::class.java))
        onFinish()
    }

    private fun targetIntent(notificationType: String?, resourceType: String?, resourceId: String?): Intent? {
        // Without a resource id nothing is targeted, not even a class invitation, because this
        // check comes first.
        if (resourceId.isNullOrEmpty()) return null
        if (notificationType == "group_invitation") {
            return Intent(Edmodo.getInstance(), NotificationsActivity::class.java)
                .putExtra("sub_tab", NotificationsFragment.TYPE_REQUESTS_NOTIFICATION)
        }
        return when (resourceType) {
            "message" -> resourceId.toLongOrNull()
                ?.takeIf { notificationType in MESSAGE_TYPES }
                ?.let { MessageDetailActivity.createIntent(it) }
            "chat_room" -> resourceId.toLongOrNull()
                ?.takeIf { notificationType == "new_chat_message" }
                ?.let { ChatActivity.createIntent(it) }
            "timeline_item" -> resourceId.split(":").takeIf {
                // For "assignment:42:7" with type assignment_graded and signed-in user 7, the
                // parts are assignment, 42 and 7. There are three, the first equals the mapped
                // entity and the last equals the user, so the whole original string is passed on.
                // "quiz:42:7" with the same type fails the entity check.
                it.size == 3 && it[0] == TIMELINE_ENTITIES[notificationType] &&
                    it[2] == Session.currentUserId.toString()
            }?.let { TimelineItemDetailActivity.createIntent(resourceId) }
            else -> null
        }
    }
}
