/*
 * Shows one announcement with its replies, a comment box, a banner ad and inline video.
 * getInitData fetches the announcement and its first replies page in parallel and packs them into
 * a Data. onInitDataAvailable takes that Data, stores the announcement and calls initViews, which
 * fills the adapter and sets up replying, the ad and the GIF buttons. The player manager and
 * autoplay helper are built in onViewCreated, and onNetworkStateChanged toggles autoplay between
 * onResume and onPause. Likes and new replies update mAnnouncement, which is sent back through
 * both the activity result and the event bus.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.fragment
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.setResult
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.network.APIBuilder
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.common.video.EdmPlayerDelegate
import com.edmodo.app.page.common.video.JWPlayerDelegate
import com.edmodo.app.page.common.video.YouTubePlayerDelegate
import com.edmodo.app.page.common.video.mapper.EdmodoVideoErrorMsgMapper
import com.edmodo.app.page.stream.composer.gif.GifStreamActivity
import com.edmodo.app.page.stream.composer.gif.GifStreamHelper
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.list.views.AnnouncementDetailViewHolder
import com.edmodo.app.page.stream.AnnouncementPeopleWhoLikeActivity
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AdsUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.util.setSupportsChangeAnimations
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.NetworkUtil
import com.edmodo.library.core.datastructure.longIdOrZero
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.network.NetworkStateObserver
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper
import com.edmodo.library.ui.videoplayer.constants.EdmErrorMsgMapper
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate
import com.edmodo.library.util.cache.getParcelCache
import com.edmodo.library.util.cache.putParcelCache
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.message_detail_fragment.view.addCommentView
import kotlinx.android.synthetic.main.message_detail_fragment.view.recyclerView
import kotlinx.coroutines.Deferred

/**
 * The adapter from createAdapter gets this fragment as both of its listeners, so the click, reply
 * and GIF callbacks below all land here.
 */
