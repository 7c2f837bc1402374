/*
 * Maps a mixed stream list onto RecyclerView rows. getItemViewType turns each StreamItem's
 * nestedItemType into a view type, onCreateItemViewHolder builds the matching holder, and
 * onBindItemViewHolder fills it from getRealItem, hiding rows whose item lacks the expected shape.
 * Header cards sit in the base adapter's header list, keyed by view type: the create-message bar,
 * pending posts, guide cards, tours, hashtag details and school or district announcements.
 * getHeaderItemViewType resolves the shared guide-card slot. Some listeners are captured when
 * holders are created and others are read at bind time, so the show and set calls must come before
 * the rows they serve exist or are bound. Announcement headers use a base type plus two item types
 * at base+1 and base+2, kept in step with a per-header collapse map.
 */
package com.edmodo.app.page.stream.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.databinding.AnnounceSimpleHeaderViewBinding
import com.edmodo.androidlibrary.databinding.AnnounceSimpleItemViewBinding
import com.edmodo.androidlibrary.databinding.ContainerPublisherAdViewStreamBinding
import com.edmodo.androidlibrary.databinding.CreateClassCardOnStreamBinding
import com.edmodo.androidlibrary.databinding.FeedCardOnStreamBinding
import com.edmodo.androidlibrary.databinding.LibStreamLayoutPublisherLinkBinding
import com.edmodo.androidlibrary.databinding.StreamLayoutAssignmentBinding
import com.edmodo.androidlibrary.databinding.StreamLayoutPollBinding
import com.edmodo.androidlibrary.databinding.StreamLayoutToursBinding
import com.edmodo.androidlibrary.databinding.StreamNewMessageHeaderItemBinding
import com.edmodo.androidlibrary.databinding.StreamPostsHeaderViewBinding
import com.edmodo.androidlibrary.databinding.UserInterestsCardOnStreamBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.DueCountStreamItem
import com.edmodo.app.model.datastructure.onboarding.OnboardingChecklists
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.model.datastructure.stream.CreateMessageItem
import com.edmodo.app.model.datastructure.stream.Event
import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.ModeratedPostsStreamItem
import com.edmodo.app.model.datastructure.stream.NativeAd
import com.edmodo.app.model.datastructure.stream.StreamItem
import com.edmodo.app.model.datastructure.stream.StreamMessage
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.datastructure.stream.TrendingHashtags
import com.edmodo.app.model.datastructure.stream.tours.TourItem
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.page.common.view.NoDataViewHolder
import com.edmodo.app.page.common.view.UnknownTypeViewHolder
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.page.discover2.DiscoverShareHelper
import com.edmodo.app.page.launch.navigation.tour.TourTool
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.MessagesConnectOtherStudentViewHolder
import com.edmodo.app.page.stream.MessagesInviteOtherParentViewHolder
import com.edmodo.app.page.stream.ParentStreamBannerClickListener
import com.edmodo.app.page.stream.annouce.AnnounceSimpleHeaderViewHolder
import com.edmodo.app.page.stream.annouce.AnnounceSimpleHeaderViewHolder.AnnounceListener
import com.edmodo.app.page.stream.annouce.AnnounceSimpleItemViewHolder
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.hashtag.HashtagDetailCardViewHolder
import com.edmodo.app.page.stream.hashtag.HashtagDetailCardViewHolder.HashtagDetailCardViewListener
import com.edmodo.app.page.stream.list.views.CreateOrJoinClassCardViewHolder
import com.edmodo.app.page.stream.list.views.CreateOrJoinClassCardViewHolder.CreateOrJoinClassCardViewListener
import com.edmodo.app.page.stream.list.views.FeedCardViewHolder
import com.edmodo.app.page.stream.list.views.FeedCardViewHolder.FeedCardViewListener
import com.edmodo.app.page.stream.list.views.MessageDueCountViewHolder
import com.edmodo.app.page.stream.list.views.MessageTitleViewHolder
import com.edmodo.app.page.stream.list.views.ModeratedPostsIndicatorViewHolder
import com.edmodo.app.page.stream.list.views.NewMessageHeaderViewHolder
import com.edmodo.app.page.stream.list.views.OnboardingChecklistsViewHolder
import com.edmodo.app.page.stream.list.views.StreamPostsHeaderViewHolder
import com.edmodo.app.page.stream.list.views.TemplateMessageViewHolder
import com.edmodo.app.page.stream.list.views.ToursViewHolder
import com.edmodo.app.page.stream.list.views.ToursViewHolder.OnTourViewHolderClick
import com.edmodo.app.page.stream.list.views.TrendingMessagesViewHolder
import com.edmodo.app.page.stream.list.views.UserInterestsCardViewHolder
import com.edmodo.app.page.stream.list.views.UserInterestsCardViewHolder.UserInterestsCardViewListener
import com.edmodo.app.page.stream.views.AssignmentViewHolder
import com.edmodo.app.page.stream.views.BannerAdViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewHolder
import com.edmodo.app.page.stream.views.BaseMessageViewStatus
import com.edmodo.app.page.stream.views.DiscoverCardStreamViewHolder
import com.edmodo.app.page.stream.views.EventViewHolder
import com.edmodo.app.page.stream.views.NativeContentAdStreamViewHolder
import com.edmodo.app.page.stream.views.NativeInstallAdStreamViewHolder
import com.edmodo.app.page.stream.views.NoteViewHolder
import com.edmodo.app.page.stream.views.PollViewHolder
import com.edmodo.app.page.stream.views.PublisherAdViewStreamViewHolder
import com.edmodo.app.page.stream.views.PublisherLinkStreamViewHolder
import com.edmodo.app.page.stream.views.QuizViewHolder
import com.edmodo.app.track.TrackAction
import com.edmodo.app.track.TrackInterestModal
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.EdmodoLibraryItemUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.widget.adapter.BaseRecyclerAdapter
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.setChildren
import java.util.regex.Pattern

/**
 * Adapter for the message stream. mCallback goes to most message holders, and its streamFrom
 * becomes the tag of each holder that reaches the shared tail of onCreateItemViewHolder.
 */
