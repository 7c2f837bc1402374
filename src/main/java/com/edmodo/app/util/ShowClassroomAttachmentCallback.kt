/*
 * Supplies AttachmentsUtil with the intents for screens opened from a classroom attachment:
 * message and announcement details, a timeline preview, a resource detail and the discover tab.
 * Most methods delegate to the target activity's createIntent. Only the discover intent is built
 * from the held context.
 */
package com.edmodo.app.util

import android.content.Context
import android.content.Intent
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.discover.DiscoverTabActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.stream.detail.AnnouncementDetailActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.todo.TimelineItemPreviewActivity

class ShowClassroomAttachmentCallback(private val context: Context) : AttachmentsUtil.ActivityIntentCallback {
    override fun getMessageDetailIntent(messageId: Long): Intent {
        // Only the id is known here, so an empty string fills createIntent's second argument.
        return MessageDetailActivity.createIntent(messageId, "")
    }

    override fun getMessageDetailIntent(message: Message, replyButtonClicked: Boolean): Intent {
        return MessageDetailActivity.createIntent(message, replyButtonClicked)
    }

    override fun getTimelinePreviewIntent(attachment: Attachable): Intent {
        return TimelineItemPreviewActivity.createIntent(attachment)
    }

    override fun getResourceDetailIntent(deepLink: String?): Intent {
        return ResourceDetailActivity.createIntent(deepLink)
    }

    override fun getDiscoverTabIntent(): Intent? {
        // Parent sessions get null, so there is no discover screen to open for them. Every other
        // session gets an explicit intent for DiscoverTabActivity.
        return if (Session.isParent) null else Intent(context, DiscoverTabActivity::class.java)
    }

    override fun getAnnouncementDetailIntent(announcementId: Long): Intent {
        return AnnouncementDetailActivity.createIntent(announcementId)
    }
}
