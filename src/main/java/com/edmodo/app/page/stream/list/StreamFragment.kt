/*
 * Shared base of the post streams. It builds the StreamAdapter with itself as the row callback and
 * turns row actions into new screens, composer launches, poll votes and inline video playback.
 * onViewCreated makes one EdmPlayerManager and an AutoPlayCalculatorHelper that follows the list's
 * scrolling. onResume and the network observer switch autoplay on or off, while refreshData and
 * each new first page pause or reset the player. Subclasses supply the recipient, share type and
 * posting options that launchComposerActivity puts into ComposerData. Results from the detail and
 * composer screens come back through onActivityResult.
 */
package com.edmodo.app.page.stream.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.registerNetworkStateObserver
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.unregisterNetworkStateObserver
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.common.video.EdmPlayerDelegate
import com.edmodo.app.page.common.video.JWPlayerDelegate
import com.edmodo.app.page.common.video.YouTubePlayerDelegate
import com.edmodo.app.page.common.video.mapper.EdmodoVideoErrorMsgMapper
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.page.stream.poll.PollResultActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.NetworkUtil
import com.edmodo.library.core.network.NetworkStateObserver
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * Base of the post streams (home, class or group, community, publisher, hashtag): a paged list of
 * stream items with the "new post" row on top when the user may post there. It opens posts,
 * composers, profiles and links, votes in polls, plays inline videos (automatically on Wi-Fi), and
 * takes back what the post detail and composer screens report.
 */
