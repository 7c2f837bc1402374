/*
 * Shows a paged stream of recent posts for a list of hashtag topics handed in through the fragment
 * arguments. newInstance stores the topics under KEY_TOPICS, onCreate reads them back, and both
 * live and cached page loads run through one getPageResult that queries the given service on the
 * IO dispatcher. Taps on stream items mostly pass the host activity and the item to MessageUtil,
 * while comment, message and attachment taps open message detail for a result. The new-message
 * header opens the composer for a result, and several callbacks do nothing on this screen.
 */
package com.edmodo.app.page.stream.hashtag

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.BaseMessage
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.list.StreamAdapter
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO

class RecentHashtagPostFragment : BasePagedFragment<Parcelable, StreamItem,
        StreamAdapter>(), MessageCallback,
        StreamContentTextView.StreamItemBodyTextClickListener, MessageStreamCallback {
    /**
     * Null when the fragment was created without a topics argument; a null list is passed on to
     * the query as a null topic string.
     */
    private var mTopics: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any page load, so getPageResult sees the topics supplied by newInstance.
        mTopics = arguments?.getStringArrayList(KEY_TOPICS)
    }

    override fun getLayoutId() = R.layout.fragment_recent_hashtag_post

    /**
     * The fragment is passed twice because it serves as both callback interfaces the adapter
     * takes.
     */
    override fun createAdapter() = StreamAdapter(this, this)

    /**
     * Live and cached loads share one query and differ only in which service object they pass.
     */
    override suspend fun getPageResult(page: Int) = getPageResult(OneAPI.service, page)

    override suspend fun getCachedPageResult(page: Int) = getPageResult(OneAPI.cache, page)

    internal suspend fun getPageResult(searchService: OneAPI.AllServices,
                                       page: Int): PageResult<StreamItem>? = asyncIO {
        searchService.getRecentHashtagResults(page,
                mTopics?.joinToString(","))
    }.await()?.map { it }

    override fun getNoDataString(): String {
        return getString(R.string.discover_more_hashtags)
    }

    override fun onAvatarClick(user: User?) {
        runOnActivity { MessageUtil.onAvatarClick(it, user) }
    }

    override fun onMessageTeacherClick(message: Message?) {
        // Prevent Message Teacher on Recent Hashtags
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        message ?: return
        MessageUtil.onMediaPreviewItemClick(this, message, position)
    }

    override fun onLikeCountTextClick(message: Message?) {
        message ?: return
        runOnActivity { MessageUtil.onLikeCountTextClick(it, message) }
    }

    override fun onCommentButtonClick(message: Message?) {
        launchMessageDetailActivity(message, true)
    }

    override fun onShareButtonClick(message: Message?) {
        MessageUtil.onShareButtonClick(this, message)
    }

    override fun onLikeUpdated(message: Message?) {
        // no op
    }

    override fun onEventActionButtonClick(message: Message?) {
        // A safe cast, so a message that is not a BaseMessage reaches MessageUtil as null.
        runOnActivity { MessageUtil.onEventActionButtonClick(it, message as? BaseMessage) }
    }

    override fun onAssignmentActionButtonClick(message: Message?) {
        runOnActivity { MessageUtil.onAssignmentActionButtonClick(it, message) }
    }

    override fun onQuizActionButtonClick(message: Message?) {
        // A plain cast, so this needs the message to be null or a BaseMessage; any other type
        // throws here.
        runOnActivity { MessageUtil.onQuizActionButtonClick(it, message as BaseMessage?) }
    }

    override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) {}

    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
        // Null when the template or its action is missing, and the intent is still built with that
        // null url.
        val url = templateMessage?.templateAction?.url
        ActivityUtil.startActivity(activity, OneTimeTokenWebViewActivity.createIntent(
                url,
                null,
                R.string.question_of_the_day))
    }

    override fun onMenuClick(message: Message?) {}

    override fun onCommunityClick(community: Community?) {
        community ?: return
        runOnActivity { MessageUtil.showCommunityDetail(it, community) }
    }

    override fun onCommunityClick(user: User?) {
        runOnActivity { MessageUtil.showPublisherCommunityDetail(it, user) }
    }

    /**
     * commentButtonClicked is true only for the comment button; every other path that opens detail
     * passes false.
     */
    private fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        val intent = MessageDetailActivity.createIntent(message, commentButtonClicked)
        // Started with the MESSAGE_VIEW request code, so any result comes back to this fragment.
        ActivityUtil.startActivityForResult(this, intent,
                Code.MESSAGE_VIEW)
    }

    override fun onBodyTextClicked(message: Message) {
        onMessageClick(message)
    }

    override fun onBodyLinkClicked(url: String): Boolean {
        DeepLinkUtil.handleLink(activity, url)
        // Returning true reports the link as handled after DeepLinkUtil gets it.
        return true
    }

    override fun onNewMessageHeaderClick() {
        checkForEmailVerification(false)
    }

    override fun onNewMessageHeaderTakePhotoClick() {
        checkForEmailVerification(true)
    }

    override fun onMessageClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onMoreAttachmentsClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onFeedbackContainerClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onPollActionButtonClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    /**
     * cameraIconClick is true for the take-photo header action and ends up as the composer's
     * isTakePicture flag.
     */
    private fun checkForEmailVerification(cameraIconClick: Boolean) {
        // All three conditions must hold before posting is blocked; because the first one is
        // always false here, the composer always opens.
        if (doesNewMessageRequireEmailVerification() &&
                !Session.isCurrentUserVerifiedInstitutionMember() &&
                !Session.isCurrentUserEmailVerified) {
            ToastUtil.showShort(R.string.verify_before_posting)
        } else {
            launchComposerActivity(cameraIconClick)
        }
    }

    private fun doesNewMessageRequireEmailVerification(): Boolean {
        return false
    }

    private fun launchComposerActivity(cameraIconClick: Boolean) {
        // A new post from this screen is always public, and it is started with the MESSAGE_COMPOSE
        // request code.
        ActivityUtil.startActivityForResult(this,
                ComposerActivity.createIntent(
                        ComposerData(type = ShareType.PUBLIC, isTakePicture = cameraIconClick)),
                Code.MESSAGE_COMPOSE)
    }

    override fun onHashtagClicked(message: Message, hashtag: String) {
        startActivity(HashtagStreamActivity.createIntent(hashtag))
    }

    override fun initNoDataView(layout: View) {
        super.initNoDataView(layout)

        // Looks up the no-data text on the fragment's own root view rather than on the layout
        // passed in, and needs that view to exist.
        val textviewNoData = view!!.findViewById<TextView>(R.id.textviewNoData)
        // Tapping the empty-state text opens the hashtag tab screen, passing 1 to createIntent.
        textviewNoData?.setOnClickListener { ActivityUtil.startActivity(
                this, HashtagTabActivity.createIntent(
                1)) }
    }

    override fun onLinkContentClick(link: Link?) {
        runOnActivity { MessageUtil.showPublisherContent(it, link) }
    }

    override fun onLinkBrandClick(link: Link?) {
        runOnActivity { MessageUtil.showPublisherDetail(it, link) }
    }

    override fun onLinkMoreClick(link: Link?) {
        runOnActivity { MessageUtil.showLinkMore(it, link) }
    }

    companion object {
        internal const val KEY_TOPICS = "topics"

        @JvmStatic fun newInstance(topics: List<String>) =
                RecentHashtagPostFragment().applyArguments {
                    // Copies the topics into an ArrayList because the bundle accepts only that
                    // type for string lists.
                    putStringArrayList(KEY_TOPICS, ArrayList(topics))
                }
    }
}