open class StreamAdapter(adapterListener: BaseRecyclerAdapter.BaseRecyclerAdapterListener?, protected val mCallback: MessageCallback?) : BaseRecyclerAdapter<StreamItem>(adapterListener) {

    /**
     * View type ids. Each must stay distinct because creation and binding dispatch on equality
     * alone, and many also serve as header keys for addHeaderItem and removeHeaderItem.
     */
    companion object {
        protected const val TYPE_NOTE = 2003
        protected const val TYPE_ASSIGNMENT = 2004
        protected const val TYPE_POLL = 2005
        protected const val TYPE_QUIZ = 2006

        protected const val TYPE_ALERT = 2007
        protected const val TYPE_NATIVE_CONTENT_AD = 2009
        protected const val TYPE_NATIVE_INSTALL_AD = 2010
        protected const val TYPE_PUBLISHER_AD_VIEW = 2011
        protected const val TYPE_BANNER_AD_VIEW = 2012
        protected const val TYPE_TEMPLATE_MESSAGE = 2013
        protected const val TYPE_TOURS_CARD = 2014
        /**
         * Header slot shared by the feed card, user interests card and create-class card. It is
         * never rendered under this id, because getHeaderItemViewType swaps it for the type of the
         * card stored in it.
         */
        protected const val TYPE_GUIDE_CARD = 2015
        protected const val TYPE_HASHTAG_DETAIL = 2016
        const val TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE = 2017
        protected const val TYPE_FEED_CARD = 2018
        protected const val TYPE_TRENDING_HASHTAGS = 2019

        protected val TYPE_PUBLISHER_LINK = 2020

        protected const val TYPE_CREATE_CLASS_CARD = 2025
        /**
         * Fallback from getItemViewType for null items, unlisted nested types and agenda events;
         * it renders UnknownTypeViewHolder.
         */
        protected const val TYPE_UNKNOWN = 2101
        const val TYPE_CREATE_MESSAGE = 2021
        protected const val TYPE_DISCOVER_CARD = 2026
        protected const val TYPE_EVENT = 2027
        protected const val TYPE_ZOOM_RECORDING = 2028
        protected const val TYPE_ACTIVITY_STUDIO = 2029
        protected const val TYPE_USER_INTERESTS_CARD = 2023
        protected const val TYPE_ONBOARDING_CHECKLISTS = 2022
        protected const val TYPE_PENDING_POSTS = 2024
        protected const val TYPE_HEADER_DUE_COUNT = 2030

        protected const val TYPE_HEADER_CLASS_ACTIVITY_TITLE = 2031


        protected const val TYPE_HEADER_CONNECT_OTHER_PARENT = 2033
        protected const val TYPE_FOOTER_EMPTY = 2034

        protected const val TYPE_HEADER_INVITE_OTHER_PARENT = 2032

        /**
         * Announcement types come in groups of three: a header base plus its first and second
         * items at base+1 and base+2, e.g. 1982, 1983 and 1984 for district. hideAnnouncementsView
         * and syncAnnouncementItemStatus compute the item types by adding 1 and 2, so this spacing
         * must be kept.
         */
        const val TYPE_HEADER_ANNOUNCEMENT_SCHOOL = 1972
        const val TYPE_HEADER_ANNOUNCEMENT_SCHOOL_1 = 1973
        const val TYPE_HEADER_ANNOUNCEMENT_SCHOOL_2 = 1974
        const val TYPE_HEADER_ANNOUNCEMENT_DISTRICT = 1982
        const val TYPE_HEADER_ANNOUNCEMENT_DISTRICT_1 = 1983
        const val TYPE_HEADER_ANNOUNCEMENT_DISTRICT_2 = 1984

        protected const val TYPE_HEADER_STREAM_POSTS = 2035
    }

    /**
     * One rule instance is shared by every BaseMessageViewHolder this adapter creates, so
     * setKeyword changes the highlight in all of them at once.
     */
    protected val mKeywordRule: SearchKeywordBoldRule = SearchKeywordBoldRule()
    /**
     * Read when a feed card row is bound, so showFeedCard can replace it without the holder being
     * rebuilt.
     */
    private var mFeedCardViewListener: FeedCardViewListener? = null
    /**
     * Read at bind time by the user interests row.
     */
    private var mUserInterestsCardViewListener: UserInterestsCardViewListener? = null
    /**
     * Captured when a hashtag detail holder is created, so a later change does not reach a holder
     * that already exists.
     */
    protected var mHashtagDetailCardViewListener: HashtagDetailCardViewListener? = null
    /**
     * Read at bind time by the create-class row.
     */
    private var mCreateOrJoinClassCardViewListener: CreateOrJoinClassCardViewListener? = null
    /**
     * This listener and the next two are captured only when their holders are built in
     * onCreateItemViewHolder; see setParentsListeners.
     */
    private var mDueCountClickListener: MessageDueCountViewHolder.DueCountClickListener? = null
    private var mMessageDueCountListener: MessageDueCountViewHolder.MessageDueCountListener? = null
    private var mParentStreamBannerClickListener: ParentStreamBannerClickListener? = null

    /**
     * Collapse state per announcement header base type, where a missing entry counts as expanded.
     * hideAnnouncementsView leaves entries in place, so the state survives a hide followed by a
     * later show.
     */
    private val announcementCollapseMap = mutableMapOf<Int, Boolean>()

    /**
     * Kotlin runs initializers in declaration order, so this placeholder call happens before
     * mViewStatus below is assigned.
     */
    init {
        showHeaderPlaceholder()
    }

    /**
     * View status flags handed to the message view holders; parents get a reduced set.
     */
    protected val mViewStatus: Int = if (Session.isParent()) BaseMessageViewStatus.PARENTS_STREAM else BaseMessageViewStatus.CLASSROOM_STREAM