abstract class StreamFragment<InitData : Parcelable> : BasePagedFragment<InitData, StreamItem, StreamAdapter>(),
    MessageStreamCallback, StreamContentTextView.StreamItemBodyTextClickListener, OnKeyDownListener,
    NetworkStateObserver {

    /**
     * Counts the posts that arrived while the stream was not in front, on its tab.
     */
    interface BadgeManager {
        fun incrementBadgeCount(newItemCount: Int)

        fun clearBadge()
    }

    /**
     * When null, new posts are not counted anywhere.
     */
    private var badgeManager: BadgeManager? = null
    /**
     * Both stay null until onViewCreated runs with an activity. Every use goes through ?., so
     * earlier calls do nothing.
     */
    private var playerManager: EdmPlayerManager? = null
    private var autoPlayCalculatorHelper: AutoPlayCalculatorHelper? = null

    /** The recipient new posts go to, or null when the composer asks for them. */
    abstract fun getRecipient(): BaseRecipient?

    abstract fun getShareType(): ShareType

    /**
     * These options are read when the composer is launched and by checkForEmailVerification;
     * subclasses override them per stream.
     */
    open fun arePollsAllowed(): Boolean = true

    open fun doesNewMessageRequireEmailVerification(): Boolean = false

    open fun isSingleSelectRecipient(): Boolean = false

    open fun checkPostAsAdmin(): Boolean = false

    /** Parents read streams only; everyone else may post. */
    open fun shouldIncludeCreateMessageItem(): Boolean = !Session.isParent()

    /**
     * Open so a subclass can show a different row on top.
     */
    open fun addCreateMessageItem() {
        adapter.showCreateMessageItem()
    }

    fun setBadgeManager(badgeManager: BadgeManager?) {
        this.badgeManager = badgeManager
    }

    /**
     * This fragment is passed for both constructor parameters because it implements the callback
     * interfaces the adapter uses.
     */
    override fun createAdapter(): StreamAdapter = StreamAdapter(this, this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an activity no player is made, so inline videos and autoplay do nothing in this
        // view.
        val activity = activity ?: return
        val delegates = mutableSetOf<IEdmPlayerDelegate>(
            YouTubePlayerDelegate(activity),
            JWPlayerDelegate(activity),
            EdmPlayerDelegate(activity)
        )
        val manager = EdmPlayerManager(activity, lifecycle, delegates, true, EdmodoVideoErrorMsgMapper(),
            isMuteLayoutShown = true, isVideoTitleShown = false)
        playerManager = manager
        // The helper receives the ids of the video container and the player tag so it can find
        // videos in rows as the list scrolls.
        autoPlayCalculatorHelper = AutoPlayCalculatorHelper(manager, R.id.cardViewVideoContainer, R.id.sharedPlayerTag).also {
            view.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(it)
        }
    }

    /**
     * Autoplay follows the network while the stream is in front; the tab badge is cleared then.
     */
    override fun onResume() {
        super.onResume()
        // Clearing the badge here pairs with the !isResumed check in onDataAvailable.
        badgeManager?.clearBadge()
        registerNetworkStateObserver(this)
        // Applies the current network type at once instead of waiting for a change to be reported.
        runOnActivity { onNetworkStateChanged(NetworkUtil.getNetworkType(it)) }
    }

    override fun onPause() {
        unregisterNetworkStateObserver(this)
        super.onPause()
    }

    override fun onNetworkStateChanged(networkState: Int) {
        // Only on Wi-Fi do videos start by themselves.
        autoPlayCalculatorHelper?.autoPlayable = networkState == NetworkUtil.NETWORK_WIFI
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK && playerManager?.onBackPressed() == true

    override fun refreshData() {
        // Pausing first stops a video from playing while its row is replaced.
        playerManager?.pause()
        super.refreshData()
    }

    /**
     * A fresh first page replaces the list: the player leaves the old rows, the "new post" row is
     * put back, and the posts that were not there before count on the tab badge while the stream
     * is out of sight.
     */
    override suspend fun onDataAvailable(data: List<StreamItem>, preData: List<StreamItem>, isCache: Boolean, page: Int) {
        // The ids are collected before super replaces the list. For example, with 1, 2 and 3 shown
        // and a new page of 4, 1, 2 and 3 arriving while paused, the badge goes up by 1.
        val shownIds = adapter.list.mapNotNull { (it as? StreamMessage)?.messageId }.toSet()
        super.onDataAvailable(data, preData, isCache, page)
        if (page == 1) {
            playerManager?.onParentRefresh()
            if (shouldIncludeCreateMessageItem()) {
                addCreateMessageItem()
            }
            // A cached page, a first load with nothing shown yet, or a resumed stream adds nothing
            // to the badge.
            if (!isCache && shownIds.isNotEmpty() && !isResumed) {
                val newItemCount = data.count { it is StreamMessage && it.messageId !in shownIds }
                if (newItemCount > 0) {
                    badgeManager?.incrementBadgeCount(newItemCount)
                }
            }
        }
    }

    /**
     * A post detail reports the post changed (802) or deleted (801); a new post (806) reloads the
     * stream from the top.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.MESSAGE_VIEW -> {
                val message = data?.getParcelableExtra<Message>("message")
                when (resultCode) {
                    Code.MESSAGE_UPDATED -> adapter.update(message)
                    Code.MESSAGE_DELETE -> adapter.remove(message)
                }
            }
            // Other composer results leave the list as it is.
            Code.MESSAGE_COMPOSE -> if (resultCode == Activity.RESULT_OK) {
                refreshData()
                // The list jumps to the top, where the new post appears after the reload.
                scrollToTop()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** The stream items that show [message], by their place in the list. */
    fun filterMessageDate(message: Message?): Map<Int, StreamItem> =
        adapter.filter(StreamMessageFilter(message))

    /** Fetches [message] again and shows it where it is listed. */
    fun updateMessage(message: Message?) {
        message?.let { refreshMessage(it) }
    }

    /** Loads the banner ad shown on top of the stream. */
    fun refreshBannerAd() {
        val context = context ?: return
        // Users who are not eligible get no ad view at all.
        if (!Session.isCurrentUserAdsEligible) {
            return
        }
        val publisherAdView = PublisherAdView(context)
        AdsUtil.loadStreamHeaderBannerAd(this, publisherAdView, object : AdListener() {
            override fun onAdLoaded() {
                // The adapter receives the view only once an ad has loaded, so a failed load shows
                // nothing.
                adapter.setBannerAdView(publisherAdView)
            }
        })
    }

    open fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        ActivityUtil.startActivityForResult(this, MessageDetailActivity.createIntent(message, commentButtonClicked), Code.MESSAGE_VIEW)
    }

    open fun launchComposerActivity(didClickCameraIcon: Boolean) {
        // A null recipient gives an empty list. Multiple selection is the opposite of
        // isSingleSelectRecipient.
        ActivityUtil.startActivityForResult(this, ComposerActivity.createIntent(ComposerData(
            type = getShareType(),
            recipients = listOfNotNull(getRecipient()),
            isMultipleSelect = !isSingleSelectRecipient(),
            isCheckAsAdmin = checkPostAsAdmin(),
            isPollAllowed = arePollsAllowed(),
            isTakePicture = didClickCameraIcon
        )), Code.MESSAGE_COMPOSE)
    }

    private fun checkForEmailVerification(didClickCameraIcon: Boolean) {
        // The toast shows only when the stream requires verification and the user is neither a
        // verified institution member nor email-verified. A user with either one goes on to the
        // composer.
        if (doesNewMessageRequireEmailVerification() && !Session.isCurrentUserVerifiedInstitutionMember &&
            !Session.isCurrentUserEmailVerified) {
            ToastUtil.showShort(R.string.verify_before_posting)
        } else {
            launchComposerActivity(didClickCameraIcon)
        }
    }

    override fun onNewMessageHeaderClick() = checkForEmailVerification(false)

    override fun onNewMessageHeaderTakePhotoClick() = checkForEmailVerification(true)

    override fun onMessageClick(message: Message?) = launchMessageDetailActivity(message, false)

    /**
     * These areas open the detail screen without focusing the comment box. Only the comment button
     * passes true.
     */
    override fun onFeedbackContainerClick(message: Message?) = onMessageClick(message)

    override fun onMoreAttachmentsClick(message: Message?) = onMessageClick(message)

    override fun onPollActionButtonClick(message: Message?) = onMessageClick(message)

    override fun onCommentButtonClick(message: Message?) = launchMessageDetailActivity(message, true)

    override fun onBodyTextClicked(message: Message) = onMessageClick(message)

    override fun onBodyLinkClicked(url: String): Boolean {
        DeepLinkUtil.handleLink(activity, url)
        return true
    }

    override fun onHashtagClicked(message: Message, hashtag: String) {
        startActivity(HashtagStreamActivity.createIntent(hashtag))
    }

    override fun onAvatarClick(user: User?) {
        runOnActivity { MessageUtil.onAvatarClick(it, user) }
    }

    override fun onCommunityClick(user: User?) {
        runOnActivity { MessageUtil.showPublisherCommunityDetail(it, user) }
    }

    override fun onCommunityClick(community: Community?) {
        community ?: return
        runOnActivity { MessageUtil.showCommunityDetail(it, community) }
    }

    override fun onShareButtonClick(message: Message?) = MessageUtil.onShareButtonClick(this, message)

    override fun onMenuClick(message: Message?) {
    }

    override fun onLikeUpdated(message: Message?) {
    }

    override fun onLikeCountTextClick(message: Message?) {
        message ?: return
        runOnActivity { MessageUtil.onLikeCountTextClick(it, message) }
    }

    override fun onAssignmentActionButtonClick(message: Message?) {
        runOnActivity { MessageUtil.onAssignmentActionButtonClick(it, message) }
    }

    override fun onEventActionButtonClick(message: Message?) {
        runOnActivity { MessageUtil.onEventActionButtonClick(it, message) }
    }

    override fun onQuizActionButtonClick(message: Message?) {
        runOnActivity { MessageUtil.onQuizActionButtonClick(it, message) }
    }

    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
        ActivityUtil.startActivity(activity, OneTimeTokenWebViewActivity.createIntent(
            templateMessage?.templateAction?.url, null, R.string.question_of_the_day))
    }

    override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) = submitPollVote(pollAnswer, message)

    override fun onPollStatResultClick(message: Message?, poll: Poll?, index: Int) {
        ActivityUtil.startActivity(activity, PollResultActivity.createIntent(poll, index))
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        // A null message opens nothing.
        message?.let { MessageUtil.onMediaPreviewItemClick(this, it, position) }
    }

    override fun onLinkBrandClick(link: Link?) = MessageUtil.showPublisherDetail(activity, link)

    override fun onLinkContentClick(link: Link?) = MessageUtil.showPublisherContent(activity, link)

    override fun onLinkMoreClick(link: Link?) = MessageUtil.showLinkMore(activity, link)

    override fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
        // The player is prepared inside the row's container that was clicked, with that row's
        // video attachments.
        playerManager?.prepare(parent, videoAttachments)
    }

    override fun onMessageTeacherClick(message: Message?) {
    }
}
