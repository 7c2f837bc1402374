/*
 * Renders an Announcement in the shared note layout by converting it to a Message for the base
 * message holder and turning message-level UI events back into announcement-level callbacks. The
 * companion's create inflates the binding and builds the holder, whose constructor creates one
 * AnnouncementMessageCallback that the base class, the header and the footer events all share.
 * setAnnouncement must be called to bind data: it sets footer flags, stores the announcement on
 * that shared callback, binds the converted message, then the header and the recipients tooltip.
 * Most forwarded events ignore the Message they receive and report the stored announcement
 * instead.
 */
package com.edmodo.app.page.stream.list.views

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.LibStreamLayoutNoteBinding
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.page.stream.views.BaseMessageViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.page.stream.views.IMessageFooter
import com.edmodo.app.widget.ViewTooltip
import com.edmodo.library.core.kotlin.getColor
import com.edmodo.library.core.kotlin.setSuspendOnClickListener
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.attachments.datastructure.VideoAttachment

/**
 * The default argument wraps announcementCallback in a new AnnouncementMessageCallback, and that
 * same instance goes to the base class and the header, so the announcement stored on it by
 * setAnnouncement is what every event reports.
 */
class AnnouncementDetailViewHolder(
    private val binding: LibStreamLayoutNoteBinding,
    private val announcementCallback: AnnouncementCallback?,
    viewStatus: Int,
    private val announcementMessageCallback: Companion.AnnouncementMessageCallback = Companion.AnnouncementMessageCallback(
        announcementCallback
    )
) : BaseMessageViewHolder(binding.root, announcementMessageCallback, viewStatus) {

    init {
        // Runs after the base constructor, so it replaces whatever header the base class set with
        // one bound to the same binding and shared callback.
        mHeaderViewHolder =
            AnnouncementHeaderViewHolder(
                binding,
                announcementMessageCallback
            )
    }

    /**
     * The like flag is passed through as given, while the comment flag and the last flag come from
     * mViewStatus; for example, a status that shows likes but hides comments gives false for
     * comments and true for the last argument.
     */
    override fun getFooterViewHolder(
        footerView: View,
        msgType: Int,
        callBack: MessageCallback?,
        isContainLikeButton: Boolean,
        isContainCommentButton: Boolean
    ): IMessageFooter {
        return AnnouncementFooterViewHolder(
            footerView,
            msgType,
            callBack,
            isContainLikeButton,
            BaseMessageViewStatus.isShowCommentButton(mViewStatus),
            BaseMessageViewStatus.isShowLikeButton(mViewStatus) || BaseMessageViewStatus.isShowCommentButton(
                mViewStatus
            )
        )
    }

    /**
     * A null announcement hides the comment button, binds a null message, passes null to the
     * header and leaves the tour click doing nothing.
     */
    fun setAnnouncement(announcement: Announcement?) {
        val footer = mFooterViewHolder

        if (footer is AnnouncementFooterViewHolder) {
            footer.setAnnouncementCommentButtonShow(announcement?.isCanReply ?: false)
            // With no host callback the like-post text is hidden, even though the interface
            // default would show it.
            footer.setAnnouncementLikePostTextShow(announcementCallback?.onShowLikePostTextView() ?: false)
        }
        // Stored before super.setItem so that events from the newly bound views report this
        // announcement rather than the previous one.
        announcementMessageCallback.announcement = announcement
        super.setItem(announcement?.toMessage())
        val header = mHeaderViewHolder
        if (header is AnnouncementHeaderViewHolder) {
            header.setAnnouncement(announcement)
        }
        bindTourView(binding.headerRootView.imageviewRecipientSign, announcement)
    }

    /**
     * These four return true unconditionally for every announcement, so attachments, body text,
     * image previews and GIFs are always enabled in this holder.
     */
    override fun containsAttachments(): Boolean = true
    override fun containsBodyText(): Boolean = true
    override fun containsImagePreview(): Boolean = true
    override fun containsGif(): Boolean = true

    /**
     * Host-side events, phrased in announcement terms; onShowLikePostTextView is the only member
     * with a default, returning true.
     */
    interface AnnouncementCallback {
        
        fun onMessageClick(announcement: Announcement?)
        
        fun onMenuClick(announcement: Announcement?)
        
        fun hasMenu(): Boolean
        
        fun onMediaPreviewItemClick(message: Message?, position: Int)
        
        fun onLikeCountTextClick(announcement: Announcement?)
        
        fun onLikeClick(announcement: Announcement?)
        
        fun onCommentClick(announcement: Announcement?)
        
        fun onLinkBrandClick(link: Link?)
        
        fun onLinkContentClick(link: Link?)

        fun onShowLikePostTextView(): Boolean = true

        fun onBodyTextClick(announcement: Announcement?)

        fun onBodyLinkClick(url: String): Boolean

        fun onHashTagClick(announcement: Announcement?, hashtag: String)

        fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>)
    }

    companion object {
        /**
         * inflate is static on the binding class, so it is invoked with a null receiver;
         * attachToParent is false because the holder's root must not be added to parent here. A
         * missing method or a failed call surfaces as a reflection exception.
         */
        fun create(parent: ViewGroup, callback: AnnouncementCallback?, viewStatus: Int): AnnouncementDetailViewHolder {
            val binding = LibStreamLayoutNoteBinding::class.java.getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.javaPrimitiveType
            ).invoke(
                null, LayoutInflater.from(parent.context), parent, false
            ) as LibStreamLayoutNoteBinding
            return AnnouncementDetailViewHolder(binding, callback, viewStatus)
        }

        // Shows a tooltip listing the recipients the announcement was posted to.
        fun bindTourView(tourView: View, announcement: Announcement?) {
            // If the announcement or its id is null, the click does nothing. Otherwise the
            // recipients are fetched off the main thread and their keys are joined, so keys A and
            // B become "A,\nB"; a null result skips the tooltip.
            tourView.setSuspendOnClickListener { view ->
                val id = announcement?.id ?: return@setSuspendOnClickListener
                withIO { OneAPI.service.getAllowedRecipients(id) }?.keys?.joinToString(",\n") { audiences ->
                    audiences
                }?.let {
                    // The tooltip is capped at 60% width, stays until touched outside, and fades
                    // in over 250 ms.
                    ViewTooltip
                        .on(view)
                        .canceledOnTouchOutside(true)
                        .adjustPositionAutomatically(true)
                        .textSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        .text(view.resources.getString(R.string.posted_to_someone, it))
                        .maxWidth(0.6f)
                        .autoHide(false, 0)
                        .color(view.getColor(R.color.black))
                        .animation(ViewTooltip.FadeTooltipAnimation(250))
                        .show()
                }
            }
        }

        /**
         * Returns null when the receiver is not a Map or has no value for key.
         */
        private fun Any?.getIn(key: String): Any? =
            (this as? Map<*, *>)?.get(key)

        /**
         * Returns null when the receiver is not a List or index is out of range, including
         * negative indexes.
         */
        private fun Any?.getIn(index: Int): Any? =
            (this as? List<*>)?.getOrNull(index)

        /**
         * Adapts the message-stream and body-text listener interfaces to AnnouncementCallback.
         * Media previews, links, inline video and body-link URLs are forwarded with their own
         * arguments; nearly all other events collapse into onMessageClick with the stored
         * announcement. Every call is a no-op when callback is null.
         */
        class AnnouncementMessageCallback(val callback: AnnouncementCallback?) : MessageStreamCallback,
            StreamContentTextView.StreamItemBodyTextClickListener {
            // Set by setAnnouncement on each bind; null until then, and events fired before
            // binding pass null to the host.
            var announcement: Announcement? = null

            override fun onAvatarClick(user: User?) {
                callback?.onMessageClick(announcement)
            }

            override fun onMenuClick(message: Message?) {
                callback?.onMenuClick(announcement)
            }

            // Not an interface override; reports false when there is no host callback.
            fun hasMenu(): Boolean {
                return callback?.hasMenu() ?: false
            }

            override fun onMediaPreviewItemClick(message: Message?, position: Int) {
                callback?.onMediaPreviewItemClick(message, position)
            }

            override fun onLikeCountTextClick(message: Message?) {
                callback?.onLikeCountTextClick(announcement)
            }

            // Copies the updated like state from the message into the announcement before
            // notifying, so the host sees current values; a null message resets them to false and
            // 0.
            override fun onLikeUpdated(message: Message?) {
                announcement?.isUserReacted = message?.isUserReacted ?: false
                announcement?.numReactions = message?.numReactions ?: 0
                callback?.onLikeClick(announcement)
            }

            override fun onCommentButtonClick(message: Message?) {
                callback?.onCommentClick(announcement)
            }

            override fun onShareButtonClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) {
                callback?.onMessageClick(announcement)
            }

            override fun onAssignmentActionButtonClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onQuizActionButtonClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onEventActionButtonClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {
                callback?.onMessageClick(announcement)
            }

            override fun onCommunityClick(community: Community?) {
                callback?.onMessageClick(announcement)
            }

            // Overload taking a User; it still reports the stored announcement instead of the
            // user.
            override fun onCommunityClick(user: User?) {
                callback?.onMessageClick(announcement)
            }

            override fun onMessageTeacherClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onLinkContentClick(link: Link?) {
                callback?.onLinkContentClick(link)
            }

            override fun onLinkBrandClick(link: Link?) {
                callback?.onLinkBrandClick(link)
            }

            override fun onNewMessageHeaderClick() {
                callback?.onMessageClick(announcement)
            }

            override fun onNewMessageHeaderTakePhotoClick() {
                callback?.onMessageClick(announcement)
            }

            override fun onMessageClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onMoreAttachmentsClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onFeedbackContainerClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onPollActionButtonClick(message: Message?) {
                callback?.onMessageClick(announcement)
            }

            override fun onInlineVideoPlayClick(parent: ViewGroup, videoAttachments: List<VideoAttachment>) {
                callback?.onInlineVideoPlayClick(parent, videoAttachments)
            }

            override fun onBodyTextClicked(message: Message) {
                callback?.onBodyTextClick(announcement)
            }

            // Without a host callback the click is reported as unhandled by returning false.
            override fun onBodyLinkClicked(url: String): Boolean {
                return callback?.onBodyLinkClick(url) ?: false
            }

            // The received message is dropped; only the stored announcement and the hashtag reach
            // the host.
            override fun onHashtagClicked(message: Message, hashtag: String) {
                callback?.onHashTagClick(announcement, hashtag)
            }

        }
    }
}