    /**
     * Stores the banner and due-count listeners. These reach holders only when
     * onCreateItemViewHolder builds them, so call this before the parent headers are shown; rows
     * created earlier keep the listener that was set at their creation.
     */
    fun setParentsListeners(parentStreamBannerClickListener: ParentStreamBannerClickListener?,
                            dueCountClickListener: MessageDueCountViewHolder.DueCountClickListener?,
                            messageDueCountListener: MessageDueCountViewHolder.MessageDueCountListener?) {
        mParentStreamBannerClickListener = parentStreamBannerClickListener
        mDueCountClickListener = dueCountClickListener
        mMessageDueCountListener = messageDueCountListener
    }

    /**
     * Resolves the guide-card slot. A FeedCard becomes TYPE_FEED_CARD, and an Int item is itself
     * the view type, as stored by showUserInterestsCard (TYPE_USER_INTERESTS_CARD) and
     * showCreateClassCard (TYPE_CREATE_CLASS_CARD). Any other item, and every other header type,
     * goes to the base class.
     */
    override fun getHeaderItemViewType(viewType: Int, item: Any?): Int {
        if (viewType == TYPE_GUIDE_CARD) {
            if (item is FeedCard) {
                return TYPE_FEED_CARD
            } else if (item is Int) {
                return item
            }
        }
        return super.getHeaderItemViewType(viewType, item)
    }

    /**
     * Picks the row type from nestedItemType in a fixed if-chain. A null item gives a null type
     * and ends as TYPE_UNKNOWN, as does any nested type not listed here.
     */
    override fun getItemViewType(position: Int, item: StreamItem?): Int {
        val type = item?.nestedItemType
        var viewType = TYPE_UNKNOWN
        if (type == ApiTypes.CREATE_MESSAGE) {
            viewType = TYPE_CREATE_MESSAGE
        } else if (type == ApiTypes.NOTE) {
            // Note rows are split in priority order. An unavailable publisher gives a publisher
            // link; unavailable attachments force a plain note; a discover card is chosen when the
            // merchandising test is on; any remaining publisher link comes next; otherwise the row
            // is a plain note. For example, a discover-card message with unavailable attachments
            // still renders as TYPE_NOTE, because that check runs first.
            viewType = if (item is StreamMessage && UnavailableResource.isUnavailablePublisher(item.item)) {
                TYPE_PUBLISHER_LINK
            } else {
                // Non-StreamMessage items and messages without attachments fall back to an empty
                // list here.
                val attachments = (if (item is StreamMessage) item.item?.attachments?.allAttachments else null) ?: listOf()
                if (item is StreamMessage && UnavailableResource.isUnavailable(attachments)) {
                    TYPE_NOTE
                } else {
                    if (ABTestUtils.isDiscoverMerchandisingEnabled() && (item is StreamMessage && DiscoverShareHelper.isDiscoverCard(item.item))) {
                        TYPE_DISCOVER_CARD
                    } else {
                        if (item is StreamMessage && item.item != null && item.item!!.isPublisherLink) {
                            TYPE_PUBLISHER_LINK
                        } else {
                            TYPE_NOTE
                        }
                    }
                }
            }
        } else if (type == ApiTypes.ASSIGNMENT) {
            viewType = TYPE_ASSIGNMENT
        } else if (type == ApiTypes.POLL) {
            viewType = TYPE_POLL
        } else if (type == ApiTypes.QUIZ) {
            viewType = TYPE_QUIZ
        } else if (type == ApiTypes.ALERT) {
            viewType = TYPE_ALERT
        } else if (type == ApiTypes.EVENT) {
            // An Event content with isAgenda set maps to TYPE_UNKNOWN. Missing or differently
            // typed content yields TYPE_EVENT.
            val timelineContent = (item as? StreamMessage)?.item?.content as? TimelineItem
            val event = timelineContent?.content as? Event
            viewType = when {
                (event?.isAgenda == true) -> {
                    TYPE_UNKNOWN
                }
                else -> {
                    TYPE_EVENT
                }
            }
        } else if (type == 25) {
            viewType = TYPE_ZOOM_RECORDING
        } else if (type == 26) {
            viewType = TYPE_ACTIVITY_STUDIO
        } else if (type == ApiTypes.TEMPLATE_MESSAGE) {
            viewType = TYPE_TEMPLATE_MESSAGE
        } else if (type == ApiTypes.NATIVE_AD) {
            // Native ads are checked in order: content ad, install ad, then publisher ad view.
            // Anything else, including an item that is not a NativeAd, becomes a banner row, which
            // onBindItemViewHolder hides when bannerAdView is null.
            val nativeAd = item as? NativeAd
            viewType = if (nativeAd?.contentAd != null) {
                TYPE_NATIVE_CONTENT_AD
            } else if (nativeAd?.installAd != null) {
                TYPE_NATIVE_INSTALL_AD
            } else if (nativeAd?.publisherAdView != null) {
                TYPE_PUBLISHER_AD_VIEW
            } else {
                TYPE_BANNER_AD_VIEW
            }
        } else if (type == TrendingHashtags.NESTED_ITEM_TYPE) {
            viewType = TYPE_TRENDING_HASHTAGS
        } else if (type == DueCountStreamItem.NESTED_ITEM_TYPE) {
            viewType = TYPE_HEADER_DUE_COUNT
        } else if (type == 202) {
            viewType = TYPE_HEADER_CLASS_ACTIVITY_TITLE
        } else if (type == 107) {
            viewType = TYPE_HEADER_STREAM_POSTS
        }
        return viewType
    }

