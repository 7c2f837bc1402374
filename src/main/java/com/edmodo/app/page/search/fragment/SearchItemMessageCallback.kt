/*
 * Routes clicks on message items shown in a search fragment to the matching screen or helper.
 * Message, comment, attachment, feedback, body-text and poll-action clicks all open the message
 * detail screen through one helper that starts it for a result on the fragment. New-message header
 * clicks pass through the email-verification check and then start the composer, also for a result.
 * Other actions go to MessageUtil or DeepLinkUtil with the fragment's activity. Like updates,
 * menu, poll-vote and message-teacher clicks do nothing.
 */
package com.edmodo.app.page.search.fragment

import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil

class SearchItemMessageCallback(
    private val mFragment: Fragment
) : MessageCallback, MessageStreamCallback, StreamContentTextView.StreamItemBodyTextClickListener {
    /**
     * The fragment's activity at the time of the action; actions come from its shown items.
     */
    private val mActivity: FragmentActivity
        get() = mFragment.requireActivity()

    override fun onAvatarClick(user: User?) {
        MessageUtil.onAvatarClick(mActivity, user)
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        // A null message ends the call here, so the media helper never sees null; the position is
        // passed unchanged.
        MessageUtil.onMediaPreviewItemClick(mFragment, message ?: return, position)
    }

    override fun onLikeCountTextClick(message: Message?) {
        // As with media preview, a null message returns early instead of reaching the helper.
        MessageUtil.onLikeCountTextClick(mActivity, message ?: return)
    }

    override fun onCommentButtonClick(message: Message?) {
        // Only this entry passes true, so the detail screen is told it was opened from the comment
        // button; every other route into launchMessageDetailActivity passes false.
        launchMessageDetailActivity(message, true)
    }

    /**
     * Nothing to refresh here when a like changes.
     */
    override fun onLikeUpdated(message: Message?) {
        // no op
    }

    override fun onMessageClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onMoreAttachmentsClick(message: Message?) {
        // Extra attachments are shown on the detail screen, not inline, so this reuses the plain
        // detail route.
        launchMessageDetailActivity(message, false)
    }

    override fun onFeedbackContainerClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onMessageTeacherClick(message: Message?) {
        // no op
    }

    /**
     * Every detail-screen route ends here, so the request code stays the same whichever click
     * opened it; the message goes to createIntent even when null.
     */
    private fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        val intent: Intent = MessageDetailActivity.createIntent(message, commentButtonClicked)
        // The request code is what the fragment's result handling must match to see the detail
        // screen's result.
        ActivityUtil.startActivityForResult(mFragment, intent, Code.MESSAGE_VIEW)
    }

    override fun onShareButtonClick(message: Message?) {
        MessageUtil.onShareButtonClick(mFragment, message)
    }

    override fun onMenuClick(message: Message?) {
        // No-op
    }

    override fun onPollWebLinkClick(v: View, url: String) {
        // Poll links and body links share DeepLinkUtil, so both resolve URLs the same way.
        DeepLinkUtil.handleLink(mActivity, url)
    }

    override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) {
        // no op
    }

    override fun onPollActionButtonClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onEventActionButtonClick(message: Message?) {
        MessageUtil.onEventActionButtonClick(mActivity, message)
    }

    override fun onAssignmentActionButtonClick(message: Message?) {
        MessageUtil.onAssignmentActionButtonClick(mActivity, message)
    }

    override fun onQuizActionButtonClick(message: Message?) {
        MessageUtil.onQuizActionButtonClick(mActivity, message)
    }

    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
        // The URL is read null-safely, so a template message without an action, or a null message,
        // still builds the intent with a null URL; the title comes from a fixed string resource.
        val intent = OneTimeTokenWebViewActivity.createIntent(
            templateMessage?.templateAction?.url,
            Edmodo.getStringById(R.string.question_of_the_day)
        )
        ActivityUtil.startActivity(mActivity, intent)
    }

    override fun onBodyTextClicked(message: Message) {
        // Body-text taps reuse onMessageClick, so they open the same detail screen as a tap on the
        // message.
        onMessageClick(message)
    }

    override fun onBodyLinkClicked(url: String): Boolean {
        DeepLinkUtil.handleLink(mActivity, url)
        // Returns true every time, after the URL has been passed on to DeepLinkUtil.
        return true
    }

    override fun onCommunityClick(community: Community?) {
        // A null community returns early, while the user overload below passes a null user on to
        // its helper.
        MessageUtil.showCommunityDetail(mActivity, community ?: return)
    }

    override fun onCommunityClick(user: User?) {
        MessageUtil.showPublisherCommunityDetail(mActivity, user)
    }

    override fun onLinkContentClick(link: Link?) {
        MessageUtil.showPublisherContent(mActivity, link)
    }

    override fun onLinkBrandClick(link: Link?) {
        MessageUtil.showPublisherDetail(mActivity, link)
    }

    override fun onLinkMoreClick(link: Link?) {
        MessageUtil.showLinkMore(mActivity, link)
    }

    /**
     * Returns false, so checkForEmailVerification always takes its else branch and opens the
     * composer.
     */
    private fun doesNewMessageRequireEmailVerification(): Boolean {
        return false
    }

    override fun onNewMessageHeaderClick() {
        // The header tap opens the composer without the camera; the take-photo tap below passes
        // true instead.
        checkForEmailVerification(false)
    }

    override fun onNewMessageHeaderTakePhotoClick() {
        checkForEmailVerification(true)
    }

    private fun checkForEmailVerification(didClickCameraIcon: Boolean) {
        // The guard is checked first, so the Session lookups are skipped while it returns false; a
        // toast is shown only when the guard holds and the user is neither a verified institution
        // member nor email-verified.
        if (doesNewMessageRequireEmailVerification()
            && !Session.isCurrentUserVerifiedInstitutionMember() && !Session.isCurrentUserEmailVerified
        ) {
            ToastUtil.showShort(R.string.verify_before_posting)
        } else {
            launchComposerActivity(didClickCameraIcon)
        }
    }

    /**
     * Starts the composer for a result under a different request code from the detail screen, so
     * result handling on the fragment can tell the two apart; isTakePicture carries whether the
     * camera icon was tapped.
     */
    private fun launchComposerActivity(didClickCameraIcon: Boolean) {
        ActivityUtil.startActivityForResult(
            mFragment,
            ComposerActivity.createIntent(
                ComposerData(isTakePicture = didClickCameraIcon)
            ),
            Code.MESSAGE_COMPOSE
        )
    }
}
