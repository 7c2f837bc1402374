/*
 * Routes taps on stream messages, links and discover resources to the matching screens, and runs
 * one share flow for posts and resources. Each share entry point builds a bottom sheet from
 * buildShareOptions. The chosen option id then leads to one of three places: the composer, a
 * headless MessageUtilShareToClassFragment that is attached to a fragment manager and opens the
 * recipient picker for result, or the system chooser built in shareToExternal. On API 22 and up,
 * an optional broadcast intent is wrapped in a PendingIntent so that ShareSelectionReceiver is
 * told which target the user picked. The object keeps no mutable state, and each call captures
 * what it needs in its listener lambdas.
 */
package com.edmodo.app.util

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.os.Build
import android.text.Spannable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.application.ShareSelectionReceiver
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.getShareTitle
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.BaseMessage
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.community.CommunityDetailsActivity
import com.edmodo.app.page.discover.publisher.PublisherDetailsActivity
import com.edmodo.app.page.discover.resource.VideoDetailFragment
import com.edmodo.app.page.discover2.DiscoverHomeFragment
import com.edmodo.app.page.discover2.detail.collection.CollectionDetailListFragment
import com.edmodo.app.page.discover2.viewall.DiscoverResourceListFragment
import com.edmodo.app.page.group.dispatchGroupClassDetailIntent
import com.edmodo.app.page.group.obtainMainType
import com.edmodo.app.page.launch.SharedItemActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.stream.PeopleWhoLikeActivity
import com.edmodo.app.page.stream.composer.ComposerActivity
import com.edmodo.app.page.stream.composer.ComposerData
import com.edmodo.app.page.stream.detail.PhotoDetailActivity
import com.edmodo.app.page.stream.recipients.SelectRecipientsActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.page.todo.TimelineItemDetailActivity
import com.edmodo.app.track.TrackDiscoverCollectionDetailsPage
import com.edmodo.app.track.TrackShare
import com.edmodo.app.track.getPageName
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.BottomSheetRoundFragment
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.toArrayList
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.attachments.datastructure.LinkAttachment
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.regex.Pattern

object MessageUtil {
    /**
     * Option ids are produced by buildShareOptions and matched in the listeners of
     * onShareButtonClick and shareResource, so the three values must stay distinct.
     */
    private const val ID_SHARE_POST = 100
    private const val ID_SHARE_CLASS = 101
    private const val ID_SHARE_TO = 102

    /**
     * Joins the type, the id and the signed-in user id with colons. For example, type "post",
     * typeId 42 and user 9 give "post:42:9", so the same item gets a different id for each user.
     */
    fun getTimelineId(type: String, typeId: Long): String {
        return "$type:$typeId:${Session.getCurrentUserId()}"
    }

    @JvmStatic
    fun onAvatarClick(activity: FragmentActivity, user: User?) {
        // A null user or a user whose userType is 7 opens nothing.
        if (user != null && user.userType != 7) {
            ActivityUtil.startActivity(activity, ProfileActivity.createIntent(user.id))
        }
    }

    @JvmStatic
    fun onLikeCountTextClick(activity: FragmentActivity, message: Message) {
        ActivityUtil.startActivity(activity, PeopleWhoLikeActivity.createIntent(message))
    }

    @JvmStatic
    fun onMediaPreviewItemClick(fragment: Fragment, message: Message, imagePosition: Int) {
        // Starting for result under Code.MESSAGE_VIEW sends the result back to this fragment's
        // onActivityResult, and imagePosition selects the image shown first.
        ActivityUtil.startActivityForResult(
            fragment,
            PhotoDetailActivity.createIntent(message, imagePosition), Code.MESSAGE_VIEW
        )
    }

    @JvmStatic
    fun onEventActionButtonClick(activity: FragmentActivity, message: BaseMessage?) {
        // The message may itself be a TimelineItem or may carry one as its content. Any other
        // case, including a null message, passes null to createIntent.
        val timelineItem = if (message is TimelineItem) message else message?.content as? TimelineItem
        ActivityUtil.startActivity(
            activity, TimelineItemDetailActivity.createIntent(
                timelineItem, null, "post"
            )
        )
    }