    /**
     * Builds the holder for a view type. Branches that assign holder fall through to the shared
     * tail, which attaches the keyword rule and the stream tag. Branches that return early skip
     * that tail: parent banners, due count, title, empty footer, announcements, stream-posts
     * header and the invalid-type fallback.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_CREATE_MESSAGE) {
            // Calls the binding class's static inflate(LayoutInflater, ViewGroup, boolean) with a
            // null receiver and attachToParent false, leaving attachment to RecyclerView. The same
            // pattern recurs for the other binding-based rows below.
            val binding = StreamNewMessageHeaderItemBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as StreamNewMessageHeaderItemBinding
            // The safe cast yields null when mCallback is not a MessageStreamCallback, so the
            // header then gets no stream callback.
            holder = NewMessageHeaderViewHolder(binding, mCallback as? MessageStreamCallback)
            // Tour tags are applied only for teachers.
            if (Session.isTeacher()) {
                TourTool.applyTagDesc(holder.itemView, "classroom_post")
            }
        } else if (viewType == TYPE_PENDING_POSTS) {
            holder = ModeratedPostsIndicatorViewHolder(parent.inflate(ModeratedPostsIndicatorViewHolder.LAYOUT_ID), mCallback as? MessageStreamCallback)
        } else if (viewType == TYPE_NOTE || viewType == TYPE_ACTIVITY_STUDIO || viewType == TYPE_ZOOM_RECORDING || viewType == TYPE_ALERT) {
            holder = NoteViewHolder(parent.inflate(NoteViewHolder.LAYOUT_ID), mCallback, mViewStatus)
        } else if (viewType == TYPE_PUBLISHER_LINK) {
            val binding = LibStreamLayoutPublisherLinkBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as LibStreamLayoutPublisherLinkBinding
            holder = PublisherLinkStreamViewHolder(binding, mCallback, mViewStatus)
        } else if (viewType == TYPE_DISCOVER_CARD) {
            holder = DiscoverCardStreamViewHolder(parent, mCallback, mViewStatus)
        } else if (viewType == TYPE_EVENT) {
            holder = EventViewHolder(parent.inflate(EventViewHolder.LAYOUT_ID), mCallback, mViewStatus)
        } else if (viewType == TYPE_ASSIGNMENT) {
            val binding = StreamLayoutAssignmentBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as StreamLayoutAssignmentBinding
            holder = AssignmentViewHolder(binding, mCallback, mViewStatus)
        } else if (viewType == TYPE_POLL) {
            val binding = StreamLayoutPollBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as StreamLayoutPollBinding
            holder = PollViewHolder(binding, mCallback, mViewStatus)
        } else if (viewType == TYPE_QUIZ) {
            holder = QuizViewHolder(parent.inflate(QuizViewHolder.LAYOUT_ID), mCallback, mViewStatus)
        } else if (viewType == TYPE_NATIVE_CONTENT_AD) {
            holder = NativeContentAdStreamViewHolder(parent.inflate(NativeContentAdStreamViewHolder.LAYOUT_ID))
        } else if (viewType == TYPE_NATIVE_INSTALL_AD) {
            holder = NativeInstallAdStreamViewHolder(parent.inflate(NativeInstallAdStreamViewHolder.LAYOUT_ID))
        } else if (viewType == TYPE_PUBLISHER_AD_VIEW) {
            val binding = ContainerPublisherAdViewStreamBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as ContainerPublisherAdViewStreamBinding
            holder = PublisherAdViewStreamViewHolder(binding)
        } else if (viewType == TYPE_BANNER_AD_VIEW) {
            holder = BannerAdViewHolder(parent.inflate(BannerAdViewHolder.LAYOUT_ID))
        } else if (viewType == TYPE_TEMPLATE_MESSAGE) {
            holder = TemplateMessageViewHolder(parent.inflate(TemplateMessageViewHolder.LAYOUT_ID), mCallback)
        } else if (viewType == TYPE_ONBOARDING_CHECKLISTS) {
            holder = OnboardingChecklistsViewHolder(parent.inflate(OnboardingChecklistsViewHolder.LAYOUT_ID), mCallback)
        } else if (viewType == TYPE_HASHTAG_DETAIL) {
            // Both hashtag variants take mHashtagDetailCardViewListener as it stands at creation
            // and differ only in layout.
            holder = HashtagDetailCardViewHolder(parent.inflate(HashtagDetailCardViewHolder.LAYOUT_ID), mHashtagDetailCardViewListener)
        } else if (viewType == TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE) {
            holder = HashtagDetailCardViewHolder(parent.inflate(HashtagDetailCardViewHolder.LAYOUT_ID_ON_SEARCH_RESULT_PAGE), mHashtagDetailCardViewListener)
        } else if (viewType == TYPE_FEED_CARD) {
            val binding = FeedCardOnStreamBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as FeedCardOnStreamBinding
            holder = FeedCardViewHolder(binding)
        } else if (viewType == TYPE_USER_INTERESTS_CARD) {
            val binding = UserInterestsCardOnStreamBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as UserInterestsCardOnStreamBinding
            holder = UserInterestsCardViewHolder(binding)
        } else if (viewType == TYPE_TRENDING_HASHTAGS) {
            holder = TrendingMessagesViewHolder(parent.inflate(TrendingMessagesViewHolder.LAYOUT_ID))
        } else if (viewType == TYPE_CREATE_CLASS_CARD) {
            val binding = CreateClassCardOnStreamBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as CreateClassCardOnStreamBinding
            holder = CreateOrJoinClassCardViewHolder(binding)
        } else if (viewType == TYPE_TOURS_CARD) {
            val binding = StreamLayoutToursBinding::class.java
                .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, LayoutInflater.from(parent.context), parent, false) as StreamLayoutToursBinding
            holder = ToursViewHolder(binding)
            if (Session.isTeacher()) {
                TourTool.applyTagDesc(holder.itemView, "home_page_tour_card")
            }
        } else if (viewType == TYPE_HEADER_INVITE_OTHER_PARENT) {
            // Parent banner rows capture mParentStreamBannerClickListener here and return at once,
            // without the keyword rule or the stream tag.
            return MessagesInviteOtherParentViewHolder(parent.inflate(MessagesInviteOtherParentViewHolder.LAYOUT_ID), mParentStreamBannerClickListener)
        } else if (viewType == TYPE_HEADER_CONNECT_OTHER_PARENT) {
            return MessagesConnectOtherStudentViewHolder(parent, mParentStreamBannerClickListener)
        } else if (viewType == TYPE_HEADER_DUE_COUNT) {
            // The due-count row takes both due-count listeners at creation and returns early.
            return MessageDueCountViewHolder.create(parent, mDueCountClickListener, mMessageDueCountListener)
        } else if (viewType == TYPE_HEADER_CLASS_ACTIVITY_TITLE) {
            return MessageTitleViewHolder.create(parent)
        } else if (viewType == TYPE_FOOTER_EMPTY) {
            return NoDataViewHolder(parent.inflate(NoDataViewHolder.NO_REFRESH_LAYOUT_ID))
        } else if (viewType == TYPE_UNKNOWN) {
            holder = UnknownTypeViewHolder(parent.inflate(UnknownTypeViewHolder.LAYOUT_ID))
        } else if (viewType == TYPE_HEADER_ANNOUNCEMENT_SCHOOL || viewType == TYPE_HEADER_ANNOUNCEMENT_DISTRICT) {

            val binding = AnnounceSimpleHeaderViewBinding::class.java
                    .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, LayoutInflater.from(parent.context), parent, false) as AnnounceSimpleHeaderViewBinding
            return AnnounceSimpleHeaderViewHolder(binding)

        } else if (viewType == TYPE_HEADER_ANNOUNCEMENT_SCHOOL_1 || viewType == TYPE_HEADER_ANNOUNCEMENT_SCHOOL_2 || viewType == TYPE_HEADER_ANNOUNCEMENT_DISTRICT_1 || viewType == TYPE_HEADER_ANNOUNCEMENT_DISTRICT_2) {
            val binding = AnnounceSimpleItemViewBinding::class.java
                    .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, LayoutInflater.from(parent.context), parent, false) as AnnounceSimpleItemViewBinding
            return AnnounceSimpleItemViewHolder(binding)

        } else if (viewType == TYPE_HEADER_STREAM_POSTS) {
            val binding = StreamPostsHeaderViewBinding::class.java
                    .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, LayoutInflater.from(parent.context), parent, false) as StreamPostsHeaderViewBinding
            return StreamPostsHeaderViewHolder(binding)
        } else {
            // This should never happen if we have nested type checked already
            ExceptionLogUtil.log(IllegalArgumentException("${StreamAdapter::class.java.name} Invalid type: $viewType"))
            // Unexpected types are logged and still get a placeholder row instead of an exception,
            // so the list keeps rendering.
            return UnknownTypeViewHolder(parent.inflate(UnknownTypeViewHolder.LAYOUT_ID))
        }
        // Only message holders take the shared keyword rule, which is how setKeyword reaches them.
        if (holder is BaseMessageViewHolder) {
            holder.setKeywordRule(mKeywordRule)
        }
        // The stream origin is stored on the row view's tag, and this step is skipped when there
        // is no callback.
        if (mCallback != null) {
            holder.itemView.tag = mCallback.streamFrom
        }
        return holder
    }

    /**
     * Fills a holder from getRealItem(position), using the type from getItemViewType(position).
     * Every branch first checks the holder class, so a mismatched holder is left untouched. Rows
     * that can vanish are set back to VISIBLE on success, because a recycled holder may still be
     * GONE from an earlier bind.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getRealItem(position)
        val viewType = getItemViewType(position)
        if (viewType == TYPE_CREATE_MESSAGE) {
            if (holder is NewMessageHeaderViewHolder) {
                val url = Session.getCurrentUserAvatarLargeImageUrl()
                holder.setViews(url)
            }
        } else if (viewType == TYPE_PENDING_POSTS) {
            if (holder is ModeratedPostsIndicatorViewHolder) {
                if (item is ModeratedPostsStreamItem) {
                    holder.setViews(item.count)
                } else {
                    holder.setViews(0)
                }
            }
        } else if (viewType == TYPE_ZOOM_RECORDING) {
            if (holder is NoteViewHolder) {
                val noteMessage = EdmodoLibraryItemUtil.changeZoomRecordingMessage2NoteMessage((item as? StreamMessage)?.item)
                if (noteMessage != null) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setItem(noteMessage)
                } else {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else if (viewType == TYPE_ACTIVITY_STUDIO) {
            if (holder is NoteViewHolder) {
                val noteMessage = EdmodoLibraryItemUtil.changeActivityStudioMessage2NoteMessage((item as? StreamMessage)?.item)
                if (noteMessage != null) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setItem(noteMessage)
                } else {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else if (viewType == TYPE_NOTE || viewType == TYPE_ALERT || viewType == TYPE_PUBLISHER_LINK || viewType == TYPE_DISCOVER_CARD || viewType == TYPE_EVENT || viewType == TYPE_ASSIGNMENT || viewType == TYPE_POLL || viewType == TYPE_QUIZ) {
            if (holder is BaseMessageViewHolder) {
                if (item != null && item is StreamMessage && item.item != null) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setItem(item.item)
                } else {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else if (viewType == TYPE_PUBLISHER_AD_VIEW) {
            if (holder is PublisherAdViewStreamViewHolder) {
                val publisherAdView = (item as? NativeAd)?.publisherAdView
                if (publisherAdView != null) {
                    holder.showView()
                    holder.getCardView().setChildren(publisherAdView)
                } else {
                    holder.hideView()
                }
            }
        } else if (viewType == TYPE_NATIVE_CONTENT_AD) {
            if (holder is NativeContentAdStreamViewHolder) {
                val nativeContentAd = (item as? NativeAd)?.contentAd
                if (nativeContentAd != null) {
                    holder.populateView(nativeContentAd)
                } else {
                    holder.hideView()
                }
            }
        } else if (viewType == TYPE_NATIVE_INSTALL_AD) {
            if (holder is NativeInstallAdStreamViewHolder) {
                val nativeAppInstallAd = (item as? NativeAd)?.installAd
                if (nativeAppInstallAd != null) {
                    holder.populateView(nativeAppInstallAd)
                } else {
                    holder.hideView()
                }
            }
        } else if (viewType == TYPE_BANNER_AD_VIEW) {
            if (holder is BannerAdViewHolder) {
                val bannerAdView = (item as? NativeAd)?.bannerAdView
                if (bannerAdView != null) {
                    holder.showView()
                    holder.mCardView.setChildren(bannerAdView)
                } else {
                    holder.hideView()
                }
            }
        } else if (viewType == TYPE_TEMPLATE_MESSAGE) {
            // Template cards are hidden unless the item is a TemplateMessage with a templateAction
            // and shouldShowForMobile returns true.
            if (holder is TemplateMessageViewHolder) {
                if (item !is TemplateMessage || item.templateAction == null || !item.shouldShowForMobile()) {
                    holder.hideView()
                } else {
                    holder.setItem(item)
                }
            }
        } else if (viewType == TYPE_ONBOARDING_CHECKLISTS) {
            if (holder is OnboardingChecklistsViewHolder) {
                if (item is OnboardingChecklists) {
                    holder.showChecklists(item)
                } else {
                    holder.hideView()
                }
            }
        } else if (viewType == TYPE_HASHTAG_DETAIL || viewType == TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE) {
            if (holder is HashtagDetailCardViewHolder) {
                if (item is Topic) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setData(item)
                } else {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else if (viewType == TYPE_FEED_CARD) {
            if (holder is FeedCardViewHolder) {
                if (item is FeedCard) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.setData(mFeedCardViewListener, item)
                } else {
                    holder.itemView.visibility = View.GONE
                }
            }
        } else if (viewType == TYPE_USER_INTERESTS_CARD) {
            // The user-interests and create-class rows carry only an Int type as their item, so
            // binding passes just the listener read from the field at this moment.
            if (holder is UserInterestsCardViewHolder) {
                holder.setData(mUserInterestsCardViewListener)
            }
        } else if (viewType == TYPE_TRENDING_HASHTAGS) {
            if (holder is TrendingMessagesViewHolder) {
                if (item is TrendingHashtags) {
                    holder.setData(item)
                } else {
                    holder.setData(null)
                }
            }
        } else if (viewType == TYPE_CREATE_CLASS_CARD) {
            if (holder is CreateOrJoinClassCardViewHolder) {
                holder.setData(mCreateOrJoinClassCardViewListener)
            }
        } else if (viewType == TYPE_TOURS_CARD) {
            // Only list items are bound, and entries that are not TourItem are dropped; a non-list
            // item leaves the holder as it was. The listener comes from onTourViewHolderClick,
            // which hideToursCard resets to null.
            if (holder is ToursViewHolder && item is List<*>) {
                holder.bind(item.mapNotNull { it as? TourItem }, onTourViewHolderClick)
            }
        } else if (viewType == TYPE_HEADER_DUE_COUNT) {
            // Any item that is not a DueCountStreamItem is passed on to updateCount as null.
            if (holder is MessageDueCountViewHolder) {
                if (item is DueCountStreamItem) {
                    holder.updateCount(item)
                } else {
                    holder.updateCount(null)
                }
            }
        } else if (viewType == TYPE_FOOTER_EMPTY) {
            // The empty footer always shows the same no-activity title and parent tip strings,
            // with null for the other two arguments.
            if (holder is NoDataViewHolder) {
                val str = holder.itemView.context.getString(com.edmodo.androidlibrary.R.string.no_activity_yet)
                val tip = holder.itemView.context.getString(com.edmodo.androidlibrary.R.string.no_activity_parents_tip)
                holder.setEmptyState(str, tip, null, null)
            }
        } else if (viewType == TYPE_HEADER_ANNOUNCEMENT_DISTRICT) {
            if (holder is AnnounceSimpleHeaderViewHolder && item is PageResult<*>) {
                holder.setData(TYPE_HEADER_ANNOUNCEMENT_DISTRICT, announcementCollapseMap[TYPE_HEADER_ANNOUNCEMENT_DISTRICT]
                        ?: false, onAnnounceListener)
            }
        } else if (viewType == TYPE_HEADER_ANNOUNCEMENT_SCHOOL) {
            if (holder is AnnounceSimpleHeaderViewHolder && item is PageResult<*>) {
                holder.setData(TYPE_HEADER_ANNOUNCEMENT_SCHOOL, announcementCollapseMap[TYPE_HEADER_ANNOUNCEMENT_SCHOOL]
                        ?: false, onAnnounceListener)
            }
        } else if (viewType == TYPE_HEADER_ANNOUNCEMENT_DISTRICT_1 || viewType == TYPE_HEADER_ANNOUNCEMENT_DISTRICT_2 || viewType == TYPE_HEADER_ANNOUNCEMENT_SCHOOL_1 || viewType == TYPE_HEADER_ANNOUNCEMENT_SCHOOL_2) {
            if (holder is AnnounceSimpleItemViewHolder && item is Announcement) {
                holder.setData(item, onAnnounceListener)
            }
        }
    }

    /**
     * Replaces the first StreamMessage whose messageId equals message.id with a fresh
     * StreamMessage wrapping the given message, through update(index, item). A null message or no
     * match does nothing, and later duplicates with the same id are left as they were.
     */
    fun update(message: Message?) {
        if (message != null) {
            val list = list
            var idx = -1
            for (i in list.indices) {
                val item = list[i]
                if (item is StreamMessage && item.messageId == message.id) {
                    idx = i
                    break
                }
            }
            if (idx >= 0) {
                update(idx, StreamMessage(message))
            }
        }
    }

