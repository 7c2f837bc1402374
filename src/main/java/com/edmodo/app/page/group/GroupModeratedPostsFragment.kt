/*
 * Shows a paged list of pending moderated posts for one group or class and lets a moderator
 * approve or decline each one. The first page is requested by page number and later pages by the
 * id of the last loaded item. Approving or declining runs the network call off the main thread
 * behind a wait indicator, then removes the row, broadcasts the result on the event bus and shows
 * the empty view once nothing is left. Inline videos play through a shared player manager whose
 * autoplay is on only over Wi-Fi, and the back key goes to that player first. The group id and
 * type are read in onCreate, before the base class sets up, from saved state or else the
 * arguments.
 */
package com.edmodo.app.page.group

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.base.OnKeyDownListener
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.registerNetworkStateObserver
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.base.unregisterNetworkStateObserver
import com.edmodo.app.constant.Code
import com.edmodo.app.constant.PreviewAbility
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Reactable
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.datastructure.stream.moderated.ModeratedPosts
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.common.video.EdmPlayerDelegate
import com.edmodo.app.page.common.video.JWPlayerDelegate
import com.edmodo.app.page.common.video.YouTubePlayerDelegate
import com.edmodo.app.page.common.video.mapper.EdmodoVideoErrorMsgMapper
import com.edmodo.app.page.group.view.GroupModeratedPostAdapter
import com.edmodo.app.page.group.view.GroupModeratedPostsReplyViewHolder
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.stream.detail.views.MediaItemViewHolder
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.track.ModeratedPostModule
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.NetworkUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.network.NetworkStateObserver
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment
import com.edmodo.library.ui.videoplayer.EdmPlayerManager
import com.edmodo.library.ui.videoplayer.autoplay.AutoPlayCalculatorHelper
import com.edmodo.library.ui.videoplayer.core.IEdmPlayerDelegate

/**
 * The fragment passes itself to the adapter as several listeners, so every row click, reply or
 * media callback below arrives here.
 */
