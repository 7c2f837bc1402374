/*
 * Binds the header row of a stream message: hashtag chips, sender avatar and name, sender title,
 * the "posted to" recipient text, relative date, a recipient-type icon and an overflow menu
 * button. setMessage fills each part in a fixed order. setHashtags must run before setMenu,
 * because setMenu picks one of two menu buttons from the hashtag container's current visibility.
 * Avatar, name, title, recipient and menu taps go to the optional MessageCallback and do nothing
 * when it is null; hashtag taps start activities directly. The companion helpers are JvmStatic and
 * take their views as parameters, so they work without a holder instance.
 */
package com.edmodo.app.page.stream.views

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.app.page.stream.hashtag.HashtagStreamActivity
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.StringUtil
import com.edmodo.app.widget.tint.TintableImageView
import com.edmodo.library.ui.util.ImageUtil

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic
import kotlin.math.min

/**
 * mShowDateText gates the date, the recipient icon and the recipient names. mIsPhotoDetailView
 * hides hashtags, clears the header background and styles names white instead of black.
 */
open class MessageHeaderViewHolder(
        itemView: View,
        private val mIsPhotoDetailView: Boolean,
        protected val mCallback: MessageCallback?,
        private val mShowDateText: Boolean)
    : RecyclerView.ViewHolder(itemView),
        OnGetViewHolderRootView {

    /**
     * Visibility of this container is set by setHashtags and later read by setMenu to choose the
     * menu button.
     */
    private val mHashtagsContainer = itemView.findViewById<ViewGroup>(R.id.hashtagsContainer)
    private val mTvTitleHashtags = itemView.findViewById<TextView>(R.id.tvTitleHashtags)
    private val mTvHashtags1 = itemView.findViewById<TextView>(R.id.tvHashtags1)
    private val mTvHashtags2 = itemView.findViewById<TextView>(R.id.tvHashtags2)
    private val mTvMoreHashtags = itemView.findViewById<TextView>(R.id.tvMoreHashtags)
    private val mRootView = itemView.findViewById<View>(R.id.headerRootView)
    private val mAvatarImageView = itemView.findViewById<ImageView>(R.id.imageViewAvatar)
    private val mSenderTextView = itemView.findViewById<TextView>(R.id.textviewSenderRecipient)
    private val mSenderPostToTextView = itemView.findViewById<TextView>(R.id.textviewSenderPostTo)
    private val mSenderRecipientTextView = itemView.findViewById<TextView>(R.id.textviewSenderRecipientText)
    private val mSenderTitleTextView = itemView.findViewById<TextView>(R.id.textViewSenderTitle)
    private val mDateTextView = itemView.findViewById<TextView>(R.id.textviewDate)
    private val mRecipientSignImageView = itemView.findViewById<ImageView>(R.id.imageviewRecipientSign)
    /**
     * Two alternative menu buttons; setMenu shows at most one of them, depending on whether
     * hashtags are visible.
     */
    private val mMenuImageView = itemView.findViewById<TintableImageView>(R.id.imageViewMenu)
    private val mMenuImageView2 = itemView.findViewById<TintableImageView>(R.id.imageViewMenu2)

    /**
     * Secondary constructor that sets mShowDateText to true, so the date, recipient icon and
     * recipient names are enabled.
     */
    constructor(
            itemView: View,
            isPhotoDetailView: Boolean,
            callback: MessageCallback?) : this(
            itemView,
            isPhotoDetailView,
            callback,
            true)

    /**
     * Returns the headerRootView child found in itemView rather than itemView itself.
     */
    override fun getRootView(): View {
        return mRootView
    }

    /**
     * Property initializers and init blocks run in source order, so mRootView is already assigned
     * here; moving this block above the fields would read an unassigned view.
     */
    init {
        if (mIsPhotoDetailView) {
            mRootView.setBackgroundColor(0)
        }
    }

    /**
     * Extracts tags from the message's content text and shows up to two chips. With 1 tag only the
     * first chip shows; with 2 tags both show. With 3 tags the first chip and a "more" label
     * reading 2 show, while the second chip is hidden.
     */
    private fun setHashtags(message: Message?) {
        val tags = HashtagUtil.findTags(message?.contentText)
        // Photo detail view never shows hashtags, even when tags were found.
        if (tags.isNotEmpty() && !mIsPhotoDetailView) {
            mHashtagsContainer.visibility = View.VISIBLE
            val context = itemView.context
            // The plural resource chooses its wording from the tag count.
            mTvTitleHashtags.text = context.resources.getQuantityText(R.plurals.x_topics, tags.size)
            mTvHashtags1.text = tags[0]
            mTvHashtags1.setOnClickListener { context.startActivity(HashtagStreamActivity.createIntent(tags[0])) }
            if (tags.size == 2) {
                mTvHashtags2.visibility = View.VISIBLE
                mTvHashtags2.text = tags[1]
                mTvHashtags2.setOnClickListener { context.startActivity(HashtagStreamActivity.createIntent(tags[1])) }
            } else {
                mTvHashtags2.visibility = View.GONE
            }
            if (tags.size > 2) {
                mTvMoreHashtags.visibility = View.VISIBLE
                // The count is every tag except the first chip, so 5 tags give 4; tapping opens a
                // sheet listing all tags.
                mTvMoreHashtags.text = context.getString(R.string.x_more, tags.size - 1)
                mTvMoreHashtags.setOnClickListener { HashtagUtil.showHashtagsSheet(context, tags) }
            } else {
                mTvMoreHashtags.visibility = View.GONE
            }
        } else {
            mHashtagsContainer.visibility = View.GONE
        }
    }

    /**
     * Loads the creator's avatar and handles clicks on it.
     *
     * @param message Message to show avatar for.
     */
    private fun setAvatar(message: Message?) {
        // With no creator, returns without touching the avatar image or its click listener.
        if (message?.creator == null) {
            return
        }
        val creator = message.creator
        ImageUtil.loadUserAvatarImage(mAvatarImageView.context, creator.largeAvatar, mAvatarImageView)
        mAvatarImageView.setOnClickListener {
            if (mCallback != null) {
                // Administrators route to the community of the first recipient, and nothing
                // happens if that recipient is not a Community. User type 7 passes the creator
                // itself to onCommunityClick. Every other type goes to onAvatarClick.
                when (creator.userType) {
                    User.TYPE_ADMINISTRATOR -> {
                        val communityRecipient = message.firstRecipient
                        if (communityRecipient is Community) {
                            mCallback.onCommunityClick(communityRecipient)
                        }
                    }
                    7 -> mCallback.onCommunityClick(creator)
                    else -> mCallback.onAvatarClick(creator)
                }
            }
        }
    }

    /**
     * Binds one message. The order matters: setMenu reads the hashtag visibility that setHashtags
     * has just set.
     */
    open fun setMessage(message: Message?, showMenu: Boolean) {
        // When this is skipped, the hashtag container keeps whatever visibility it already had,
        // and setMenu reads that value.
        if (message != null && message.canRenderHashTag) {
            setHashtags(message)
        }
        // Show avatar
        setAvatar(message)

        setMenu(message, showMenu)

        // Show sender name.
        setSenderText(message, mCallback, mIsPhotoDetailView)

        // Show sender title
        setSenderTitleText(message, mCallback, mSenderTitleTextView)

        // Show sent date.
        setDateText(message)
    }

    /**
     * Instance version of the sender text. Besides the name, it may fill the "posted to" recipient
     * text. It first resets to the "unknown" placeholder with no listener, so a creator-less
     * message shows the placeholder.
     */
    private fun setSenderText(message: Message?, callback: MessageCallback?, isPhotoDetailView: Boolean) {
        mSenderTextView.setText(R.string.unknown)
        mSenderTextView.setOnClickListener(null)
        if (message?.creator == null) {
            return
        }
        val context = mSenderTextView.context
        val creator = message.creator
        var shouldShowSenderPostToText = false

        // Clearing both recipient views up front means the administrator and type-7 branches leave
        // them empty.
        mSenderRecipientTextView.setText("")
        mSenderPostToTextView.setText("")
        when (creator.userType) {
            User.TYPE_ADMINISTRATOR -> {
                // The sender is shown as the community the message was sent to.
                val firstRecipient = message.firstRecipient
                if (firstRecipient is Community && firstRecipient.name != null) {
                    mSenderTextView.text = getCommunityNameSpanned(firstRecipient, context, isPhotoDetailView)
                    mSenderTextView.setOnClickListener { if (callback != null) callback.onCommunityClick(firstRecipient) }
                }
            }
            7 -> {
                val name = creator.firstName
                if (name != null) {
                    mSenderTextView.text = getStyledSender(name, isPhotoDetailView, null)
                    mSenderTextView.setOnClickListener { if (callback != null) callback.onCommunityClick(creator) }
                }
            }
            else -> {


                // Other creators show their formal name, followed by a representative icon
                // inserted at the end of the span.
                val senderName = creator.formalName
                val senderNameSpanned = SpannableStringBuilder()
                senderNameSpanned.append(getStyledSender(senderName, isPhotoDetailView, null))
                StringUtil.insertRepresentativeIcon(senderNameSpanned, context, creator, senderNameSpanned.length)
                mSenderTextView.text = senderNameSpanned
                mSenderTextView.setOnClickListener { if (callback != null) callback.onAvatarClick(creator) }

                var recipientText: SpannableStringBuilder?
                if (shouldShowGroupNames(message) && TAG_SHOW_GROUPNAME == itemView.tag) {
                    val isCurrentUserStudent = Session.isStudent()
                    val isCurrentUserTeacher = Session.isTeacher()
                    // Assignments and quizzes take a separate path: a student sees "you", a
                    // teacher sees a summary of recipient names, and other roles see nothing.
                    val isStudentReceivingContentFromTeacher = message.isAssignment || message.isQuiz
                    var shouldDisplayRecipientText = false

                    if (isStudentReceivingContentFromTeacher) {
                        if (isCurrentUserStudent) {
                            // Empty format arguments leave only the connecting words of
                            // x_posted_to_y, because the recipient appears in its own view.
                            mSenderPostToTextView.text = context.getString(R.string.x_posted_to_y, "", "")
                            mSenderRecipientTextView.text = getStyledSender(context.getString(R.string.you), isPhotoDetailView, null)
                            shouldDisplayRecipientText = true
                        } else if (isCurrentUserTeacher) {
                            // Can be null when the recipient list is missing or has no users and
                            // no groups; then nothing is shown.
                            val userNames = getTimelineMessageShowingRecipientNames(context, message.recipients)

                            if (userNames != null) {
                                recipientText = SpannableStringBuilder()
                                recipientText.append(getStyledSender(userNames, isPhotoDetailView, null))
                                mSenderRecipientTextView.text = recipientText
                                mSenderRecipientTextView.setOnClickListener { if (callback != null) callback.onRecipientSignClick(mSenderRecipientTextView, context.getString(R.string.shared_with_someone, userNames)) }
                                shouldDisplayRecipientText = true
                                mSenderPostToTextView.text = context.getString(R.string.x_posted_to_y, "", "")
                            }
                        }
                    } else if (isCurrentUserTeacher
                            && message.firstRecipient?.recipientType == BaseRecipient.GROUP) {
                        // A teacher viewing an ordinary post whose first recipient is a group sees
                        // the comma-joined names of all group recipients.
                        val recipients = message.recipients
                        val allRecipients = recipients?.allRecipients
                        if (allRecipients != null && !allRecipients.isEmpty()) {
                            recipientText = SpannableStringBuilder()
                            val recipientStr = getGroupRecipientStrs(allRecipients)
                            // If every group name is null or empty, the joined string is empty and
                            // the recipient views stay hidden.
                            if (recipientStr.isNotEmpty()) {
                                recipientText.append(getStyledSender(recipientStr, isPhotoDetailView, null))
                                mSenderRecipientTextView.text = recipientText
                                mSenderRecipientTextView.setOnClickListener { if (callback != null) callback.onRecipientSignClick(mSenderRecipientTextView, context.getString(R.string.shared_with_someone, recipientStr)) }
                                mSenderPostToTextView.text = context.getString(R.string.x_posted_to_y, "", "")
                                shouldDisplayRecipientText = true
                            }
                        }
                    }
                    // True only when one of the branches above actually filled the recipient text.
                    shouldShowSenderPostToText = shouldDisplayRecipientText
                }
            }
        }
        // INVISIBLE rather than GONE keeps the recipient views' layout space when they are hidden.
        mSenderPostToTextView.visibility = if (shouldShowSenderPostToText) View.VISIBLE else View.INVISIBLE
        mSenderRecipientTextView.visibility = if (shouldShowSenderPostToText) View.VISIBLE else View.INVISIBLE
    }

    private fun shouldShowGroupNames(message: Message?): Boolean {
        // Double negation: true only when the date is enabled, a creator exists, the message is
        // not public, the creator's user type is not 7, allRecipients is non-empty and its first
        // entry is not ALL_CONNECTIONS.
        return !(!(mShowDateText && message?.creator != null)
                || message.isPublic
                || message.creator.userType == 7
                || message.recipients == null
                || message.recipients?.allRecipients == null
                || message.recipients?.allRecipients.isNullOrEmpty()
                || message.recipients?.allRecipients?.get(0)?.recipientType == BaseRecipient.ALL_CONNECTIONS)
    }

    /**
     * Shows a relative "time since" string for createdAt, then updates the recipient icon. Both
     * depend on mShowDateText.
     */
    private fun setDateText(message: Message?) {
        if (mShowDateText && message != null) {
            val dateSpanned = DateUtil.getTimeSinceString(message.createdAt, true)
            mDateTextView.text = dateSpanned
            mDateTextView.visibility = View.VISIBLE
        } else {
            mDateTextView.visibility = View.GONE
        }

        // set recipient icon.
        setRecipientIcon(message)
    }

    private fun setRecipientIcon(message: Message?) {
        // Hidden first, so every early return below leaves the icon hidden.
        mRecipientSignImageView.visibility = View.GONE
        if (mShowDateText && message?.creator != null) {
            val context = mRootView.context
            val creator = message.creator
            // Public is checked before user type 7, so a public message shows the globe icon for
            // any creator.
            if (message.isPublic) {
                setRecipientIcon(R.drawable.ic_svg_globe_grey, context.getString(R.string.teachers_on_edmodo))
                return
            } else if (creator.userType == 7) {
                return
            }

            val allRecipients = message.recipients?.allRecipients
            if (allRecipients.isNullOrEmpty()) {
                return
            }

            val firstRecipient = allRecipients[0]
            // The icon and its hint are chosen only from the type of the first recipient.
            when {
                firstRecipient.recipientType == BaseRecipient.ALL_CONNECTIONS -> {
                    val name = context.getString(R.string.someones_collections, creator.formalName)
                    setRecipientIcon(R.drawable.ic_svg_collection_grey, name)
                }
                firstRecipient.recipientType == BaseRecipient.GROUP -> {
                    // Students on assignments or quizzes get "you", teachers get the recipient
                    // summary, and other posts get comma-joined group names. The summary may be
                    // null, and that null is passed through as the hint.
                    val recipientStr = when {
                        (message.isQuiz || message.isAssignment) && Session.isStudent() ->
                            context.getString(R.string.you)
                        message.isQuiz || message.isAssignment ->
                            getTimelineMessageShowingRecipientNames(context, message.recipients)
                        else ->
                            allRecipients.filter { it.recipientType == BaseRecipient.GROUP }
                                    .map { it.name }
                                    .filter { !it.isNullOrEmpty() }
                                    .joinToString()
                    }
                    setRecipientIcon(R.drawable.ic_svg_group_grey, recipientStr)
                }
                firstRecipient.recipientType == BaseRecipient.COMMUNITY -> {
                    // A COMMUNITY-typed recipient that is not a Community instance returns here,
                    // leaving the icon hidden.
                    val community = firstRecipient.let {
                        if (it is Community)
                            it
                        else
                            null
                    } ?: return

                    // A missing community name is formatted as an empty string.
                    val communityName = community.name ?: ""
                    // District types use the district icon and school types use the school icon.
                    // The plain, public and parent variants choose who the hint says can see the
                    // post. Any other community type shows no icon.
                    when (community.type) {
                        Community.TYPE_DISTRICT -> setRecipientIcon(
                                R.drawable.ic_svg_district_grey,
                                context.getString(R.string.teachers_at_school_or_district, communityName))
                        Community.TYPE_PUBLIC_DISTRICT -> setRecipientIcon(
                                R.drawable.ic_svg_district_grey,
                                context.getString(R.string.teachers_students_parents_at_school_or_district, communityName))
                        Community.TYPE_PARENT_DISTRICT -> setRecipientIcon(
                                R.drawable.ic_svg_district_grey,
                                context.getString(R.string.parents_at_school_or_district, communityName))
                        Community.TYPE_SCHOOL -> setRecipientIcon(
                                R.drawable.ic_svg_school_grey,
                                context.getString(R.string.teachers_at_school_or_district, communityName))
                        Community.TYPE_PUBLIC_SCHOOL -> setRecipientIcon(
                                R.drawable.ic_svg_school_grey,
                                context.getString(R.string.teachers_students_parents_at_school_or_district, communityName))
                        Community.TYPE_PARENT_SCHOOL -> setRecipientIcon(
                                R.drawable.ic_svg_school_grey,
                                context.getString(R.string.parents_at_school_or_district, communityName))
                        else -> {
                            // noop
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the given icon. On tap, it formats the hint into shared_with_someone and passes it to
     * the callback together with the icon view.
     */
    private fun setRecipientIcon(iconResId: Int, hint: String?) {
        mRecipientSignImageView.setImageResource(iconResId)
        mRecipientSignImageView.visibility = View.VISIBLE
        mRecipientSignImageView.setOnClickListener {
            if (mCallback != null) {
                mCallback.onRecipientSignClick(
                        mRecipientSignImageView,
                        itemView.context.getString(R.string.shared_with_someone, hint)
                )
            }
        }
    }

    /**
     * With hashtags visible the first menu button is used; otherwise the second one is. Both click
     * handlers pass the bound message to onMenuClick.
     */
    private fun setMenu(message: Message?, showMenu: Boolean) {
        if (showMenu) {
            if (mHashtagsContainer.visibility == View.VISIBLE) {
                mMenuImageView.visibility = View.VISIBLE
                mMenuImageView2.visibility = View.GONE
                mMenuImageView.setOnClickListener {
                    if (mCallback != null) {
                        mCallback.onMenuClick(message)
                    }
                }
            } else {
                mMenuImageView.visibility = View.GONE
                mMenuImageView2.visibility = View.VISIBLE
                mMenuImageView2.setOnClickListener {
                    if (mCallback != null) {
                        mCallback.onMenuClick(message)
                    }
                }
            }
        } else {
            mMenuImageView.visibility = View.GONE
            mMenuImageView2.visibility = View.GONE
        }
    }

    companion object {

        /** Tag indicating that the view should show groupnames as recipients  */
        const val TAG_SHOW_GROUPNAME = "SHOW_GROUP_NAME"
        /** Tag indicating that the view should not show a recipient for messages  */
        const val TAG_NONE = "NONE"

        /**
         * Layout resource that this holder's views are expected to come from.
         */
        val LAYOUT_ID = R.layout.lib_message_header

        /**
         * Sets the line under the sender name. It starts as GONE and becomes visible only in
         * branches that fill it.
         */
        @JvmStatic
        fun setSenderTitleText(message: Message?, callback: MessageCallback?,
                               senderTitleTextView: TextView) {
            senderTitleTextView.setText(R.string.unknown)
            senderTitleTextView.visibility = View.GONE
            if (message?.creator == null) return
            val context = senderTitleTextView.context
            val creator = message.creator
            // Holds a plain-text version of the title, which is passed to onRecipientSignClick,
            // while the view itself may show a styled span.
            val titleTextBuilder = StringBuilder()
            when (creator.userType) {
                User.TYPE_ADMINISTRATOR -> {
                    // The city/state string is used only when the first recipient is a Community;
                    // otherwise it is null and the title stays hidden.
                    val cityState = message.firstRecipient.let {
                        if (it is Community)
                            it.cityStateString
                        else
                            null
                    }
                    if (cityState != null && cityState.isNotEmpty()) {
                        titleTextBuilder.append(cityState)
                        senderTitleTextView.text = cityState
                        senderTitleTextView.visibility = View.VISIBLE
                    }
                }
                User.TYPE_TEACHER -> {
                    // A teacher posting to a Group shows their school; any other post shows their
                    // location.
                    if (message.firstRecipient is Group) {
                        titleTextBuilder.append(creator.schoolName ?: "")
                        senderTitleTextView.text = StringUtil.getTypeAndSchoolSpan(context, creator)
                    } else {
                        titleTextBuilder.append(creator.location ?: "")
                        senderTitleTextView.text = StringUtil.getTypeAndLocationSpanned(context, creator)
                    }
                    senderTitleTextView.visibility = View.VISIBLE
                }
                User.TYPE_STUDENT -> {
                    titleTextBuilder.append(creator.schoolName ?: "")
                    senderTitleTextView.text = StringUtil.getTypeAndSchoolSpan(context, creator)
                    senderTitleTextView.visibility = View.VISIBLE
                }
                // User type 7 gets no title line.
                7 -> Unit
                else -> {
                    // Any other user type shows its localized type name as the title.
                    titleTextBuilder.append(User.getUserTypeLocalizedString(creator.userType))
                    senderTitleTextView.text = User.getUserTypeLocalizedString(creator.userType)
                    senderTitleTextView.visibility = View.VISIBLE
                }
            }
            // The listener is attached whenever a callback exists, even if the view stayed GONE
            // and the builder is empty.
            if (callback != null) {
                senderTitleTextView.setOnClickListener {
                    callback.onRecipientSignClick(
                            senderTitleTextView,
                            titleTextBuilder.toString()
                    )
                }
            }
        }

        /**
         * Sets the sender text shown next to messages.
         *
         * @param message Message to show text for.
         */
        @JvmStatic
        fun setSenderText(message: Message?, callback: MessageCallback?,
                          senderTextView: TextView, isPhotoDetailView: Boolean) {
            // Like the instance setSenderText, but it only sets the name and click target and
            // never touches recipient text.
            senderTextView.setText(R.string.unknown)
            senderTextView.setOnClickListener(null)
            if (message?.creator == null) return
            val context = senderTextView.context
            val creator = message.creator
            when (creator.userType) {
                User.TYPE_ADMINISTRATOR -> {
                    // The sender is shown as the community the message was sent to.
                    message.firstRecipient.let {
                        if (it is Community && it.name != null) {
                            senderTextView.text = getCommunityNameSpanned(it, context, isPhotoDetailView)
                            // Passes the first recipient, already checked to be a Community, to
                            // onCommunityClick.
                            senderTextView.setOnClickListener { _ -> callback?.onCommunityClick(it) }
                        }
                    }
                }
                7 -> {
                    creator.firstName?.let {
                        firstName -> senderTextView.text = getStyledSender(firstName, isPhotoDetailView, null)
                        senderTextView.setOnClickListener { callback?.onCommunityClick(creator) }
                    }
                }
                else -> {
                    val senderName = creator.formalName
                    val senderNameSpanned = SpannableStringBuilder()
                    senderNameSpanned.append(getStyledSender(senderName, isPhotoDetailView, null))
                    StringUtil.insertRepresentativeIcon(senderNameSpanned, context, creator, senderNameSpanned.length)
                    senderTextView.text = senderNameSpanned
                    senderTextView.setOnClickListener { callback?.onAvatarClick(creator) }
                }
            }
        }

        /**
         * Keeps only GROUP recipients with non-empty names, joined by ", ". For example, groups
         * "Math" and "Art" plus one user give "Math, Art".
         */
        private fun getGroupRecipientStrs(allRecipients: List<BaseRecipient?>?): String {
            return (allRecipients ?: emptyList())
                    .filter { it?.recipientType == BaseRecipient.GROUP }
                    .map { it?.name }
                    .filter { !it.isNullOrEmpty() }
                    .joinToString()
        }

        /**
         * Builds an optional school or district icon at index 0, then a space and the styled name.
         * For example, a school community "Oak" gives icon + " Oak". -1 marks the case with no
         * icon.
         */
        private fun getCommunityNameSpanned(community: Community, context: Context, isPhotoDetailView: Boolean): CharSequence {
            val iconRes = when (community.type) {
                Community.TYPE_DISTRICT, Community.TYPE_PUBLIC_DISTRICT, Community.TYPE_PARENT_DISTRICT -> R.drawable.ic_district
                Community.TYPE_SCHOOL, Community.TYPE_PUBLIC_SCHOOL, Community.TYPE_PARENT_SCHOOL -> R.drawable.ic_school
                else -> -1
            }
            return SpannableStringBuilder().also {
                if (iconRes != -1) {
                    StringUtil.insertIcon(it, context, iconRes, 0)
                }
                community.name?.let { name ->
                    it.append(" ").append(getStyledSender(name, isPhotoDetailView, null))
                }
            }
        }

        /**
         * The pattern ".*" matches the whole string, so the entire name gets the link rule. If
         * linkifyString returns null, the plain string is returned.
         */
        private fun getStyledSender(sender: String, isPhotoDetailView: Boolean,
                                    clickListener: LinkifiedRule.OnTextClickClickListener?): CharSequence {
            // White in photo detail view, black otherwise.
            val color = (if (isPhotoDetailView) R.color.white else R.color.black)
            return LinkUtil.linkifyString(
                    sender,
                    LinkifiedRule(
                            Pattern.compile(".*"),
                            color,
                            true,
                            clickListener
                    )
            ) ?: sender
        }

        /**
         * Returns a string composed of the names of up to three users and up to three groups
         * the message was sent to, or null if there are none.
         */
        fun getTimelineMessageShowingRecipientNames(context: Context, recipient: RecipientList?): String? {
            // Returns a short summary of recipient names, or null when there is no list or no
            // users and groups.
            if (recipient == null) {
                return null
            }
            // Null lists are treated as empty, and null entries are dropped.
            val users = (recipient.users ?: emptyList()).filterNotNull()
            val groups = (recipient.groups ?: emptyList()).filterNotNull()
            val parentGroups = (recipient.parentGroups ?: emptyList()).filterNotNull()
            // Regular groups come before parent groups, so parent groups appear only when fewer
            // than three regular groups are listed.
            val names = groups + parentGroups

            if (users.isEmpty() && names.isEmpty()) {
                return null
            }

            // Up to three users followed by up to three groups.
            val stringBuilderRecipientList = users.subList(0, min(3, users.size)) + names.subList(0, min(3, names.size))

            // Whether there are more recipients than can be listed.
            val moreThanSpecialNumberFlag = users.size > 3 || names.size > 3 || stringBuilderRecipientList.size > 4
            // Excerpts list up to three users followed by up to three groups. For example, 2 users
            // and 5 groups give 5 entries, and the flag is true because names.size > 3.
            val excerpts = stringBuilderRecipientList.map { it.name }
            // For example, 1 user and 2 groups give 3 excerpts with the flag false, so
            // three_recipients is used. 2 users and 5 groups take the else branch with the flag
            // true, so more_than_four_recipients lists the first four.
            return when (excerpts.size) {
                0 -> null
                1 -> excerpts[0]
                2 -> context.getString(R.string.two_recipients, excerpts[0], excerpts[1])
                // Three excerpts with the flag true happens when, for example, there are 0 users
                // and 4 groups: only three groups are kept.
                3 -> if (moreThanSpecialNumberFlag) {
                    context.getString(R.string.more_than_three_recipients, excerpts[0], excerpts[1], excerpts[2])
                } else {
                    context.getString(R.string.three_recipients, excerpts[0], excerpts[1], excerpts[2])
                }
                else -> if (moreThanSpecialNumberFlag) {
                    context.getString(R.string.more_than_four_recipients, excerpts[0], excerpts[1], excerpts[2], excerpts[3])
                } else {
                    context.getString(R.string.four_recipients, excerpts[0], excerpts[1], excerpts[2], excerpts[3])
                }
            }
        }
    }
}