    /**
     * Drops every StreamMessage with the message's id, duplicates included, then refreshes the
     * whole list even when nothing was removed. A null message does nothing.
     */
    fun remove(message: Message?) {
        if (message != null) {
            val list = list
            list.removeAll { it is StreamMessage && it.messageId == message.id }
            notifyDataSetChanged()
        }
    }

    /**
     * Walks positions firstVisiblePos through lastVisiblePos inclusive and re-binds each note row
     * holding a media attachment whose downloadUrl equals videoUri. For first 3 and last 5 it
     * checks positions 3, 4 and 5, and if first exceeds last it checks none. Rows of other types,
     * such as publisher links or discover cards, are not refreshed.
     */
    fun refreshThumbnailPreview(videoUri: String, firstVisiblePos: Int, lastVisiblePos: Int) {
        var px: Int
        px = firstVisiblePos
        while (px <= lastVisiblePos) {
            if (getItemViewType(px) == TYPE_NOTE) {
                val item = getItem(px)
                if (item is StreamMessage) {
                    val files = item.item?.attachments?.mediaAttachments
                    if (files != null && files.any { it?.downloadUrl == videoUri }) {
                        notifyItemChanged(px)
                    }
                }
            }
            px++
        }
    }

    /**
     * The listener is stored before the header is added, so a holder built afterwards by
     * onCreateItemViewHolder picks it up. The search-result variant below writes the same field,
     * so the last call wins for both.
     */
    fun showHashtagDetailCard(topic: Topic?, listener: HashtagDetailCardViewListener?) {
        mHashtagDetailCardViewListener = listener
        addHeaderItem(TYPE_HASHTAG_DETAIL, topic)
    }

