/*
 * The MessageCallback interface collects the events raised by stream message views, such as
 * avatar, community, share, like, poll, link, media and menu actions. Most events are abstract and
 * must be handled by the implementer. Some carry defaults: they do nothing, return false, forward
 * to another callback, or act directly through BrowserUtil, a tooltip or an activity launch. A
 * private extension on the Edmodo application starts task creation, using the application itself
 * as the Context when the caller supplies none.
 */
package com.edmodo.app.page.stream.detail

import com.edmodo.app.page.todo.task.TaskCreationActivity
import com.edmodo.app.util.ActivityUtil
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.Check
import com.edmodo.app.widget.ViewTooltip
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment

interface MessageCallback {

    /**
     * Implementers that do not override this report "NONE".
     */
    val streamFrom: String
        get() = "NONE"

    fun onCollapseItem(streamItem: StreamItem?) {

    }

    fun onAvatarClick(user: User?)

    fun onCommunityClick(user: User?)

    fun onCommunityClick(community: Community?)

    fun onShareButtonClick(message: Message?)

    fun onCommentButtonClick(message: Message?)

    fun onMenuClick(message: Message?)

    fun onLikeUpdated(message: Message?)

    fun onLikeCountTextClick(message: Message?)

    fun onAssignmentActionButtonClick(message: Message?)

    fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?)

    fun onEventActionButtonClick(message: Message?)

    fun onQuizActionButtonClick(message: Message?)

    fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer)

    /**
     * By default the URL opens in a custom tab, using the clicked view's context.
     */
    fun onPollWebLinkClick(v: View, url: String) {
        BrowserUtil.launchEdmodoCustomTab(v.context, url)
    }

    fun onPollStatResultClick(message: Message?, poll: Poll?, index: Int) {
        // No-op
    }

    fun onMediaPreviewItemClick(message: Message?, position: Int)

    fun onLinkBrandClick(link: Link?)

    fun onLinkContentClick(link: Link?)

    /**
     * By default a more-click is handled exactly like a brand click.
     */
    fun onLinkMoreClick(link: Link?) {
        onLinkBrandClick(link)
    }

    fun onChecklistClick(strId: Long) {
        // No-op implementation
    }

    fun onBodyLinkClicked(url: String): Boolean {
        return false
    }

    fun onDiscoverItemClick(discoverCard: IDiscoverCard?) {
        // DO NOTHING
    }

    fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
    }

    /**
     * By default the message-teacher button is hidden for every creator.
     */
    fun isShowMsgTeacherBtn(creator: User?): Boolean {
        return false
    }

    fun onMessageTeacherClick(message: Message?)

    fun onRecipientSignClick(anchorView: View?, audiences: String?) {
        // The method returns silently when there is no anchor, no resources, or empty audience
        // text, so no empty tooltip is shown.
        if (anchorView == null || anchorView.resources == null) {
            return
        }

        if (Check.isNullOrEmpty(audiences)) {
            return
        }

        val resources = anchorView.resources
        // The tooltip is dismissed by touching outside it rather than by a timer, since autoHide
        // is off; it uses 12sp text and a 250 fade animation.
        ViewTooltip.on(anchorView)
                .canceledOnTouchOutside(true)
                .adjustPositionAutomatically(true)
                .textSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                .text(audiences)
                .maxWidth(0.6f)
                .autoHide(false, 0)
                .color(resources.getColor(R.color.black))
                .animation(ViewTooltip.FadeTooltipAnimation(250))
                .show()
    }

    fun onAddToPlanButtonClick(context: Context?, message: Message?) {
        // This goes through the Edmodo instance so that a null context still has the application
        // to launch from.
        Edmodo.getInstance().startTaskCreationActivity(context, message)
    }

}

/** Opens the task page for [message] from [context], or from the application without one. */
private fun Edmodo.startTaskCreationActivity(context: Context?, message: Message?) {
    // The Elvis operator falls back to the application, which is itself a Context, when the caller
    // passes null.
    ActivityUtil.startActivity(context ?: this, TaskCreationActivity.createIntent(message))
}