    @JvmStatic
    fun onAssignmentActionButtonClick(activity: FragmentActivity, message: Message?) {
        val timelineItem = message?.content as? TimelineItem
        // The `== true` check treats a null item as "cannot grade". Graders get a plain start,
        // while everyone else starts for result under Code.ASSIGNMENT_SUBMISSION.
        if (timelineItem?.isUserCanGrade == true) {
            ActivityUtil.startActivity(
                activity,
                TimelineItemDetailActivity.createIntent(timelineItem)
            )
        } else {
            ActivityUtil.startActivityForResult(
                activity, TimelineItemDetailActivity.createIntent(
                    timelineItem
                ), Code.ASSIGNMENT_SUBMISSION
            )
        }
    }

    @JvmStatic
    fun onQuizActionButtonClick(activity: FragmentActivity, message: BaseMessage?) {
        val timelineItem = if (message is TimelineItem) message else message?.content as? TimelineItem
        ActivityUtil.startActivity(activity, TimelineItemDetailActivity.createIntent(timelineItem))
    }

    @JvmStatic
    fun onShareButtonClick(fragment: Fragment?, message: Message?) {
        if (fragment == null) {
            return
        }

        var shareMessage = message
        // Follows the first attached message until it reaches one with no attached messages, so a
        // reshare shares the innermost post. For example, if A attaches B and B attaches C, then C
        // is shared.
        while (shareMessage?.attachments?.messages.isNullOrEmpty().not()) {
            shareMessage = shareMessage?.attachments?.messages?.getOrNull(0)
        }
        if (shareMessage == null) {
            return
        }

        // Computed once and captured by the tracking event and by every option branch below.
        val previousPage = getPageName(fragment.context)
        TrackShare.SharePostButtonClick().send(shareMessage.id, previousPage)

        val isShareClass = true // user can share to class
        // The external "share to" option appears only when the message has a non-empty shareUrl.
        val isShareTo = shareMessage.shareUrl.isNullOrEmpty().not()
        val options =
            buildShareOptions(isShareClass = isShareClass, isShareTo = isShareTo)
        BottomSheetRoundFragment.newInstance(options).apply {
            setListener { option ->
                when (option.id) {
                    ID_SHARE_POST -> {
                        ActivityUtil.startActivityForResult(
                            fragment,
                            ComposerActivity.createIntent(
                                ComposerData(
                                    attachments = listOfNotNull(shareMessage),
                                    previousPage = previousPage
                                )
                            ),
                            Code.MESSAGE_COMPOSE
                        )
                    }
                    ID_SHARE_CLASS -> {
                        // The headless fragment receives the picker's result instead of the
                        // caller. It holds the caller only through a WeakReference, so it does not
                        // keep that fragment alive.
                        val shareFragment = MessageUtilShareToClassFragment()
                        shareFragment.fragmentWeakReference = WeakReference(fragment)
                        shareFragment.attachable = shareMessage
                        shareFragment.previousPage = previousPage
                        // commitNow attaches the fragment synchronously. A fragment must be
                        // attached before it can start an activity for result, so a deferred
                        // commit would fail at the next step.
                        fragment.childFragmentManager
                            .beginTransaction()
                            .add(shareFragment, "callback")
                            .commitNow()
                        ActivityUtil.startActivityForResult(
                            shareFragment,
                            SelectRecipientsActivity.createIntent(ShareType.CLASS_AND_GROUP, null, false, true),
                            Code.MESSAGE_COMPOSE
                        )
                    }
                    ID_SHARE_TO -> {
                        val context = fragment.context
                        if (context != null) {
                            // If no share link is found, a null URL is passed and the chooser gets
                            // no text.
                            val linkAttachment = AttachmentsUtil.getShareLink(shareMessage)
                            var receiver: Intent? = null
                            // The receiver is built only on API 22 and up, which matches
                            // createChooserCompact, since it uses a broadcast intent only from
                            // that level.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                // Create a PendingIntent to identify the user choice.
                                receiver = Intent(fragment.context, ShareSelectionReceiver::class.java).apply {
                                    putExtra("message_id", shareMessage.id)
                                    // Hashtags are extracted and attached only when the message
                                    // has text.
                                    if (shareMessage.contentText.isNullOrEmpty().not()) {
                                        val tags = HashtagUtil.findTags(shareMessage.contentText)
                                        putStringArrayListExtra("hashtags", tags.toArrayList())
                                    }
                                }
                            }

                            // The subject is always the generic share string here, because
                            // shareToExternal gets that same string as subjectTitle.
                            shareToExternal(context, Edmodo.getStringById(R.string.share), linkAttachment?.linkUrl, receiver)
                        }
                    }
                }
            }
        }.showOnResume(fragment)
    }

    @JvmStatic
    fun onAttachableShareButtonClick(
        fragmentActivity: FragmentActivity?,
        link: Link?,
        publisherUserId: Long,
        recipients: List<BaseRecipient>?
    ) {
        // A null activity shows nothing.
        fragmentActivity ?: return
        // The pattern .* matches the whole label, so the rule covers all of the option text. The
        // casts assume linkifyString returns a Spannable.
        val rule = LinkifiedRule(Pattern.compile(".*"), R.color.black, false, null)
        val options = mutableListOf<BottomSheetOption>()
        options.add(
            BottomSheetOption(
                0, R.drawable.ic_svg_view_page,
                LinkUtil.linkifyString(fragmentActivity.getString(R.string.view_page), rule) as Spannable
            )
        )
        options.add(
            BottomSheetOption(
                1,
                R.drawable.ic_svg_share_black,
                LinkUtil.linkifyString(fragmentActivity.getString(R.string.share_page), rule) as Spannable
            )
        )
        ListSelectionBottomSheetFragment.newInstance(null, options).apply {
            setListener { option ->
                when (option.id) {
                    // Ids 0 and 1 are local to this sheet and unrelated to the ID_SHARE constants.
                    0 -> {
                        ActivityUtil.startActivity(
                            fragmentActivity,
                            PublisherDetailsActivity.createIntent(publisherUserId)
                        )
                    }

                    1 -> {
                        // No fragment is passed, so shareResource uses the activity's
                        // supportFragmentManager and no previous page.
                        shareResource(
                            resource = link,
                            activity = fragmentActivity,
                            recipients = recipients
                        )
                    }
                }
            }
        }.showOnResume(fragmentActivity)
    }

    /**
     * Shows a one-option sheet labelled with the link's share title, and picking that option opens
     * the full share sheet through shareResource. A null link gives a sheet whose pick does
     * nothing, because shareResource returns on a null resource.
     */
    private fun shareCollectionLinkShare(
        activity: FragmentActivity?,
        link: Link?,
    ) {
        activity ?: return
        val rule = LinkifiedRule(Pattern.compile(".*"), R.color.black, false, null)
        val options = mutableListOf<BottomSheetOption>()
        options.add(
            BottomSheetOption(
                0,
                R.drawable.ic_svg_share_black,
                LinkUtil.linkifyString(link?.getShareTitle(), rule) as Spannable
            )
        )
        ListSelectionBottomSheetFragment.newInstance(
            activity.getString(R.string.collection_share), options
        ).apply {
            setListener { option ->
                when (option.id) {
                    0 -> {
                        shareResource(
                            resource = link,
                            activity = activity,
                        )
                    }
                }
            }
        }.showOnResume(activity)
    }

    /**
     * Works like shareCollectionLinkShare, except that the sheet title comes from titleId. The
     * fragment is passed on so that shareResource can derive the previous page and the child
     * fragment manager from it.
     */
    fun shareDiscoverCollection(
        fragment: Fragment?,
        collection: DiscoverCollection?,
        titleId: Int,
    ) {
        fragment ?: return
        val rule = LinkifiedRule(Pattern.compile(".*"), R.color.black, false, null)
        val options = mutableListOf<BottomSheetOption>()
        options.add(
            BottomSheetOption(
                0,
                R.drawable.ic_svg_share_black,
                LinkUtil.linkifyString(collection?.getShareTitle(), rule) as Spannable
            )
        )
        ListSelectionBottomSheetFragment.newInstance(
            fragment.getString(titleId),
            options
        ).apply {
            setListener { option ->
                when (option.id) {
                    0 -> {
                        shareResource(
                            resource = collection,
                            fragment = fragment,
                        )
                    }
                }
            }
        }.showOnResume(fragment)
    }

    /**
     * The activity defaults to the fragment's activity. If both are null, or the resource is null,
     * nothing is shown.
     */
    fun shareResource(
        resource: Attachable?,
        fragment: Fragment? = null,
        activity: FragmentActivity? = fragment?.activity,
        recipients: List<BaseRecipient>? = null,
        subjectTitle: String? = null,
    ) {
        activity ?: return
        resource ?: return

        // The share text decides whether the external option appears. A resource type that
        // getShareText does not handle yields null, leaving only the stream and class options.
        val shareText = getShareText(resource)
        val options =
            buildShareOptions(isShareClass = true, isShareTo = shareText.isNullOrEmpty().not())
        BottomSheetRoundFragment.newInstance(options).apply {
            setListener { option ->
                when (option.id) {
                    ID_SHARE_POST -> {
                        // Started without a result, unlike the message flow, which expects
                        // Code.MESSAGE_COMPOSE back.
                        ActivityUtil.startActivity(
                            activity,
                            ComposerActivity.createIntent(
                                ComposerData(
                                    attachments = listOfNotNull(resource),
                                    previousPage = getSharePreviousPage(fragment)
                                )
                            )
                        )
                    }

                    ID_SHARE_CLASS -> {
                        // The calling fragment's child manager is preferred, so the headless
                        // fragment sits under that fragment. Otherwise the activity's manager is
                        // used.
                        val fragmentManager = fragment?.childFragmentManager ?: activity.supportFragmentManager
                        shareToClassAndGroup(activity, fragmentManager, resource, fragment, recipients)
                    }

                    ID_SHARE_TO -> {
                        var receiver: Intent? = null

                        // Receiver extras are sent only for a DiscoverSingleResource. Other
                        // resources open the chooser without a selection callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && resource is DiscoverSingleResource) {
                            // Create a PendingIntent to identify the user choice.
                            receiver = Intent(activity, ShareSelectionReceiver::class.java).apply {
                                putExtra("resource_id", resource.id)
                                // Locale.US keeps the uppercasing independent of the device
                                // language, for example the Turkish dotted i.
                                putExtra("resource_type", resource.contentType?.uppercase(Locale.US))
                                putExtra("is_private", resource.isPrivate)
                            }
                        }
                        // A null or empty subjectTitle falls back to the generic share subject
                        // inside shareToExternal.
                        shareToExternal(activity, subjectTitle, shareText, receiver)
                    }
                }
            }
        }.apply {
            // The sheet is attached to the fragment when one was given, and to the activity
            // otherwise.
            if (fragment != null) {
                showOnResume(fragment)
            } else {
                showOnResume(activity)
            }
        }
    }

    /**
     * Options are always in this order: stream, class, external. Each true flag adds exactly one
     * option, so all defaults give three.
     */
    private fun buildShareOptions(
        isSharePost: Boolean = true,
        isShareClass: Boolean = true,
        isShareTo: Boolean = true,
    ): List<BottomSheetOption> {
        val options: MutableList<BottomSheetOption> = ArrayList()
        if (isSharePost) {
            // user can share to stream
            options.add(
                BottomSheetOption(
                    ID_SHARE_POST,
                    Edmodo.getStringById(R.string.share_to_the_stream)
                )
            )
        }
        if (isShareClass) {
            //user can share to class
            if (Session.getCurrentUserType() == User.TYPE_STUDENT) {
                options.add(
                    BottomSheetOption(
                        ID_SHARE_CLASS,
                        Edmodo.getStringById(R.string.share_to_a_class)
                    )
                )
            } else {
                options.add(
                    BottomSheetOption(
                        ID_SHARE_CLASS,
                        Edmodo.getStringById(R.string.share_to_a_class_or_group)

                    )
                )
            }
        }

        if (isShareTo) {
            options.add(
                BottomSheetOption(
                    ID_SHARE_TO,
                    Edmodo.getStringById(R.string.share_more_option)
                )
            )
        }
        return options
    }

    /**
     * A single resource shares its detail-page link, while collections and link attachments share
     * their own linkUrl. Anything else, including null, gives null, which hides the external
     * option.
     */
    private fun getShareText(attachable: Attachable?): String? {
        return when (attachable) {
            is DiscoverSingleResource -> {
                attachable.createDetailPageLink().linkUrl
            }

            is DiscoverCollection -> {
                attachable.linkUrl
            }

            is LinkAttachment -> {
                attachable.linkUrl
            }

            else -> {
                null
            }
        }
    }

    /**
     * The fragment overload uses the fragment's child manager and passes the fragment along for
     * previous-page detection, but sends no recipients.
     */
    fun shareToClassAndGroup(fragment: Fragment?, attachable: Attachable?) {
        fragment ?: return
        shareToClassAndGroup(fragment.activity, fragment.childFragmentManager, attachable, fragment, null)
    }

    /**
     * The activity overload uses the supportFragmentManager with no fragment, so previousPage
     * stays unset, and it forwards recipients to the picker.
     */
    fun shareToClassAndGroup(
        fragmentActivity: FragmentActivity?,
        attachable: Attachable?,
        recipients: List<BaseRecipient>?
    ) {
        fragmentActivity ?: return
        shareToClassAndGroup(fragmentActivity, fragmentActivity.supportFragmentManager, attachable, null, recipients)
    }

    private fun shareToClassAndGroup(
        context: Context?,
        fragmentManager: FragmentManager?,
        attachable: Attachable?,
        fragment: Fragment?,
        recipients: List<BaseRecipient>?
    ) {
        // A missing context, manager or attachable returns without adding anything.
        if (context == null || fragmentManager == null || attachable == null) {
            return
        }

        val shareFragment = MessageUtilShareToClassFragment()
        // The weak reference is set only when a fragment exists, so an activity-based share leaves
        // it unset.
        if (fragment != null) {
            shareFragment.fragmentWeakReference = WeakReference(fragment)
        }
        shareFragment.attachable = attachable
        // Uses the same mapping as getSharePreviousPage, and fragments outside it leave
        // previousPage unset. Only the collection details page also sends a tracking event, and
        // only when a DiscoverCollection is shared.
        if (fragment is DiscoverHomeFragment) {
            shareFragment.previousPage = "discover_page"
        } else if (fragment is CollectionDetailListFragment) {
            shareFragment.previousPage = "collection_details_page"
            if (attachable is DiscoverCollection) {
                TrackDiscoverCollectionDetailsPage
                    .DiscoverCollectionDetailsShareClick()
                    .send(
                        resourceType = "COLLECTION",
                        resourceId = attachable.id
                    )
            }
        } else if (fragment is DiscoverResourceListFragment) {
            shareFragment.previousPage = "discover_see_all_page"
        } else if (fragment is VideoDetailFragment) {
            shareFragment.previousPage = "discover_resource_details_page"
        }
        // Must commit synchronously before the next call, because starting for result needs the
        // fragment attached.
        fragmentManager
            .beginTransaction()
            .add(shareFragment, "callback")
            .commitNow()
        // Uses request code 0, whereas onShareButtonClick uses Code.MESSAGE_COMPOSE for the same
        // picker.
        ActivityUtil.startActivityForResult(
            shareFragment,
            SelectRecipientsActivity.createIntent(ShareType.CLASS_AND_GROUP, recipients, false, true),
            0
        )
    }

    /**
     * Maps the host fragment type to the page name sent with composer shares, and any other
     * fragment or null gives null.
     */
    private fun getSharePreviousPage(fragment: Fragment?): String? {
        return when (fragment) {
            is DiscoverHomeFragment -> "discover_page"
            is CollectionDetailListFragment -> "collection_details_page"
            is DiscoverResourceListFragment -> "discover_see_all_page"
            is VideoDetailFragment -> "discover_resource_details_page"
            else -> null
        }
    }

    /**
     * Without a container view nothing is shown. The snackbar becomes tappable only when both the
     * context and the message are present.
     */
    fun showShareSuccessSnackBar(context: Context?, containerView: View?, message: Message?) {
        if (containerView == null) {
            return
        }
        Snackbar.make(containerView, R.string.shared, Snackbar.LENGTH_LONG)
            .also {
                if (context != null && message != null) {
                    it.view.setOnClickListener {
                        startGroupDetailActivity(context, message)
                    }
                }
            }.show()
    }

    private fun startGroupDetailActivity(context: Context, message: Message?) {
        // Uses the id of the message's first group recipient, and if there is no group the tap
        // does nothing.
        val id = message?.recipients?.groups?.getOrNull(0)?.id ?: return
        // The membership lookup runs on the IO dispatcher through withIO, then the screen opens on
        // the UI side using the first membership's main type. A NetworkError, or a response with
        // no membership, opens nothing.
        launchUI {
            try {
                val response = withIO {
                    OneAPI.getService()
                        .getUserGroupMemberships(Session.getCurrentUserId(), id)
                }
                response?.data?.getOrNull(0)?.let { membership ->
                    ActivityUtil.startActivity(
                        context, dispatchGroupClassDetailIntent(
                            context,
                            membership.obtainMainType(),
                            id
                        )
                    )
                }
            } catch (e: NetworkError) {
            }
        }
    }

    @JvmStatic
    fun showCommunityDetail(context: Context, community: Community) {
        ActivityUtil.startActivity(context, CommunityDetailsActivity.createIntent(community))
    }

    @JvmStatic
    fun showPublisherCommunityDetail(context: Context, user: User?) {
        if (user != null) {
            ActivityUtil.startActivity(context, PublisherDetailsActivity.createIntent(user.id))
        }
    }

    @JvmStatic
    fun showPublisherContent(context: Context?, link: Link?) {
        if (context == null || link == null) {
            return
        }
        // The activity is resolved from the context and handed to DeepLinkUtil together with the
        // link URL.
        DeepLinkUtil.handleLink(ActivityUtil.getActivity(context), link.linkUrl)
    }

    @JvmStatic
    fun showPublisherDetail(context: Context?, link: Link?) {
        val publisherExtend = link?.publisherExtend
        if (context == null || publisherExtend == null) {
            return
        }
        // jumped records whether a named deep link was handled. Named links open fixed publisher
        // pages, and "collections" goes through showPublisherContent instead.
        var jumped = true
        when (publisherExtend.deepLinkName) {
            "survivor" ->
                ActivityUtil.startActivity(
                    context,
                    PublisherDetailsActivity.createIntent(158287561L)
                )
            "jumpstart" ->
                ActivityUtil.startActivity(
                    context,
                    PublisherDetailsActivity.createIntent(148295765L)
                )
            "collections" -> showPublisherContent(context, link)

            "happynotperfect" ->
                ActivityUtil.startActivity(
                    context,
                    PublisherDetailsActivity.createIntent(147746580L)
                )

            "firewords" ->
                ActivityUtil.startActivity(
                    context,
                    PublisherDetailsActivity.createIntent(162786880L)
                )

            "schulte" ->
                ActivityUtil.startActivity(
                    context,
                    PublisherDetailsActivity.createIntent(152582442L)
                )

            else -> jumped = false
        }
        // Unmatched names fall back to the link's own publisher id, but only when it is positive.
        // For example, an unknown name with id 0 opens nothing.
        if (jumped.not() && publisherExtend.id > 0) {
            ActivityUtil.startActivity(
                context,
                PublisherDetailsActivity.createIntent(publisherExtend.id)
            )
        }
    }

    @JvmStatic
    fun showLinkMore(context: Context?, link: Link?) {
        if (context == null || link == null) {
            return
        }
        val publisherExtend = link.publisherExtend
        // A "collections" link gets the share sheet only from a FragmentActivity. From any other
        // context it reaches showPublisherDetail, which sends it to showPublisherContent.
        if ("collections" == publisherExtend?.deepLinkName && context is FragmentActivity) {
            shareCollectionLinkShare(context, link)
        } else {
            showPublisherDetail(context, link)
        }
    }

    /**
     * Show Android system built-in share panel.
     */
    private fun shareToExternal(
        context: Context,
        subjectTitle: String?,
        shareText: String?,
        broadcastIntent: Intent?,
    ) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // A null or empty subject falls back to the generic share string.
            if (subjectTitle.isNullOrEmpty()) {
                putExtra(Intent.EXTRA_SUBJECT, Edmodo.getStringById(R.string.share))
            } else {
                putExtra(Intent.EXTRA_SUBJECT, subjectTitle)
            }
            putExtra(Intent.EXTRA_TEXT, shareText)
        }

        // From API 24 the chooser can hide this app's SharedItemActivity through
        // EXTRA_EXCLUDE_COMPONENTS. Older versions build the filtered target list by hand below.
        val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createChooserCompact(
                context, sendIntent, Edmodo.getStringById(R.string.share_via), broadcastIntent
            )
                .putExtra(
                    Intent.EXTRA_EXCLUDE_COMPONENTS,
                    listOf(ComponentName(context, SharedItemActivity::class.java)).toTypedArray()
                )
        } else {
            // Build one targeted copy of the send intent per app that can handle it,
            // leaving this app out of the chooser.
            val targetedShareIntents: MutableList<LabeledIntent>? = try {
                // If the package query throws, the exception is logged and the list becomes null,
                // which falls back to an unfiltered chooser.
                context.packageManager.queryIntentActivities(sendIntent, 0)
                    // We're skipping our own app selection
                    .filter {
                        // This app's own package is dropped, so it does not offer itself as a
                        // target.
                        it.activityInfo.packageName != context.packageName
                    }.map {
                        Intent(sendIntent).apply {
                            setPackage(it.activityInfo.packageName)
                            // Each copy is pinned to one package and activity. The LabeledIntent
                            // reuses that app's label resource and icon so the chooser shows it
                            // normally.
                            component = ComponentName(it.activityInfo.packageName, it.activityInfo.name)
                        }.let { intent ->
                            LabeledIntent(intent, it.activityInfo.packageName, it.labelRes, it.icon)
                        }
                    }.toMutableList()
            } catch (e: Exception) {
                ExceptionLogUtil.log(e)
                null
            }

            // Show the chooser for the first targeted intent and add the remaining ones
            // as "extra initial intents".
            if (targetedShareIntents.isNullOrEmpty()) {
                createChooserCompact(
                    context, sendIntent, Edmodo.getStringById(R.string.share_via), broadcastIntent
                )
            } else {
                // The first app becomes the chooser target and the rest become extra initial
                // intents. With three apps, for example, one is the target and two are extras.
                val firstTargetedShareIntent = targetedShareIntents.removeAt(0)
                createChooserCompact(
                    context, firstTargetedShareIntent, Edmodo.getStringById(R.string.share_via),
                    broadcastIntent
                )
                    .putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toTypedArray()
                    )
            }
        }
        context.startActivity(chooser)
    }

    private fun createChooserCompact(
        context: Context,
        target: Intent,
        title: String?,
        broadcastIntent: Intent?
    ): Intent {
        // The three-argument createChooser that takes an IntentSender exists only from API 22, so
        // older versions, or a call with no broadcast intent, get a chooser with no selection
        // callback.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && broadcastIntent != null) {
            // Create a PendingIntent for the broadcast. The PendingIntent will receive the callback from chooser
            // when the user makes a selection. Intent will be handled afterwards.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 a PendingIntent must declare its mutability. It is made mutable so
                // the system can add the chosen component to the broadcast.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this receiver,
            // and each share replaces its extras with the latest values.
            val sender = PendingIntent.getBroadcast(
                context, 0, broadcastIntent, flags
            )
            Intent.createChooser(target, title, sender.intentSender)
        } else {
            Intent.createChooser(target, title)
        }
    }
}