    fun showHashtagDetailCardOnSearchResultPage(topic: Topic?, listener: HashtagDetailCardViewListener?) {
        mHashtagDetailCardViewListener = listener
        addHeaderItem(TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE, topic)
    }

    fun hideHashtagDetailCardOnSearchResultPage() {
        removeHeaderItem(TYPE_HASHTAG_DETAIL_ON_SEARCH_RESULT_PAGE)
    }

    /**
     * True for any card in the shared guide slot, whether feed, user interests or create class.
     */
    fun hasGuideCard(): Boolean {
        return getHeaderPositionByType(TYPE_GUIDE_CARD) >= 0
    }

    /**
     * A display event is sent on every call, before the card is added, even when feedCard is null
     * or the card is already shown.
     */
    fun showFeedCard(listener: FeedCardViewListener?, feedCard: FeedCard?) {
        mFeedCardViewListener = listener
        TrackAction.ActionFeedCardDisplaySender().send(feedCard)
        addHeaderItem(TYPE_GUIDE_CARD, feedCard)
    }

    /**
     * Stores the Int view type as the slot's item, which getHeaderItemViewType returns as the row
     * type. It uses the TYPE_GUIDE_CARD key shared with the feed and create-class cards and sends
     * a display event on each call.
     */
    fun showUserInterestsCard(listener: UserInterestsCardViewListener?) {
        mUserInterestsCardViewListener = listener
        TrackInterestModal.NagBarDisplay().send()
        addHeaderItem(TYPE_GUIDE_CARD, TYPE_USER_INTERESTS_CARD)
    }