class GroupModeratedPostsFragment : BasePagedFragment<Parcelable, ModeratedPosts, GroupModeratedPostAdapter>(), GroupModeratedPostAdapter.OnModeratedPostsOprListener,
        MessageStreamCallback, StreamContentTextView.StreamItemBodyTextClickListener, OnKeyDownListener,
        GroupModeratedPostsReplyViewHolder.ReplyViewHolderListener, NetworkStateObserver,
        MediaItemViewHolder.MediaItemViewHolderListener {

    /**
     * Stays 0 until onCreate reads it, and is sent with every page request.
     */
    private var groupId = 0L
    /**
     * Kept as the raw string so it can be saved and restored; isClassType is derived from it.
     */
    private var groupType: String? = null
    private var isClassType: Boolean = false
    /**
     * Set only when the host activity implements the interface; otherwise stays null and scroll
     * changes are not reported.
     */
    private var mListener: OnModeratedPostsScrollListener? = null
    /**
     * Starts true because a new list shows its top, so the first report comes when the user
     * scrolls away from it.
     */
    private var isScrollToTop = true
    /**
     * Both player fields are set in onViewCreated only when an activity is present, so every later
     * use goes through a null-safe call.
     */
    private var mAutoPlayCalculatorHelper: AutoPlayCalculatorHelper? = null
    private var mListPlayerManager: EdmPlayerManager? = null

    interface OnModeratedPostsScrollListener {
        fun onScrollToTop(isTop: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnModeratedPostsScrollListener) mListener = context
    }

    override fun getLayoutId(): Int {
        return R.layout.group_moderated_posts_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(-1) is false when nothing lies above the first visible
                    // row, which means the list is at its top.
                    val scrollToTop = !recyclerView.canScrollVertically(-1)
                    // Only changes are reported, not every scroll event, so the host sees one call
                    // per crossing of the top.
                    if (scrollToTop != isScrollToTop) {
                        isScrollToTop = scrollToTop
                        mListener?.onScrollToTop(isScrollToTop)
                    }
                }
            })
        }

        activity?.run {
            val edmErrorMsgMapper = EdmodoVideoErrorMsgMapper()
            // The manager picks among these three players for each video attachment.
            val playersFactory: MutableSet<IEdmPlayerDelegate> = mutableSetOf(
                    YouTubePlayerDelegate(this),
                    JWPlayerDelegate(this),
                    EdmPlayerDelegate(this))
            // The fragment's lifecycle is passed so the manager follows this fragment rather than
            // the activity.
            mListPlayerManager = EdmPlayerManager(this, this@GroupModeratedPostsFragment.lifecycle, playersFactory,
                    false, edmErrorMsgMapper, false, false, false, false)
            // The manager was assigned just above, so it is not null here.
            mAutoPlayCalculatorHelper = AutoPlayCalculatorHelper(mListPlayerManager!!, R.id.cardViewVideoContainer, R.id.sharedPlayerTag)
            // A second scroll listener on the same list; the autoplay helper decides which visible
            // video card should play as rows move.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
                addOnScrollListener(mAutoPlayCalculatorHelper!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onPause, so network callbacks arrive only while
        // the fragment is visible.
        registerNetworkStateObserver(this)
        // Changes that happened while paused were missed, so the current network type is applied
        // at once.
        runOnActivity {
            onNetworkStateChanged(NetworkUtil.getNetworkType(it))
        }
    }

    override fun onPause() {
        // Unregistered before super.onPause to balance the registration in onResume.
        unregisterNetworkStateObserver(this)
        super.onPause()
    }

    override fun getNoDataString(): String {
        return getString(R.string.moderated_post_no_pending_posts)
    }

    override fun initNoDataView(layout: View) {
        super.initNoDataView(layout)
        // For a class the header gets label_class in the format string, for any other type
        // label_group.
        requireView().findViewById<TextView>(R.id.tvNoDataHeader)?.text = getString(
                R.string.moderated_post_new_header_content, getString(if (isClassType) R.string.label_class else R.string.label_group))
    }

    override fun createAdapter(): GroupModeratedPostAdapter {
        // The same fragment fills four listener roles of the adapter.
        return GroupModeratedPostAdapter(isClassType, this, this, this, this)
    }

    override suspend fun getPageResult(page: Int): PageResult<ModeratedPosts> {
        // Page 1 asks by page number; later pages ignore the page number and pass maxId. If the
        // last row's item is a Reactable with id 500, maxId is 500; if the list is empty or that
        // item is not a Reactable, maxId is 0.
        return if (page == 1) OneAPI.service.getModeratedItems(
                page,
                groupId
        ) else OneAPI.service.getModeratedItems(
                maxId = ((adapter.list.lastOrNull()?.item as? Reactable)?.id
                        ?: 0L), groupId = groupId
        )
    }

    override fun refreshData() {
        // Playback is paused first so a video does not keep playing while its rows are reloaded.
        mListPlayerManager?.pause()
        super.refreshData()
    }

    override suspend fun onDataAvailable(data: List<ModeratedPosts>, preData: List<ModeratedPosts>,
                                         isCache: Boolean, page: Int) {
        super.onDataAvailable(data, preData, isCache, page)
        // Only a first-page load replaces the list, so only then is the player manager told its
        // rows were replaced; appended pages leave running players alone.
        if (page == 1) mListPlayerManager?.onParentRefresh()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The player may consume back, for example to leave full screen; returning false lets
            // the host handle the key.
            if (mListPlayerManager != null && mListPlayerManager!!.onBackPressed()) {
                return true
            }
        }
        return false
    }

    // Item type 7 is a moderated message, 24 a moderated reply.
    override fun onClickApprove(moderatedPosts: ModeratedPosts?, position: Int) {
        // A null post or any other item type takes no action.
        when (moderatedPosts?.itemTypeInt) {
            ApiTypes.MESSAGE -> acceptModeratedMessage(moderatedPosts, position)
            ApiTypes.REPLY -> acceptModeratedReply(moderatedPosts, position)
        }
    }

    override fun onClickDecline(moderatedPosts: ModeratedPosts?, position: Int) {
        when (moderatedPosts?.itemTypeInt) {
            ApiTypes.MESSAGE -> declineModeratedMessage(moderatedPosts, position)
            ApiTypes.REPLY -> declineModeratedReply(moderatedPosts, position)
        }
    }

    private fun acceptModeratedMessage(moderatedPosts: ModeratedPosts?, position: Int) {
        (moderatedPosts?.item as? Message)?.run {
            // Tracking is sent before the request, so a click is recorded even if the request then
            // fails.
            ModeratedPostModule.ModeratedPostApproveClick().send("message")
            launchUI {
                // The finally block hides the indicator on success or failure; on failure the row
                // is not removed because notifyModeratedPostStatusChange is skipped.
                try {
                    showWaitIndicator(true)
                    withIO { OneAPI.service.acceptModeratedMessage(id) }
                    notifyModeratedPostStatusChange(moderatedPosts, position, true)
                } finally {
                    hideWaitIndicator()
                }
            }
        }
    }

    private fun acceptModeratedReply(moderatedPosts: ModeratedPosts?, position: Int) {
        (moderatedPosts?.item as? Reply)?.run {
            // A reply with parentReplyId 0 is tracked as "reply", a nested one as "sub_reply".
            if (parentReplyId == 0L) ModeratedPostModule.ModeratedPostApproveClick().send("reply") else ModeratedPostModule.ModeratedPostApproveClick().send("sub_reply")
            launchUI {
                try {
                    showWaitIndicator(true)
                    withIO { OneAPI.service.acceptModeratedReply(id) }
                    notifyModeratedPostStatusChange(moderatedPosts, position, true)
                } finally {
                    hideWaitIndicator()
                }
            }
        }
    }

    private fun declineModeratedMessage(moderatedPosts: ModeratedPosts?, position: Int) {
        (moderatedPosts?.item as? Message)?.run {
            ModeratedPostModule.ModeratedPostDenyClick().send("message")
            launchUI {
                try {
                    showWaitIndicator(true)
                    // Declining a message deletes it on the server.
                    withIO { OneAPI.service.deleteMessageById(id) }
                    notifyModeratedPostStatusChange(moderatedPosts, position, false)
                } finally {
                    hideWaitIndicator()
                }
            }
        }
    }

    private fun declineModeratedReply(moderatedPosts: ModeratedPosts?, position: Int) {
        (moderatedPosts?.item as? Reply)?.run {
            if (parentReplyId == 0L) ModeratedPostModule.ModeratedPostDenyClick().send("reply") else ModeratedPostModule.ModeratedPostDenyClick().send("sub_reply")
            launchUI {
                try {
                    showWaitIndicator(true)
                    // Declining a reply deletes it on the server.
                    withIO { OneAPI.service.deleteReplyById((id)) }
                    notifyModeratedPostStatusChange(moderatedPosts, position, false)
                } finally {
                    hideWaitIndicator()
                }
            }
        }
    }

    /**
     * Removes the row at the position the adapter reported at click time, without its own
     * animation, then refreshes all sections.
     */
    private fun notifyModeratedPostStatusChange(moderatedPosts: ModeratedPosts?, position: Int, isApprove: Boolean) {
        adapter.run {
            remove(position, false)
            notifySectionDataSetChanged()
            // The return in the elvis leaves the whole method when the post is null, so neither
            // the event nor the empty-view check runs then.
            EventBusUtil.post(SubscribeEvent.ModeratedPostOpr(moderatedPosts ?: return, isApprove))
            // The last decision leaves the list empty, so the no-data view replaces it without a
            // reload.
            if (this.list.isEmpty()) {
                showNoDataView()
            }
        }
    }

    override fun onNetworkStateChanged(networkState: Int) {
        // Any network type other than Wi-Fi turns autoplay off; manual play still works.
        mAutoPlayCalculatorHelper?.autoPlayable = networkState == NetworkUtil.NETWORK_WIFI
    }

    /**
     * commentButtonClicked is passed to the detail screen so the comment button path can open it
     * differently.
     */
    private fun launchMessageDetailActivity(message: Message?, commentButtonClicked: Boolean) {
        val intent = MessageDetailActivity.createIntent(message, commentButtonClicked)
        // Code.MESSAGE_VIEW is used for the detail screen started for a result.
        ActivityUtil.startActivityForResult(this, intent, Code.MESSAGE_VIEW)
    }

    /**
     * Template actions, poll votes, teacher messages and the header clicks below take no action in
     * this list.
     */
    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
    }

    override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) {
    }

    override fun onMessageTeacherClick(message: Message?) {
    }

    override fun onNewMessageHeaderClick() {
    }

    override fun onNewMessageHeaderTakePhotoClick() {
    }

    /**
     * A plain message click opens the detail screen without the comment flag.
     */
    override fun onMessageClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onAvatarClick(user: User?) {
        // Nothing happens once the fragment has no activity.
        MessageUtil.onAvatarClick(activity ?: return, user)
    }

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
        MessageUtil.onMediaPreviewItemClick(this, message ?: return, position)
    }

    override fun onMoreAttachmentsClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onLikeCountTextClick(message: Message?) {
        // Both the activity and the message must be present, or the click is ignored.
        MessageUtil.onLikeCountTextClick(activity ?: return, message ?: return)
    }

    /**
     * Like updates need no handling in this list.
     */
    override fun onLikeUpdated(message: Message?) {
    }

    override fun onFeedbackContainerClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onCommentButtonClick(message: Message?) {
        // The one path that opens the detail screen with the comment flag set.
        launchMessageDetailActivity(message, true)
    }

    override fun onShareButtonClick(message: Message?) {
        MessageUtil.onShareButtonClick(this, message)
    }

    override fun onMenuClick(message: Message?) {
    }

    override fun onPollActionButtonClick(message: Message?) {
        launchMessageDetailActivity(message, false)
    }

    override fun onEventActionButtonClick(message: Message?) {
        MessageUtil.onEventActionButtonClick(activity ?: return, message)
    }

    override fun onAssignmentActionButtonClick(message: Message?) {
        MessageUtil.onAssignmentActionButtonClick(activity ?: return, message)
    }

    override fun onQuizActionButtonClick(message: Message?) {
        MessageUtil.onQuizActionButtonClick(activity ?: return, message)
    }

    override fun onBodyTextClicked(message: Message) {
        // Body text clicks behave exactly like a message click.
        onMessageClick(message)
    }

    override fun onBodyLinkClicked(url: String): Boolean {
        // Returns true whatever handleLink does, so the link always counts as handled here.
        DeepLinkUtil.handleLink(activity, url)
        return true
    }

    override fun onCommunityClick(community: Community?) {
        // Overload for a Community; the User overload below shows the publisher's community
        // instead.
        MessageUtil.showCommunityDetail(context ?: return, community ?: return)
    }

    override fun onCommunityClick(user: User?) {
        MessageUtil.showPublisherCommunityDetail(context ?: return, user)
    }

    override fun onHashtagClicked(message: Message, hashtag: String) {
        // The message is not used; only the hashtag selects the stream.
        openHashtagStreamActivity(hashtag)
    }

    private fun openHashtagStreamActivity(hashtag: String) {
        val intent = HashtagStreamActivity.createIntent(hashtag)
        startActivity(intent)
    }

    override fun onLinkContentClick(link: Link?) {
        MessageUtil.showPublisherContent(activity, link)
    }

    override fun onLinkBrandClick(link: Link?) {
        MessageUtil.showPublisherDetail(activity, link)
    }

    override fun onLinkMoreClick(link: Link?) {
        MessageUtil.showLinkMore(activity, link)
    }

    override fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
        // The player is set up inside the given row container for that row's videos.
        mListPlayerManager?.run {
            prepare(parent, videoAttachments)
        }
    }

    override fun onMediaItemSelected(position: Int, localFile: LocalFile?) {
        // The preview ability passed here matches the one passed to ImagePreviewActivity for remote files below.
        AttachmentsUtil.show(context, localFile, PreviewAbility.SAVE, null)
    }

    /**
     * Neither removal overload acts, since this list does not edit attachments.
     */
    override fun onMediaItemRemoved(localFile: LocalFile?) {

    }

    override fun onMediaItemRemoved(file: File?) {

    }

    override fun onMediaItemSelected(position: Int, file: File?) {
        // Remote files open in the image preview screen with saving allowed.
        ActivityUtil.startActivity(activity, ImagePreviewActivity.createIntent(file, PreviewAbility.SAVE))
    }

    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        // Nothing in this list is shown as uploading.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (savedInstanceState ?: arguments)?.let {
            groupId = it.getLong(EXTRA_GROUP_ID)
            groupType = it.getString(EXTRA_GROUP_TYPE)
        }
        // The literal comes first, so a null groupType gives false; both fields are set before
        // super.onCreate runs.
        isClassType = "class_type" == groupType
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys are read back in onCreate on recreation.
        outState.putLong(EXTRA_GROUP_ID, groupId)
        outState.putString(EXTRA_GROUP_TYPE, groupType)
        super.onSaveInstanceState(outState)
    }

    companion object {

        private const val EXTRA_GROUP_ID = "group_id"
        private const val EXTRA_GROUP_TYPE = "type"

        @JvmStatic
        fun newInstance(groupId: Long, groupType: String?): GroupModeratedPostsFragment {
            // The values go into the arguments, which onCreate reads when there is no saved state.
            return GroupModeratedPostsFragment().applyArguments {
                putLong(EXTRA_GROUP_ID, groupId)
                putString(EXTRA_GROUP_TYPE, groupType)
            }
        }
    }
}