class AnnouncementDetailFragment : BaseRepliesFragment<AnnouncementDetailFragment.Companion.Data, AnnouncementDetailAdapter>(),
        ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener,
        AnnouncementDetailViewHolder.AnnouncementCallback, OnKeyDownListener, NetworkStateObserver,
        BaseRepliesAdapter.RepliesAdapterListener {

    /**
     * Built in onViewCreated only when an activity is attached; while it is null,
     * onNetworkStateChanged does nothing.
     */
    private var mAutoPlayCalculatorHelper: AutoPlayCalculatorHelper? = null
    /**
     * Null until onViewCreated; refreshData, initViews, the back key and inline video clicks all
     * reach it through null-safe calls, so they do nothing without it.
     */
    private var mPlayerManager: EdmPlayerManager? = null

    // Info of the announcement to be shown.
    private var mAnnouncement: Announcement? = null

    /**
     * Read from "announcement_id", falling back to the cached announcement's id and then to 0; it
     * is the cache key and the id in every API call here.
     */
    private var mMessageId: Long = 0

    /**
     * Set to true only by showGiphyAttachmentButton.
     */
    private var mEnableGiphyAttachment = false

    /**
     * Follows the GIF entrance state: true after enableGiphyEntranceButton, false after
     * disableGiphyEntranceButton.
     */
    private var mEnableGiphyEntrance = false

    /**
     * Passed to Giphy tracking and to the GIF and sub-reply screens; empty when the caller gives
     * none.
     */
    private var mFromPage = ""

    /**
     * One-shot flag: toggleReplying opens the keyboard once and clears it. It is saved with the
     * state, so it survives recreation if it was not used yet.
     */
    private var mReplyButtonClicked = false

    override fun getNormalViewSwipeLayoutId(): Int = R.id.swipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so values changed after creation survive recreation;
        // both bundles use the keys written by newInstance and onSaveInstanceState.
        val bundle = savedInstanceState ?: arguments
        bundle?.let{
            mAnnouncement = it.getParcelCache("announcement")
            // Example: no "announcement_id" key and a cached announcement with id 42 gives 42;
            // with neither, the id is 0.
            mMessageId = it.getLong("announcement_id", mAnnouncement?.id ?: 0)
            mFromPage = it.getString("gif_from_page", "")
            mReplyButtonClicked = it.getBoolean("reply_button_clicked")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same parcel-cache key that onCreate reads back with getParcelCache.
        outState.putParcelCache(fragment, "announcement", mAnnouncement)
        outState.putLong("announcement_id", mMessageId)
        outState.putString("gif_from_page", mFromPage)
        outState.putBoolean("reply_button_clicked", mReplyButtonClicked)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.message_detail_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.adapter = mAdapter
        requireView().recyclerView.setSupportsChangeAnimations(false)

        // Hidden until toggleReplying runs with loaded data.
        requireView().addCommentView.visibility = View.GONE

        // Player manager-helper
        activity?.let { activity ->
            val delegates = mutableSetOf<IEdmPlayerDelegate>(
                    YouTubePlayerDelegate(activity),
                    JWPlayerDelegate(activity),
                    EdmPlayerDelegate(activity))
            val errorMsgMapper: EdmErrorMsgMapper = EdmodoVideoErrorMsgMapper()
            val playerManager = EdmPlayerManager(activity, lifecycle, delegates, true,
                    errorMsgMapper, false, false)
            // The helper finds each item's attachmentsContainer and the shared player by tag, and
            // plays videos flat in the list.
            val autoPlayCalculatorHelper = AutoPlayCalculatorHelper(
                    playerManager = playerManager,
                    messageContainerViewId = R.id.attachmentsContainer,
                    playerContainerViewerTag = R.id.sharedPlayerTag,
                    videoDisplayMode = AutoPlayCalculatorHelper.VideoDisplayMode.FLAT)

            // As a scroll listener it re-checks which video should autoplay whenever the list
            // scrolls.
            requireView().recyclerView.addOnScrollListener(autoPlayCalculatorHelper)
            mPlayerManager = playerManager
            mAutoPlayCalculatorHelper = autoPlayCalculatorHelper
        }
    }

    override fun refreshData() {
        // The player is told about the refresh before the base class reloads.
        mPlayerManager?.onParentRefresh()
        super.refreshData()
    }

    /**
     * The cache key is just the id, so announcement 42 is cached under "42".
     */
    override suspend fun getCacheKey(initData: Data?): String {
        return mMessageId.toString()
    }

    override suspend fun getInitData(): Data {
        // Both requests start at once on IO, so the reply fetch does not wait for the
        // announcement.
        val announcementDeferred: Deferred<Announcement?> = asyncIO {
            OneAPI.service.getAnnouncementById(mMessageId)
        }

        val repliesDeferred: Deferred<PageResult<Reply>?> = asyncIO {
            OneAPI.service.getAnnouncementRepliesByMessageId(mCurrentRepliesPage, mMessageId)
        }

        val announcement = announcementDeferred.await()
        var replies: PageResult<Reply>? = null

        // Replies are awaited only when the announcement allows replies; otherwise replies stays
        // null and the list shows none.
        if (announcement?.isCanReply == true) {
            replies = repliesDeferred.await()
        }

        // A null announcement also gives canReply false.
        val canReply = announcement?.isCanReply == true

        // Mark the replies as announcement replies for reactions.
        replies?.data?.forEach {
            it?.reactionType = "announcement"
        }

        // In order: message, replies, replyDeletable false, replyEditable false, canReply,
        // messageDeletable false, messageEditable false and no compact recipients.
        return Data(announcement, replies, false, false,
                canReply, false, false, emptyList())
    }

    override suspend fun onInitDataAvailable(initData: Data, isCache: Boolean) {
        // The base class handles the Data first; then the announcement is stored. The title is set
        // only while the fragment is attached.
        super.onInitDataAvailable(initData, isCache)

        mAnnouncement = initData.message
        if (isAdded) {
            setTitle()
        }
        mAdapter.announcement = mAnnouncement
        initViews()
        // The full notify redraws the announcement header along with the replies set in initViews.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Uses mReplyEditable, mReplyDeletable, mReplies and mCanReply from the base class to fill the
     * adapter, then sets up replying, the ad and GIF buttons.
     */
    override fun initViews() {
        super.initViews()

        mPlayerManager?.onParentRefresh()

        mAdapter.announcement = mAnnouncement
        mAdapter.setReplyOprPermissions(mReplyEditable, mReplyDeletable)
        mAdapter.setList(mReplies)

        toggleReplying()
        loadAd()
        initGifAttachmentButton()
    }

    /**
     * The comment view is shown in both cases; only the editing state and its hint text differ.
     */
    private fun toggleReplying() {
        if (mCanReply) {
            requireView().addCommentView?.isVisible = true
            requireView().addCommentView?.setEditingEnabled(true, R.string.add_a_comment)
            if (mReplyButtonClicked) {
                // The keyboard opens only for the first load after a reply-button entry, since the
                // flag is cleared right after.
                requireView().addCommentView?.showKeyboard()
                mReplyButtonClicked = false
            }
        } else {
            requireView().addCommentView?.isVisible = true
            requireView().addCommentView?.setEditingEnabled(false, R.string.you_cannot_reply_to_this_message)
        }
    }

    /**
     * The ad view reaches the adapter only once onAdLoaded fires; if loading fails, no banner is
     * added.
     */
    private fun loadAd() {
        context?.let { context ->
            val publisherAdView = PublisherAdView(context)
            AdsUtil.loadPostHeaderBannerAd(fragment, publisherAdView, object : AdListener() {
                override fun onAdLoaded() {
                    mAdapter.setBannerAdView(publisherAdView)
                }
            })
        }
    }

    private fun initGifAttachmentButton() {
        // The GIF A/B flag picks either both GIF buttons on or GIF off.
        if (GifStreamHelper.isGifABEnable()) {
            showGiphyAttachmentButton()
            enableGiphyEntranceButton()
        } else {
            disableGiphyEntranceButton()
        }
    }

    private fun showGiphyAttachmentButton() {
        requireView().addCommentView?.setGifEnabled(true)
        mEnableGiphyAttachment = true
    }

    /**
     * Turns GIF off in the comment view and records the entrance as disabled.
     */
    private fun disableGiphyEntranceButton() {
        requireView().addCommentView?.setGifEnabled(false)
        mEnableGiphyEntrance = false
    }

    private fun enableGiphyEntranceButton() {
        requireView().addCommentView?.setGifEntranceEnabled(true)
        mEnableGiphyEntrance = true
    }

    /**
     * Back is consumed only when the player manager handles it; returning false leaves the key to
     * the host.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (mPlayerManager?.onBackPressed() == true) {
                    return true
                }
            }
            else -> {
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Checks the current network right after registering, so autoplay is correct on resume
        // without waiting for a change.
        ActivityExtension.registerNetworkStateObserver(this)
        runOnActivity { onNetworkStateChanged(NetworkUtil.getNetworkType(it)) }
    }

    override fun onPause() {
        // Unregistering before super keeps pause order the reverse of resume.
        ActivityExtension.unregisterNetworkStateObserver(this)
        super.onPause()
    }

    override fun onNetworkStateChanged(networkState: Int) {
        // Autoplay only on Wi-Fi.
        mAutoPlayCalculatorHelper?.autoPlayable = networkState == NetworkUtil.NETWORK_WIFI
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        // With a null message the URL list is null; position picks the image shown first.
        val originUrls = message?.attachmentsForImagePreviewNotNull
        ActivityUtil.startActivity(this@AnnouncementDetailFragment,
                ImagePreviewActivity.createIntent(originUrls, position, 4))
    }

    override fun onLinkContentClick(link: Link?) {
        MessageUtil.showPublisherContent(activity, link)
    }

    override fun onLinkBrandClick(link: Link?) {
        // Parents get no publisher detail page; the tap does nothing.
        if (Session.isParent()) {
            return
        }
        MessageUtil.showPublisherDetail(activity, link)
    }

    override fun onLikeCountTextClick(announcement: Announcement?) {
        // A null announcement opens the likers list for id 0.
        runOnActivity { activity ->
            activity.startActivity(AnnouncementPeopleWhoLikeActivity.createIntent(announcement?.id ?: 0L))
        }
    }

    override fun onCommentClick(announcement: Announcement?) {
        requireView().addCommentView?.showKeyboard()
    }

    override fun onLikeClick(announcement: Announcement?) {
        // Copies the like state from the tapped item into the stored announcement before
        // publishing it. If mAnnouncement is null nothing is copied, but the result is still sent.
        mAnnouncement?.numReactions = announcement?.numReactions ?: 0
        mAnnouncement?.isUserReacted = announcement?.isUserReacted ?: false
        setUpdatedMessageResult()
    }

    override fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
        mPlayerManager?.prepare(parent, videoAttachments)
    }

    /**
     * Option 1 (copy link) is always offered; option 2 (backpack for students, library for others)
     * is left out for parents. The ids match the when below.
     */
    override fun onMenuClick(announcement: Announcement?) {
        if (announcement == null) {
            return
        }
        val actions: MutableList<BottomSheetOption> = ArrayList<BottomSheetOption>()
        actions.add(BottomSheetOption(1,
                getString(R.string.announce_link_to)))

        if (!Session.isParent()) {
            @StringRes val addToStringId: Int
            if (Session.isStudent()) {
                addToStringId = R.string.announce_add_to_backpack
            } else {
                addToStringId = R.string.announce_add_to_library
            }
            actions.add(BottomSheetOption(2, getString(addToStringId)))
        }
        // The sheet has an empty title.
        val actionSheet = ListSelectionBottomSheetFragment.newInstance("", actions)
        actionSheet.setListener { option ->
            when (option.id) {
                1 -> linkToAnnouncement(announcement)
                2 -> addAnnouncementToLibrary(announcement)
            }
        }
        // The sheet is shown only once the fragment is resumed.
        actionSheet.showOnResume(this)
    }

    private fun addAnnouncementToLibrary(announcement: Announcement) {
        val id = announcement.longIdOrZero
        val content: String = announcement.content?.text ?: ""
        // Example: sender "X" and text "Hi" give "X: Hi"; a null sender gives ": Hi".
        val title: String = (announcement.senderText ?: "") + ": " + content
        // The link is the web base path with "announcement" and the id as segments; an
        // announcement without an id gives 0.
        val url: String = APIBuilder(AppSettings.current.newWebPath)
            .addSegment("announcement")
            .addSegment(id.toString())
            .build()
        launchIO {
            val saveToLibrary = OneAPI.service.
                saveToLibrary(content, "link", title, url)
            // A success toast shows only for a non-null response; a null response shows nothing.
            if (saveToLibrary != null) {
                ToastUtil.showLong(if (Session.isStudent())
                    R.string.add_to_backpack_success else R.string.add_to_library_success)
            }
        }
    }

    private fun linkToAnnouncement(announcement: Announcement) {
        val url = APIBuilder(AppSettings.current.newWebPath)
            .addSegment("announcement")
            .addSegment(announcement.longIdOrZero.toString())
            .build()
        // Builds the same URL as addAnnouncementToLibrary and copies it to the clipboard.
        DeviceUtil.copyToClipboard(url)
        ToastUtil.showLong(R.string.link_copy_success)
    }

    override fun onBodyTextClick(announcement: Announcement?) {}

    override fun onBodyLinkClick(url: String): Boolean {
        DeepLinkUtil.handleLink(activity, url)
        // Always reports the link as handled after passing it to DeepLinkUtil.
        return true
    }

    override fun onHashTagClick(announcement: Announcement?, hashtag: String) {
        // Only teachers open the hashtag stream; others get no response.
        if (Session.isTeacher()) {
            runOnActivity { activity ->
                activity.startActivity(HashtagStreamActivity.createIntent(hashtag))
            }
        }
    }

    override fun onMessageClick(announcement: Announcement?) {}

    override fun createAdapter(): AnnouncementDetailAdapter {
        return AnnouncementDetailAdapter(this,
            this@AnnouncementDetailFragment)
    }

    override suspend fun getReplyPageResult(page: Int): PageResult<Reply> {
        // Later pages are tagged like the first, so reactions on them use the announcement type.
        return OneAPI.service.getAnnouncementRepliesByMessageId(page, mMessageId).also { replies ->
            replies.data?.forEach { it.reactionType = "announcement" }
        }
    }

    override fun getAddCommentViewHint(): Int {
        return R.string.add_a_comment
    }

    override fun onAttachmentGifButtonClick() {
        // The tracking event goes out before the picker opens; the chosen GIF comes back under
        // ATTACHMENT_NEW_SELECT_GIF. This class's onActivityResult does not match that code, so it
        // falls through to super.
        TrackGiphy.GiphyPickerLauncher().send(mFromPage, "comment")
        runOnActivity { activity ->
            ActivityUtil.startActivityForResult(this@AnnouncementDetailFragment,
                    GifStreamActivity.createIntent(mFromPage, "comment"), Code.ATTACHMENT_NEW_SELECT_GIF)
            activity.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    override fun onReplyIconClick(reply: Reply?) {
        // Opens the sub-reply screen with true; the view-replies link below opens it with false.
        // Both results return as MESSAGE_VIEW_COMMENT_REPLIES.
        ActivityUtil.startActivityForResult(this@AnnouncementDetailFragment,
                AnnouncementMessageRepliesActivity.createIntent(reply,
                true, mAnnouncement?.isCanReply == true, mFromPage), Code.MESSAGE_VIEW_COMMENT_REPLIES)
    }

    override fun onViewSubRepliesTextClick(reply: Reply?) {
        ActivityUtil.startActivityForResult(this@AnnouncementDetailFragment,
                AnnouncementMessageRepliesActivity.createIntent(reply, false,
                mAnnouncement?.isCanReply == true, mFromPage), Code.MESSAGE_VIEW_COMMENT_REPLIES)
    }

    /**
     * super.sendReply runs first, then the reply is posted. A moderated reply only shows the
     * awaiting-approval dialog and is not added. Otherwise it is added and counted, and the result
     * is published. onCreateReplySuccess runs for any non-null result, and a NetworkError goes to
     * onCreateReplyFailure.
     */
    override fun sendReply(reply: String) {
        super.sendReply(reply)
        launchUI {
            try {
                val result = withIO {
                    OneAPI.service.createAnnouncementReply(mMessageId,
                        text = reply, attachments = AttachmentParams.create(attachments))
                }
                // Mark the reply as an announcement reply for reactions.
                result?.reactionType = "announcement"
                if (result?.isModerated == true) {
                    if (isAdded) {
                        // The dialog needs an attached activity, so it is skipped once the
                        // fragment is detached.
                        AlertDialogFactory.showReplyAwaitingApprovalDialog(activity)
                    }
                } else {
                    mAdapter.add(result)
                    // Example: a count of 3 becomes 4, then the adapter gets the updated
                    // announcement for its header.
                    mAnnouncement?.let { it.numReplies ++  }
                    mAdapter.announcement = mAnnouncement
                    setUpdatedMessageResult()
                }
                result?.let { onCreateReplySuccess(it) }
            } catch (e: NetworkError) {
                onCreateReplyFailure(e)
            }
        }
    }

    /**
     * The same announcement goes to the caller's result intent and to event bus subscribers, so
     * both see the new counts.
     */
    private fun setUpdatedMessageResult() {
        val intent = Intent()
        intent.putExtra("announcement", mAnnouncement)
        setResult(Code.MESSAGE_UPDATED, intent)
        EventBusUtil.post(SubscribeEvent.AnnouncementChanged(mAnnouncement))
    }

    override fun onReplyDeleted(reply: Reply) {}

    override fun onCommentDeleted(comment: Reply) {}

    override fun deleteReplyById(replyId: Long) {
        OneAPI.service.deleteAnnouncementReplyById(replyId)
    }

    override fun hasMenu(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results from the sub-reply screen are handled here; other result codes for that
        // request are ignored, and other request codes go to super.
        when (requestCode) {
            Code.MESSAGE_VIEW_COMMENT_REPLIES -> when (resultCode) {
                Code.MESSAGE_COMMENT_UPDATED -> {
                    // The updated reply from the sub-reply screen replaces the matching one in the
                    // adapter.
                    mAdapter.updateReply(data?.getParcelableExtra("reply"))
                }
                Code.MESSAGE_COMMENT_DELETED -> {
                    mAdapter.remove(data?.getParcelableExtra<Reply>("reply"))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // To show number of likes
    override fun onShowLikePostTextView(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(announcementId: Long, announcement: Announcement?,
            replyButtonClicked: Boolean = false, fromPage: String = ""): AnnouncementDetailFragment {
            // Writes the same keys that onCreate reads, so a new fragment and a recreated one
            // restore the same way.
            return AnnouncementDetailFragment().applyArguments {
                putLong("announcement_id", announcementId)
                putParcelCache(it.fragment, "announcement", announcement)
                putBoolean("reply_button_clicked", replyButtonClicked)
                putString("gif_from_page", fromPage)
            }
        }

        /**
         * Carries the announcement plus the reply page and permissions that the base class reads
         * through ReplyPageResult; the message may be null when loading failed.
         */
        @Parcelize
        data class Data(
            val message: Announcement?,

            override val replies: PageResult<Reply>?,

            override val replyDeletable: Boolean,

            override val replyEditable: Boolean,

            override val canReply: Boolean,

            val messageDeletable: Boolean,

            val messageEditable: Boolean,

            val compactRecipients: List<Long>
        ) : BaseRepliesFragment.ReplyPageResult
    }
}