    fun showCreateClassCard(listener: CreateOrJoinClassCardViewListener?) {
        mCreateOrJoinClassCardViewListener = listener
        addHeaderItem(TYPE_GUIDE_CARD, TYPE_CREATE_CLASS_CARD)
    }

    /**
     * Removes whichever card holds the guide slot.
     */
    fun hideGuideCard() {
        removeHeaderItem(TYPE_GUIDE_CARD)
    }

    /**
     * Adds the create-message header only when none is present, so repeated calls keep a single
     * one.
     */
    fun showCreateMessageItem() {
        if (getHeaderPositionByType(TYPE_CREATE_MESSAGE) < 0) {
            addHeaderItem(TYPE_CREATE_MESSAGE, CreateMessageItem())
        }
    }

    /**
     * Unlike showCreateMessageItem, this does not look for an existing pending-posts header first;
     * isPendingPostHeaderExist answers that question for callers.
     */
    fun showPendingPostsItem(count: Int) {
        addHeaderItem(TYPE_PENDING_POSTS, ModeratedPostsStreamItem(count))
    }

    fun isPendingPostHeaderExist(): Boolean {
        return getHeaderPositionByType(TYPE_PENDING_POSTS) >= 0
    }

    fun hidePenddingPostsItem() {
        removeHeaderItem(TYPE_PENDING_POSTS)
    }

    fun showOnboardingWidget(onboardingChecklists: OnboardingChecklists?) {
        addHeaderItem(TYPE_ONBOARDING_CHECKLISTS, onboardingChecklists)
    }

    fun hideOnboardingWidget() {
        removeHeaderItem(TYPE_ONBOARDING_CHECKLISTS)
    }

    /**
     * Read at bind time by the tours row and cleared by hideToursCard.
     */
    private var onTourViewHolderClick: OnTourViewHolderClick? = null
    fun showToursCard(tourItems: List<TourItem>?, listener: OnTourViewHolderClick?) {
        onTourViewHolderClick = listener
        addHeaderItem(TYPE_TOURS_CARD, tourItems)
    }

    fun hideToursCard() {
        onTourViewHolderClick = null
        removeHeaderItem(TYPE_TOURS_CARD)
    }


    /**
     * Search keyword bold rule.
     */
    class SearchKeywordBoldRule : LinkifiedRule(null, 0, true, false, null) {

        /**
         * Set by setKeyword; null or empty means no highlighting.
         */
        var mKeyword: String? = null
        /**
         * The keyword the cached pattern was compiled from, compared with mKeyword on each read.
         */
        private var mKeywordCache: String? = null
        private var mPatternCache: Pattern? = null

        /**
         * Compiles the keyword as a literal, case-insensitive pattern and recompiles only when the
         * keyword changes. With LITERAL, a keyword such as "c++" matches the text "C++" instead of
         * being read as a regex. A null or empty keyword returns null.
         */
        override val pattern: Pattern?
            get() {
                val keyword: String? = mKeyword
                if (keyword.isNullOrEmpty()) {
                    return null
                }
                if (keyword != mKeywordCache) {
                    mPatternCache = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE or Pattern.LITERAL)
                    mKeywordCache = keyword
                }
                return mPatternCache
            }
    }

    /**
     * Updates the shared rule and re-binds every row, so all message holders redraw with the new
     * keyword.
     */
    fun setKeyword(keyword: String?) {
        mKeywordRule.mKeyword = keyword
        notifyDataSetChanged()
    }

    /**
     * The parent banner rows use the Directly variants of the header API with a null item, since
     * their holders are built from the type alone.
     */
    fun showInviteOtherParentView() {
        addHeaderItemDirectly(TYPE_HEADER_INVITE_OTHER_PARENT, null)
    }

    fun showConnectOtherStudentView() {
        addHeaderItemDirectly(TYPE_HEADER_CONNECT_OTHER_PARENT, null)
    }

    fun hideInviteOtherParentView() {
        removeHeaderItemDirectly(TYPE_HEADER_INVITE_OTHER_PARENT)
    }

    fun hideConnectOtherStudentView() {
        removeHeaderItemDirectly(TYPE_HEADER_CONNECT_OTHER_PARENT)
    }

    /**
     * The empty-state footer also goes through the Directly variant with a null item; its text is
     * fixed at bind time.
     */
    fun showEmptyView() {
        addFooterItemDirectly(TYPE_FOOTER_EMPTY, null)
    }

    fun hideEmptyView() {
        removeFooterItemDirectly(TYPE_FOOTER_EMPTY)
    }

    /**
     * Records the flag for a base header type, then adds or removes its two item rows before one
     * full refresh. For example, collapsing 1972 removes types 1973 and 1974.
     */
    fun setAnnouncementCollapsed(headerType: Int, isCollapsed: Boolean) {
        announcementCollapseMap[headerType] = isCollapsed
        syncAnnouncementItemStatus(headerType)
        notifyDataSetChanged()
    }

    /**
     * Shared by the school and district announcement rows; each showAnnouncementsView call
     * replaces it.
     */
    private var onAnnounceListener: AnnounceListener? = null
    /**
     * Adds the base header with the page of announcements, builds its item rows from the stored
     * collapse flag and refreshes once. The listener is set first, so the bind that follows uses
     * it.
     */
    fun showAnnouncementsView(headerType: Int, announcements: PageResult<Announcement>?, listener: AnnounceListener) {
        onAnnounceListener = listener
        addHeaderItemWithoutNotify(headerType, announcements)
        syncAnnouncementItemStatus(headerType)
        notifyDataSetChanged()
    }

    /**
     * Checks each of the four item rows and, where the shown announcement has the same id, hands
     * the new object to addHeaderItemDirectly under that row's type. A null announcement changes
     * nothing.
     */
    fun updateAnnouncement(announcement: Announcement?) {
        val headerTypes = arrayOf(TYPE_HEADER_ANNOUNCEMENT_DISTRICT_1, TYPE_HEADER_ANNOUNCEMENT_DISTRICT_2, TYPE_HEADER_ANNOUNCEMENT_SCHOOL_1, TYPE_HEADER_ANNOUNCEMENT_SCHOOL_2)
        headerTypes.forEach {
            val itemAnnouncement = getRealItem(getHeaderPositionByType(it))
            if (itemAnnouncement is Announcement) {
                val id = itemAnnouncement.id
                if (announcement != null && id == announcement.id) {
                    addHeaderItemDirectly(it, announcement)
                }
            }
        }
    }

    /**
     * Removes the base header and both item rows at base+1 and base+2, then refreshes once. The
     * collapse flag for the base stays in announcementCollapseMap.
     */
    fun hideAnnouncementsView(headerType: Int) {
        removeHeaderItemWithoutNotify(headerType)
        removeHeaderItemWithoutNotify(headerType + 1)
        removeHeaderItemWithoutNotify(headerType + 2)
        notifyDataSetChanged()
    }

    /**
     * Drops one announcement in two passes, then refreshes once. First, each base header that
     * still yields a PageResult gets its item replaced by the entries whose id differs; then any
     * item row showing the same id is removed. A null announcement removes no item rows.
     */
    fun hideAnnouncement(announcement: Announcement?) {
        val headerTypes = arrayOf(TYPE_HEADER_ANNOUNCEMENT_DISTRICT, TYPE_HEADER_ANNOUNCEMENT_SCHOOL)
        headerTypes.forEach {
            val result = getRealItem(getHeaderPositionByType(it)) as? PageResult<Announcement>
            if (result != null) {
                addHeaderItemWithoutNotify(it, result.mapNotNull { item -> if (item.id == announcement?.id) null else item })
            }
        }

        val itemHeaderTypes = arrayOf(TYPE_HEADER_ANNOUNCEMENT_DISTRICT_1, TYPE_HEADER_ANNOUNCEMENT_DISTRICT_2, TYPE_HEADER_ANNOUNCEMENT_SCHOOL_1, TYPE_HEADER_ANNOUNCEMENT_SCHOOL_2)
        itemHeaderTypes.forEach {
            val itemAnnouncement = getRealItem(getHeaderPositionByType(it))
            if (itemAnnouncement is Announcement) {
                val id = itemAnnouncement.id
                if (announcement != null && id == announcement.id) {
                    removeHeaderItemWithoutNotify(it)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Makes the item rows match the collapse flag. When collapsed, base+1 and base+2 are removed;
     * otherwise the first two entries of the base header's page fill base+1 and base+2, and a
     * missing entry removes its row. For a page of one announcement, base+1 shows it and base+2 is
     * removed. If the base header does not hold a PageResult, the expanded branch changes nothing,
     * and callers follow this with notifyDataSetChanged.
     */
    private fun syncAnnouncementItemStatus(headerType: Int) {
        if (announcementCollapseMap[headerType] == true) {
            removeHeaderItemWithoutNotify(headerType + 1)
            removeHeaderItemWithoutNotify(headerType + 2)
        } else {
            val result = getRealItem(getHeaderPositionByType(headerType)) as? PageResult<Announcement>

            if (result != null) {
                if (result.data?.getOrNull(0) != null) {
                    addHeaderItemWithoutNotify(headerType + 1, result.data.getOrNull(0))
                } else {
                    removeHeaderItemWithoutNotify(headerType + 1)
                }
                if (result.data?.getOrNull(1) != null) {
                    addHeaderItemWithoutNotify(headerType + 2, result.data.getOrNull(1))
                } else {
                    removeHeaderItemWithoutNotify(headerType + 2)
                }

            }
        }
    }

}
