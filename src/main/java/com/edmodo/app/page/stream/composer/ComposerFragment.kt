/*
 * Runs the post composer screen: it collects recipients, body text, attachments and an optional
 * poll, then on Send picks the create, update or share request that fits the post. Its fields are
 * restored in onCreate from the saved bundle or from the fragment arguments and written back in
 * onSaveInstanceState, so onViewCreated can build the view from either source. Recipients come
 * from one of two places: a share option (public, school, district or connections), held in
 * currentShareOption and stored in SharedPref, or a recipient picker started for a result. Typing
 * in the body schedules a delayed link scrape whose callbacks add a Link attachment. Send results
 * return through onSendMessageSuccess or onSendMessageError, which close the screen or show a
 * dialog.
 */
package com.edmodo.app.page.stream.composer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.finish
import com.edmodo.app.base.hideWaitIndicator
import com.edmodo.app.base.setResult
import com.edmodo.app.base.showWaitIndicator
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.ApiTypes
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.recipients.AllConnections
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.Poll
import com.edmodo.app.model.datastructure.webpages.Webpage
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.page.common.AlertDialogFactory
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.page.discover2.DiscoverShareHelper
import com.edmodo.app.page.stream.composer.adapter.RecipientAdapter
import com.edmodo.app.page.stream.composer.gif.GifStreamActivity
import com.edmodo.app.page.stream.composer.gif.GifStreamHelper
import com.edmodo.app.page.stream.list.MainStreamFragment
import com.edmodo.app.page.stream.recipients.SelectRecipientsActivity
import com.edmodo.app.page.stream.recipients.ShareType
import com.edmodo.app.track.TrackCommunity
import com.edmodo.app.track.TrackDiscoverShareModal
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.track.TrackShare
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.ABTestUtils
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EdmodoLibraryItemUtil
import com.edmodo.app.util.EmailVerificationUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.LinkThumbnailUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.MenuUtil
import com.edmodo.app.util.PublisherLinkUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.markdown.RichTextHeaderBottomSheetFragment
import com.edmodo.app.widget.AddAttachmentView
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.EdmodoListPopupWindow
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.setOnClickListener
import com.edmodo.library.ui.util.ImageUtil
import kotlinx.android.synthetic.main.composer_fragment.*
import java.util.Locale

/**
 * Implements the popup, attachment-bar, link-thumbnail and rich-text header callbacks, so each of
 * those widgets reports straight back to this fragment. The Parcelable type parameter matches
 * getInitData, which returns null, so no initial data is loaded.
 */
class ComposerFragment : BaseComposerFragment<Parcelable>(),
    PopupOptionsAdapter.PopupOptionsAdapterListener, AddAttachmentView.AddAttachmentViewListener,
    LinkThumbnailUtil.LinkThumbnailUtilListener, RichTextHeaderBottomSheetFragment.OnHeadTagAttachListener {

    /**
     * Launch configuration read from the "data" argument. Its type can change at runtime in
     * onShareContainerClick and handleNewStudentMessage, and that changes which recipient view
     * initRecipientView builds and which send path is taken.
     */
    internal var mComposerData: ComposerData = ComposerData()
    /**
     * Current recipients. A picker result replaces the list, updateShareRecipients clears and
     * rebuilds it, and an edited message preloads it. An empty list blocks sending unless the post
     * is public.
     */
    internal var mRecipients: MutableList<BaseRecipient> = ArrayList()

    /**
     * Within this class it is assigned only in changeIsPublic, after updateShareRecipients sees
     * option 1001. It controls the hashtag hint and email verification, and it lets sendMessage go
     * ahead with no recipients.
     */
    internal var mIsPublic = false
    /**
     * Restored from the saved bundle in onCreate and saved under KEY_PUBLIC_SHARING_SELECTED.
     * isPublicOptionSelected answers the popup adapter by checking membership here.
     */
    private val mPublicSharingSelected = ArrayList<PopupOption>(3)

    /**
     * Set in onWebpageCreated and cleared when the fetch succeeds or fails. While it is true,
     * createLinkFromUrlInMessageBody schedules no new scrape. It is saved across recreation.
     */
    private var mIsScrapingThumbnail = false
    /**
     * The Link attachment built from the URL in the body. It is kept so later edits can compare
     * its URL and remove it from mNonMediaAttachments when the body URL changes.
     */
    private var mScrapedLink: Link? = null
    /**
     * Captured in onPrepareOptionsMenu so checkSendBtnActive can enable or disable it as the body
     * text changes.
     */
    private var mMenuSendItem: MenuItem? = null

    private var mPopupOptionsAdapter: PopupOptionsAdapter? = null
    private var mListener: ComposerFragmentListener? = null

    /**
     * Debounce for link scraping. Each body change cancels the stored runnable and posts a new one
     * DELAY_LINK_SCRAPING later, so the text is scanned only after a 2000 ms pause in edits.
     */
    private var mLinkScrapingHandler = Handler()
    private var mLinkScrapingRunnable: Runnable? = null

    /**
     * Non-null when a poll is attached. A poll lets sendMessage skip the empty-body check, routes
     * sending to the poll requests, and hides the attachment bar and rich-text controls.
     */
    internal var mPoll: Poll? = null

    /**
     * The option chosen for public, school or district posts; its id decides what
     * updateShareRecipients puts into mRecipients. It is not saved in onSaveInstanceState. After
     * recreation, publish composers fall back to the SharedPref value and school or district
     * composers fall back to the first built option.
     */
    internal var currentShareOption: BottomSheetOption? = null

    private var mCommunityType = 0
    /**
     * Set by initializePostAsAdmin. Note and poll creation send this id as the admin id only while
     * postAsAdmin is true.
     */
    private var mAdminUserId: Long = 0

    /**
     * Flipped by the admin toggle. While true, create requests receive mAdminUserId and the name
     * label shows the first composer-data recipient's name instead of the user's. It is not saved,
     * so it is false again after recreation.
     */
    internal var postAsAdmin = false

    /**
     * Source page from the "gif_from_page" argument. It decides whether GIFs are allowed and tags
     * Giphy tracking; when it is empty, no picker-launch event is sent.
     */
    private var mFromPage: String = ""
    /**
     * One lazily created adapter serves the edit view, the class/group chips and picker-result
     * updates, so setList on it refreshes whichever of those views is showing.
     */
    private val recipientAdapter by lazy { RecipientAdapter() }

    /**
     * Fixed to true, so onViewCreated takes the rich-text branch and shows the formatting
     * controls.
     */
    val isSupportRichText: Boolean = true

    /**
     * True for the class and group share types. Those types send one post per recipient and ask
     * for confirmation when more than one recipient is chosen.
     */
    private val isFromClassOrGroup: Boolean
        get() = mComposerData.type == ShareType.CLASS_AND_GROUP ||
                mComposerData.type == ShareType.GROUP ||
                mComposerData.type == ShareType.CLASS

    /**
     * Hides the attachment bar when the post carries a publisher link, a Zoom recording file or an
     * activity studio item.
     */
    private val isShowAddAttachmentView: Boolean
        get() = !isPublisherLink() && !isZoomRecordingFile() && !isActivityStudio()

    /**
     * A null attachment manager counts as not uploading. In the home-stream publish case, a share
     * option and a non-blank body are also needed; for example, with an option picked and a body
     * of only spaces, the result is false.
     */
    private val isSendEnabled: Boolean
        get() = mAttachmentManager?.isUploading != true &&
                if (isFormHomeStreamAndPublish) {
                    currentShareOption != null && !mMessageBodyText.isNullOrBlank()
                } else {
                    true
                }

    /**
     * The public check comes first, so a public post opened from discover_page still shows the
     * hashtag hint rather than the discover hint.
     */
    override val messageBodyHint: String
        get() = if (mIsPublic) {
            getString(R.string.composer_message_body_with_hashtag)
        } else if (isFormDiscoverPage) {
            getString(R.string.composer_discover_share_body_hint)
        } else {
            getString(R.string.composer_message_body_hint)
        }

    /**
     * Matches a PUBLIC composer whose previousPage holds the main stream fragment's class name,
     * meaning it was opened from the home stream.
     */
    private val isFormHomeStreamAndPublish: Boolean
        get() = mComposerData.type == ShareType.PUBLIC &&
                MainStreamFragment::class.java.name == mComposerData.previousPage

    private val isFormDiscoverPage: Boolean
        get() = "discover_page" == mComposerData.previousPage

    private val isEditMessage: Boolean
        get() = mComposerData.messageToEdit != null

    /**
     * The host activity is expected to implement ComposerFragmentListener. If it does not, the
     * mismatch is logged instead of thrown, mListener stays null, and every listener call in this
     * class is skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ComposerFragmentListener) {
            mListener = context
        } else {
            ExceptionLogUtil.log(
                ClassCastException(
                    context.toString() + " must implement ComposerFragmentListener"
                )
            )
        }
    }

    /**
     * Prefers the saved bundle over the arguments, so restored state wins after recreation. Both
     * sources work with the same keys because onSaveInstanceState and newInstance both write
     * "data" and "gif_from_page".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        val args = savedInstanceState ?: arguments
        args?.let {
            mComposerData = it.getParcelable("data") ?: mComposerData

            mFromPage = it.getString("gif_from_page") ?: mFromPage

            // Falls back to the recipients in the composer data, then to an empty list.
            // toMutableList copies the list, so later changes to mRecipients leave
            // mComposerData.recipients untouched.
            mRecipients = it.getParcelableArrayList("recipients")
                    ?: mComposerData.recipients?.toMutableList() ?: mutableListOf()
            mPoll = it.getParcelable("poll")
            // The list is a val, so restored entries are appended with addAll rather than
            // assigned.
            mPublicSharingSelected.addAll(
                it.getParcelableArrayList(KEY_PUBLIC_SHARING_SELECTED) ?: emptyList()
            )
            mIsScrapingThumbnail = it.getBoolean(KEY_IS_SCRAPING_THUMBNAIL)
            mScrapedLink = it.getParcelable("webpage")

            // Initial attachments from the composer data are added only on first creation, so
            // recreation does not add them a second time.
            if (savedInstanceState == null) {
                addAttachments(mComposerData.attachments)
            }
        }
        // Runs on every onCreate, including after recreation, so the display event can be sent
        // more than once for one composer.
        trackDiscoverShareModalDisplay()
    }

    /**
     * Writes each field under the key onCreate reads. currentShareOption, postAsAdmin and
     * mAdminUserId are not among them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("data", mComposerData)
        outState.putString("gif_from_page", mFromPage)
        outState.putParcelableArrayList("recipients", ArrayList(mRecipients))
        outState.putParcelable("poll", mPoll)
        outState.putParcelableArrayList(KEY_PUBLIC_SHARING_SELECTED, mPublicSharingSelected)
        outState.putBoolean(KEY_IS_SCRAPING_THUMBNAIL, mIsScrapingThumbnail)
        outState.putParcelable("webpage", mScrapedLink)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int = R.layout.composer_fragment

    override suspend fun getInitData(): Parcelable? = null

    override fun getPostType(): String = "note"

    /**
     * The order of steps matters. Edit and student handling run before the body-text fallback and
     * before initRecipientView. handleEditingMessage fills mRecipients and the body, and
     * handleNewStudentMessage changes mComposerData.type, which initRecipientView switches on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.imageViewAvatar).also {
            ImageUtil.loadUserAvatarImage(view.context, Session.currentUserAvatarLargeImageUrl, it, false)
        }

        // postAsAdmin is false on a new view, so the user's own name shows until
        // initializePostAsAdmin runs.
        setNameTextView(postAsAdmin)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = mAdapter

        addAttachmentContainer?.setListener(this)
        // User type 2 is a student, who cannot create polls
        addAttachmentContainer?.togglePollButtonVisibility(mComposerData.isPollAllowed && Session.currentUserType != User.TYPE_STUDENT)
        // Uses the recipients known when the view is created. onActivityResult runs it again after
        // the recipient picker returns.
        checkGiphyEnable()

        if (mComposerData.messageToEdit != null) {
            handleEditingMessage()
        } else if (Session.currentUserType == User.TYPE_STUDENT) {
            handleNewStudentMessage()
        }

        // Fills the body only when nothing has set it yet, for example from an edited message or
        // restored state. Explicit body text takes priority over the hashtag.
        if (mMessageBodyText == null) {
            if (!mComposerData.messageBodyText.isNullOrEmpty()) {
                mMessageBodyText = mComposerData.messageBodyText
            } else if (!mComposerData.hashtag.isNullOrEmpty()) {
                mMessageBodyText = mComposerData.hashtag

                // The hashtag hint appears only when the body was seeded from the hashtag. The
                // messageBodyText setter hides it once the text no longer equals the hashtag.
                composerHintWithHashtag?.visibility = View.VISIBLE
            }
        }
        // Opens the camera right away when the composer was launched to take a photo.
        if (mComposerData.isTakePicture) {
            mAttachmentManager?.onTakePhotoClick()
        }
        if (mComposerData.openKeyboard) {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        when (mComposerData.type) {
            ShareType.SCHOOL -> TrackCommunity.TrackSchoolStreamPostComposerDisplay().send()
            ShareType.DISTRICT -> TrackCommunity.TrackDistrictStreamPostComposerDisplay().send()
            else -> Unit
        }
        initRecipientView()

        // needToVerifyEmail reads mIsPublic, which initRecipientView has just set, so this check
        // must come after it. The dialog appears only on first creation; onResume still calls
        // verifyEmail while verification is needed.
        if (savedInstanceState == null && mListener != null) {
            if (needToVerifyEmail()) {
                mListener?.showEmailVerificationDialog()
            }
        }
        // Applied after the attachments and the edited message are loaded, so the publisher, Zoom
        // and activity studio checks see the real content.
        addAttachmentContainer?.toggleVisibility(isShowAddAttachmentView)

        if (isSupportRichText) {
            layoutRichTextContainer?.visibility = View.VISIBLE
            richTextIndicator?.listener = this

            mAdapter.setRichTextEnable(true)
            mAdapter.setRichTextIndicator(richTextIndicator)
        } else {
            layoutRichTextContainer?.visibility = View.GONE
        }
    }

    /**
     * Asks the host to check verification again each time the screen resumes while a public post
     * still needs a verified email.
     */
    override fun onResume() {
        super.onResume()
        if (mListener != null && needToVerifyEmail()) {
            mListener?.verifyEmail()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.composer_fragment_menu, menu)
    }

    /**
     * Captures the send item and sets its enabled state. The post-as-admin lookup starts here only
     * when the composer data asks for it and at least one recipient exists, because
     * setupPostAsAdmin reads mRecipients[0].
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        mMenuSendItem = menu.findItem(MENU_ID_SEND)
        MenuUtil.toggleMenuItemEnabled(mMenuSendItem, isSendEnabled)
        if (mComposerData.isCheckAsAdmin && mRecipients.isNotEmpty()) {
            setupPostAsAdmin(mMenuSendItem)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == MENU_ID_SEND) {
            sendMessage()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows the first recipient's name from mComposerData.recipients, not from mRecipients, when
     * posting as admin and that list has an entry. Otherwise it shows the signed-in user's formal
     * name.
     */
    fun setNameTextView(isPostAsAdmin: Boolean) {
        requireView().findViewById<TextView>(R.id.nameTextView)?.text =
            if (isPostAsAdmin && !mComposerData.recipients.isNullOrEmpty())
                mComposerData.recipients?.getOrNull(0)?.name
            else
                Session.currentUserFormalName
    }

    /**
     * Editing takes priority over the share type. ALL and PUBLIC, and SCHOOL and DISTRICT, each
     * use the single "seen by" label with an option picker; every other type shows recipient
     * chips.
     */
    private fun initRecipientView() {
        if (isEditMessage) {
            initEditRecipients()
        } else when (mComposerData.type) {
            ShareType.ALL -> initPublishRecipients()
            ShareType.PUBLIC -> initPublishRecipients()
            ShareType.SCHOOL -> initSchoolOrDistrictRecipients()
            ShareType.DISTRICT -> initSchoolOrDistrictRecipients()
            else -> initClassGroupRecipients()
        }
    }

    /**
     * When editing, a public message, or a single AllConnections or Community recipient, is shown
     * as a fixed "seen by" label. Any other mix lists the recipients with the edit icon hidden, so
     * the recipients cannot be changed.
     */
    private fun initEditRecipients() {
        mComposerData.messageToEdit?.apply {
            var seenByLabel: String? = null
            var icon = 0
            var needShowRecipients = false

            if (isPublic) {
                seenByLabel = RecipientOption.getSeenByLabel(1001)
                icon = R.drawable.ic_svg_globe_grey
            } else {
                // Topics are ignored. singleOrNull gives null for zero or several remaining
                // recipients, which lands in the else branch. Example: [Topic, Community] shows
                // the community label, while [Group, Group] shows the recipient list.
                when (val recipient = mRecipients.filter { it !is Topic }.singleOrNull()) {
                    is AllConnections -> {
                        seenByLabel = RecipientOption.getSeenByLabel(1004)
                        icon = R.drawable.ic_svg_collection_grey
                    }
                    is Community -> {
                        seenByLabel = RecipientOption.getSeenByLabel(recipient)
                        icon = RecipientOption.getSeenByIcon(recipient)
                    }
                    else -> needShowRecipients = true
                }
            }

            if (!needShowRecipients) {
                llSeenBy.visibility = View.VISIBLE
                clRecipient.visibility = View.GONE

                tvSeenBy?.text = seenByLabel
                tvSeenBy?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            } else {
                llSeenBy.visibility = View.GONE
                clRecipient.visibility = View.VISIBLE
                ivEditRecipient.visibility = View.GONE

                rvRecipients?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvRecipients?.adapter = recipientAdapter
                recipientAdapter.setList(mRecipients)
            }
        }
    }

    /**
     * Shows recipient chips. The edit icon opens SelectRecipientsActivity with the current
     * recipients, and its result comes back in onActivityResult under MESSAGE_ADD_RECIPIENTS.
     */
    private fun initClassGroupRecipients() {
        rvRecipients?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvRecipients?.adapter = recipientAdapter
        recipientAdapter.setList(mRecipients)

        ivEditRecipient?.isVisible = !mComposerData.isFixedRecipient
        // The icon is hidden when the composer data fixes the recipients. The picker's
        // single-select flag is the inverse of isMultipleSelect.
        ivEditRecipient?.setOnClickListener(2000L) {
            ActivityUtil.startActivityForResult(
                this,
                SelectRecipientsActivity.createIntent(
                    mComposerData.type,
                    mRecipients,
                    !mComposerData.isMultipleSelect,
                    false
                ),
                Code.MESSAGE_ADD_RECIPIENTS
            )
        }
        llSeenBy.visibility = View.GONE
        clRecipient.visibility = View.VISIBLE
    }

    /**
     * Reuses the option already in memory, otherwise the one stored in SharedPref. With neither,
     * updateShareOption(null) clears the recipients and leaves the post non-public.
     */
    private fun initPublishRecipients() {
        llSeenBy.visibility = View.VISIBLE
        clRecipient.visibility = View.GONE

        updateShareOption(currentShareOption ?: getSaveShareOption())
        initShareViewClick()
    }

    /**
     * School and district composers default to the first option built for their type; with no
     * options this passes null.
     */
    private fun initSchoolOrDistrictRecipients() {
        llSeenBy?.isVisible = true
        clRecipient.visibility = View.GONE

        updateShareOption(currentShareOption ?: RecipientOption.buildOption(mComposerData.type).firstOrNull())
        initShareViewClick()
    }

    private fun initShareViewClick() {
        // The chosen option comes back through saveShareOption and updateShareOption
        tvSeenBy?.setOnClickListener(ShareViewClickListener(this))
    }

    /**
     * Looks up the stored share-type name among the options built for the current type and returns
     * the first whose mapped ShareType has that name. A missing or empty stored value, or no
     * match, returns null.
     */
    private fun getSaveShareOption(): BottomSheetOption? {
        val savedShareOption: BottomSheetOption? = null
        val postRecipientsValue = SharedPref.get(SharedPrefKey.POST_PUBLISH_RECIPIENTS)
        val postRecipients = postRecipientsValue ?: ""
        if (postRecipients.isNotEmpty()) {
            RecipientOption.buildOption(mComposerData.type).forEach {
                val shareType = RecipientOption.getShareTypeWithId(it.id)
                if (postRecipients == shareType?.name) {
                    return it
                }
            }
        }

        return savedShareOption
    }

    /**
     * Stores the share type's enum name, which getSaveShareOption matches later. A null option, or
     * an id with no share type, leaves the stored value unchanged.
     */
    fun saveShareOption(shareOption: BottomSheetOption?) {
        //save selected option
        if (shareOption != null) {
            val shareType = RecipientOption.getShareTypeWithId(shareOption.id)
            shareType?.let {
                SharedPref.set(SharedPrefKey.POST_PUBLISH_RECIPIENTS, it.name)
            }
        }
    }

    /**
     * Updates the label and icon (0 means no icon), then rebuilds the recipients from the option.
     * It does not store the choice; that is left to saveShareOption.
     */
    fun updateShareOption(shareOption: BottomSheetOption?) {
        //show selected view
        tvSeenBy?.text = RecipientOption.getSeenByLabel(shareOption?.id)
        val icon = shareOption?.drawableLeft ?: 0
        tvSeenBy?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        //update recipients
        currentShareOption = shareOption
        updateShareRecipients()
    }

    /**
     * A recipient picker result replaces mRecipients outright, with a missing extra giving an
     * empty list, and refreshes GIF availability. A returned poll hides the attachment bar and
     * rich-text controls, which onDeletePollButtonClick restores. Cancelled results change
     * nothing, and other request codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            Code.MESSAGE_ADD_RECIPIENTS -> {
                if (resultCode == Activity.RESULT_OK) {
                    mRecipients = data?.getParcelableArrayListExtra("recipients")
                            ?: mutableListOf()
                    recipientAdapter.setList(mRecipients)
                    checkGiphyEnable()
                }
            }
            Code.MESSAGE_ADD_POLL -> {
                if (resultCode == Activity.RESULT_OK) {
                    mPoll = data?.getParcelableExtra("poll")
                    addAttachmentContainer?.toggleVisibility(false)
                    layoutRichTextContainer?.visibility = View.GONE
                    notifyDataSetChanged()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Decides the GIF button. It is hidden when the source page disallows GIFs. It is shown when
     * there are no recipients or any chosen Group has GIFs enabled. Otherwise a teacher triggers
     * an async giphyEnableCheck over all group ids, a student sees it shown but disabled, and any
     * other user type leaves it unchanged. Example: with groups 5 (enabled) and 7 it is shown;
     * with only 7, a teacher's check runs with [7].
     */
    private fun checkGiphyEnable() {
        if (GifStreamHelper.isGifAttachable(mFromPage)) {
            if (mRecipients.isNotEmpty()) {
                val communityIds = mutableListOf<Long>()
                val enableGroup = mutableSetOf<Long>()
                mRecipients.forEach {
                    // Only Group recipients are collected; other recipient types are skipped.
                    if (it.recipientType == BaseRecipient.GROUP && it is Group) {
                        communityIds.add(it.id)
                        if (it.isEnableGifAttachment) enableGroup.add(it.id)
                    }
                }

                if (enableGroup.isNotEmpty()) {
                    showGifAttachment()
                } else {
                    if (Session.isTeacher()) {
                        launchUI {
                            giphyEnableCheck(communityIds)
                        }
                    } else if (Session.isStudent()) {
                        showGifAttachment()
                        disableGifAttachment()
                    }
                }
            } else {
                showGifAttachment()
            }
        } else {
            hideGifAttachment()
        }
    }

    fun showGifAttachment() {
        addAttachmentContainer?.showGifAttachment()
    }

    fun hideGifAttachment() {
        addAttachmentContainer?.hideGifAttachment()
    }

    fun disableGifAttachment() {
        addAttachmentContainer?.disableGifAttachment()
    }

    /**
     * Only the home-stream publish composer re-evaluates the send item on each text change;
     * elsewhere its state is set in onPrepareOptionsMenu.
     */
    fun checkSendBtnActive() {
        if (isFormHomeStreamAndPublish) {
            MenuUtil.toggleMenuItemEnabled(mMenuSendItem, isSendEnabled)
        }
    }

    override fun isPublicOptionSelected(popupOption: PopupOption): Boolean {
        return mPublicSharingSelected.contains(popupOption)
    }

    /**
     * Each change schedules link scraping, shows the hashtag hint only while the text equals the
     * hashtag exactly, and re-checks the send item.
     */
    override var messageBodyText: String?
        get() = super.messageBodyText
        set(messageBodyText) {
            super.messageBodyText = messageBodyText

            createLinkFromUrlInMessageBody(messageBodyText)
            composerHintWithHashtag?.isVisible = mComposerData.hashtag == messageBodyText
            checkSendBtnActive()
        }

    override val poll: Poll?
        get() = mPoll

    /**
     * Opens the poll editor with the current poll under MESSAGE_ADD_POLL, so an edited poll comes
     * back through onActivityResult just like a new one.
     */
    override fun onEditPollButtonClick(poll: Poll?) {
        ActivityUtil.startActivityForResult(
            this, CreatePollActivity.createIntent(mPoll),
            Code.MESSAGE_ADD_POLL
        )
    }

    /**
     * Removing the poll brings back the attachment bar and rich-text controls that were hidden
     * when it was added.
     */
    override fun onDeletePollButtonClick() {
        mPoll = null
        addAttachmentContainer?.toggleVisibility(true)
        layoutRichTextContainer?.visibility = View.VISIBLE
        notifyDataSetChanged()
    }

    override fun onCancel() {}

    /**
     * Offers library, device and link sources. The chosen option comes back through
     * onBottomSheetOptionSelected keyed by the SHEET_ID constants.
     */
    override fun onAddNonMediaButtonClick() {
        val list = listOf(
            BottomSheetOption(
                SHEET_ID_ADD_FILE_LIBRARY,
                getString(LibraryUserType.libraryOrBackpackRes(R.string.from_my_library))
            ),
            BottomSheetOption(SHEET_ID_ADD_FILE_DEVICE, getString(R.string.from_my_device)),
            BottomSheetOption(SHEET_ID_ADD_LINK, getString(R.string.link))
        )

        ListSelectionBottomSheetFragment.newInstance(getString(R.string.add), list)
            .showOnResume(activity)
    }

    /**
     * The gallery opens only after read-storage permission is granted.
     */
    override fun onAddMediaButtonClick() {
        mAttachmentManager?.requestReadExternalStoragePermission {
            showMediaGallery()
        }
    }

    /**
     * A poll replaces body text and attachments. If any exist, the user must confirm clearing them
     * before the poll editor opens; otherwise the editor opens directly.
     */
    override fun onAddPollButtonClick() {
        val containMedia = !mMessageBodyText.isNullOrEmpty() ||
                mMediaAttachments.isNotEmpty() ||
                mNonMediaAttachments.isNotEmpty()
        if (containMedia) {
            AlertDialogFactory.showAddPollDeleteContentDialog(activity) { _, _ ->
                mMessageBodyText = ""
                mMediaAttachments.clear()
                mNonMediaAttachments.clear()
                notifyDataSetChanged()
                openCreatePollActivity()
            }
        } else {
            openCreatePollActivity()
        }
    }

    /**
     * The picker-launch event is sent only when a source page is known. The GIF result code is not
     * handled here, so it falls through to the base onActivityResult.
     */
    override fun onAddGifButtonClick() {
        if (mFromPage.isNotEmpty()) {
            TrackGiphy.GiphyPickerLauncher()
                .send(mFromPage, "post")
        }

        if (isAdded) {
            val intent = GifStreamActivity.createIntent(mFromPage, "post")
            ActivityUtil.startActivityForResult(
                this, intent,
                Code.ATTACHMENT_NEW_SELECT_GIF
            )
            // Slides the picker in from below and gives this screen no exit animation.
            activity?.overridePendingTransition(R.anim.push_up_in, 0)
        }
    }

    override fun onAddSketchButtonClick() {
        onDrawSketchClick()
    }

    /**
     * First callback of a scrape. It adds a placeholder Link that uses the default thumbnail and
     * sets mIsScrapingThumbnail, so no new scrape starts until the fetch ends.
     */
    override fun onWebpageCreated(scrapedWebpage: Webpage?) {
        scrapedWebpage?.let {
            val link = Link(it.title, it.uri, it.image, true)
            mIsScrapingThumbnail = true
            mScrapedLink = link
            mNonMediaAttachments.add(link)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * On success it clears the scraping flag and gives the placeholder the real thumbnail, or adds
     * a new Link if no placeholder exists. A null result leaves the flag set.
     */
    override fun onWebpageFetchSuccess(r: Webpage?) {
        r?.let { webpage ->
            mIsScrapingThumbnail = false
            if (mScrapedLink == null) {
                Link(webpage.title, webpage.uri, webpage.image, false).let {
                    mScrapedLink = it
                    mNonMediaAttachments.add(it)
                }
            } else {
                mScrapedLink?.thumbUrl = webpage.image
                mScrapedLink?.isDefaultThumb = false
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * On failure it clears the flag and keeps any placeholder Link with its default thumbnail.
     */
    override fun onWebpageFetchFailure(t: Webpage?) {
        mIsScrapingThumbnail = false
    }

    /**
     * When editing, the message being edited decides; otherwise the base class does.
     */
    override fun isPublisherLink(): Boolean {
        return if (mComposerData.messageToEdit != null) {
            PublisherLinkUtil.isPublisherLink(mComposerData.messageToEdit)
        } else super.isPublisherLink()
    }

    /**
     * When editing, the loaded attachments are checked; a new post checks the attachments it was
     * launched with. Only the first entry is inspected.
     */
    override fun isZoomRecordingFile(): Boolean {
        val nonMediaAttachments = if (mComposerData.messageToEdit != null)
            mNonMediaAttachments else mComposerData.attachments

        return EdmodoLibraryItemUtil.isZoomRecordingFile(nonMediaAttachments?.firstOrNull())
    }

    override fun isActivityStudio(): Boolean {
        val nonMediaAttachments = if (mComposerData.messageToEdit != null)
            mNonMediaAttachments else mComposerData.attachments

        return EdmodoLibraryItemUtil.isActivityStudio(nonMediaAttachments?.firstOrNull())
    }

    /**
     * Every condition must hold: the publisher and attachments are available, discover
     * merchandising is enabled, and the helper recognises a discover card. When editing, the
     * edited message is checked; otherwise the current non-media and media attachments are.
     */
    override fun isDiscoverCard(): Boolean {
        return if (mComposerData.messageToEdit != null) {
            !UnavailableResource.isUnavailablePublisher(mComposerData.messageToEdit)
                    && !UnavailableResource.isUnavailable(mComposerData.messageToEdit?.attachments?.allAttachments
                            ?: listOf())
                    && ABTestUtils.isDiscoverMerchandisingEnabled()
                    && DiscoverShareHelper.isDiscoverCard(mComposerData.messageToEdit)
        } else {
            !UnavailableResource.isUnavailable(mNonMediaAttachments + mMediaAttachments)
                    && ABTestUtils.isDiscoverMerchandisingEnabled()
                    && DiscoverShareHelper.isDiscoverCard(mNonMediaAttachments + mMediaAttachments)
        }
    }

    /**
     * Hides the keyboard before showing the header sheet. The choice returns through
     * onLargeTitleSelected or onNormalTextSelected.
     */
    override fun onHeaderClick(view: View) {
        if (isAdded) {
            DeviceUtil.hideVirtualKeyboard(activity)
            RichTextHeaderBottomSheetFragment
                .newInstance(activity)
                .setHeaderTagAttachCallback(this)
                .showOnResume(this)
        }
    }

    /**
     * Nothing happens if no message body view holder is found in the list.
     */
    override fun onLargeTitleSelected() {
        val messageBodyViewHolder = findMessageBodyViewHolder(recyclerView)
        messageBodyViewHolder?.insertHeader(1)
    }

    override fun onNormalTextSelected() {
        val messageBodyViewHolder = findMessageBodyViewHolder(recyclerView)
        messageBodyViewHolder?.switchNormalText()
    }

    /**
     * Shows the share-type popup. Picking an item sets the empty-list prompt, clears the
     * recipients when the type changes, switches mComposerData.type, rebuilds the recipient view
     * and reports the position to the host. Types other than PUBLIC, CLASS and GROUP are logged
     * but still applied.
     */
    fun onShareContainerClick() {
        val listPopupWindow: EdmodoListPopupWindow? =
            getListPopupWindow(1)
        listPopupWindow?.setOnItemClickListener { parent, _, position, _ ->
            val checkedItem = parent?.getItemAtPosition(position) as? PopupOption

            when (val shareType = checkedItem?.shareType) {
                ShareType.PUBLIC -> {
                    recipientAdapter.setEmptyText(getString(R.string.select_recipient))
                }
                ShareType.CLASS -> {
                    recipientAdapter.setEmptyText(getString(R.string.choose_class))
                }
                ShareType.GROUP -> {
                    recipientAdapter.setEmptyText(getString(R.string.choose_group))
                }
                else -> ExceptionLogUtil.log(IllegalArgumentException("Invalid share type: $shareType"))
            }
            // Recipients do not carry over between types. Example: going from CLASS to GROUP
            // empties mRecipients, while picking CLASS again keeps them.
            val shareType = checkedItem?.shareType
            if (shareType != mComposerData.type) {
                mRecipients.clear()
            }
            if (shareType != null) {
                mComposerData.type = shareType
                initRecipientView()
            }
            mListener?.onSharePopupMenuClick(position)
            listPopupWindow.dismiss()
        }
        listPopupWindow?.show()
    }

    /**
     * Syncs media attachments with the gallery selection. LocalFiles whose URIs were deselected
     * are removed, only URIs not yet attached become new LocalFiles, and non-LocalFile media
     * stays. Example: attached [a, b] with selection [b, c] removes a and adds c. If nothing is
     * added but something was removed, onAttachmentChange is called directly.
     */
    fun setGalleryAttachments(galleryAttachmentUris: List<Uri?>?) {
        val newUris: MutableList<Uri> = galleryAttachmentUris?.filterNotNull()?.toMutableList() ?: mutableListOf()
        var mediaAttachmentChanged = false
        val it = mMediaAttachments.iterator()
        while (it.hasNext()) {
            val attachable = it.next()
            if (attachable is LocalFile) {
                if (newUris.contains(attachable.uri)) {
                    newUris.remove(attachable.uri)
                } else {
                    it.remove()
                    mediaAttachmentChanged = true
                }
            }
        }
        if (newUris.isNotEmpty()) {
            for (uri in newUris) {
                val localFile = AttachmentsUtil.createLocalFile(context, uri, true)
                onLocalFileCreated(localFile)
            }
        } else if (mediaAttachmentChanged) {
            onAttachmentChange()
        }
    }

    /**
     * Maps the sheet ids from onAddNonMediaButtonClick to attachment manager actions; unknown ids
     * are logged.
     */
    fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            SHEET_ID_ADD_FILE_LIBRARY -> mAttachmentManager?.onAddFileFromLibraryClick()
            SHEET_ID_ADD_FILE_DEVICE -> mAttachmentManager?.onAddFileFromDeviceClick()
            SHEET_ID_ADD_LINK -> mAttachmentManager?.onAddLinkClick()
            else -> ExceptionLogUtil.log(IllegalArgumentException("Invalid add file position: ${option.id}"))
        }
    }

    /**
     * True if anything would be lost: any recipient, a non-blank body, any attachment or a poll.
     * Recipients alone count, so a composer launched with preset recipients reports content.
     */
    fun hasContent(): Boolean {
        return !(mRecipients.isEmpty() && (mMessageBodyText.isNullOrBlank()) && mMediaAttachments.isEmpty()
                && mNonMediaAttachments.isEmpty() && mPoll == null)
    }

    /**
     * A lookup starts only when the first recipient is a Community and an activity exists.
     * District types use fetchAdminCommunity and school types use fetchAdminGroup, both on the UI
     * coroutine with the wait indicator shown. Other community types just hide the indicator. The
     * caller must make sure mRecipients is not empty.
     */
    private fun setupPostAsAdmin(sendMenuItem: MenuItem?) {
        val recipient = mRecipients[0]
        if (recipient is Community) {
            if (activity != null) {
                showWaitIndicator(false)
                when (recipient.type) {
                    Community.TYPE_DISTRICT, Community.TYPE_PUBLIC_DISTRICT, Community.TYPE_PARENT_DISTRICT -> {
                        launchUI { fetchAdminCommunity(recipient) }
                    }
                    Community.TYPE_SCHOOL, Community.TYPE_PUBLIC_SCHOOL, Community.TYPE_PARENT_SCHOOL -> {
                        launchUI { fetchAdminGroup(recipient) }
                    }
                    else -> hideWaitIndicator()
                }
            }
        }
    }

    /**
     * Stores the admin identity, turns admin posting on, and shows a toggle that flips postAsAdmin
     * and the displayed name.
     */
    fun initializePostAsAdmin(adminUserId: Long, communityType: Int) {
        mAdminUserId = adminUserId
        mCommunityType = communityType
        postAsAdmin = true

        setNameTextView(postAsAdmin)
        ivAdminToggle?.isVisible = true
        ivAdminToggle?.setOnClickListener {
            postAsAdmin = !postAsAdmin
            setNameTextView(postAsAdmin)
        }
    }

    /**
     * Builds a new adapter and popup on each call, anchored to popupMenuAnchor and offset by
     * guide_spacing_8 on both axes. It returns null when the fragment has no context.
     */
    private fun getListPopupWindow(adapterType: Int): EdmodoListPopupWindow? {
        val context = context
        if (context != null) {
            mPopupOptionsAdapter = PopupOptionsAdapter(context, adapterType, this)
            val listPopupWindow = EdmodoListPopupWindow(
                context, mPopupOptionsAdapter!!,
                requireView().findViewById(R.id.popupMenuAnchor)
            )
            listPopupWindow.width = resources
                .getDimensionPixelSize(R.dimen.composer_share_popup_width)
            listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val pixelOffset = resources.getDimensionPixelOffset(R.dimen.guide_spacing_8)
            listPopupWindow.verticalOffset = pixelOffset
            listPopupWindow.horizontalOffset = pixelOffset
            return listPopupWindow
        }
        return null
    }

    /**
     * Rebuilds mRecipients from currentShareOption. Option 1001 makes the post public with no
     * recipients. Options 1002 and 1011–1013 add one Community for the user's school, and options
     * 1003 and 1021–1023 add one for the user's district, each typed by the option id. Option 1004
     * adds AllConnections. Any other id is logged and leaves the list empty and the post
     * non-public.
     */
    private fun updateShareRecipients() {
        mRecipients.clear()
        var isPublic = false
        currentShareOption?.let {
            when (it.id) {
                1001 -> {
                    isPublic = true
                }
                1002, 1011, 1012, 1013 -> {
                    val communityId = Session.currentUserSchoolId
                    val communityType = RecipientOption.getCommunityType(it.id)
                    mRecipients.add(Community(communityType, communityId.toString(), communityId))
                }
                1003, 1021, 1022, 1023 -> {
                    val communityId = Session.currentUserDistrictId
                    val communityType = RecipientOption.getCommunityType(it.id)
                    mRecipients.add(Community(communityType, communityId.toString(), communityId))
                }
                1004 -> {
                    mRecipients.add(AllConnections(Session.currentUserId))
                }
                else -> {
                    ExceptionLogUtil.log(IllegalArgumentException("Invalid share type: ${it.id}"))
                }
            }
        }
        // Runs even with no option, so clearing the option turns public mode off.
        changeIsPublic(isPublic)
    }

    /**
     * Loads the edited message into the composer: all of its recipients, its body text, and its
     * attachments. Media items go into the media list, and multimedia and non-media items into the
     * non-media list. Null entries are dropped.
     */
    private fun handleEditingMessage() {
        mRecipients.clear()

        mComposerData.messageToEdit?.apply {
            if (recipients != null) {
                mRecipients.addAll(recipients!!.allRecipients)
            }
            mMessageBodyText = contentText
            val attachmentsSet: AttachmentsSet? = attachments
            if (attachmentsSet != null) {
                mMediaAttachments.addAll(attachmentsSet.mediaAttachments?.filterNotNull() ?: emptyList())
                mNonMediaAttachments.addAll(attachmentsSet.multimediaItems?.filterNotNull() ?: emptyList())
                mNonMediaAttachments.addAll(attachmentsSet.nonMediaAttachments.filterNotNull())
            }
            notifyDataSetChanged()
        }
    }

    private fun handleNewStudentMessage() {
        // For students, the default share type is class and group
        mComposerData.type = ShareType.CLASS_AND_GROUP
    }

    /**
     * Passes the URIs of attached local files to the gallery; the selection comes back through
     * setGalleryAttachments.
     */
    private fun showMediaGallery() {
        if (isAdded) {
            val mediaAttachments = mutableListOf<Uri>()
            for (attachable in mMediaAttachments) {
                (attachable as? LocalFile)?.uri?.let {
                    mediaAttachments.add(it)
                }
            }
            MediaGalleryBottomSheetFragment.newInstance(mediaAttachments).showOnResume(activity)
        }
    }

    private fun openCreatePollActivity() {
        ActivityUtil.startActivityForResult(
            this, CreatePollActivity.createIntent(null),
            Code.MESSAGE_ADD_POLL
        )
    }

    /**
     * Verification is needed only for public posts, and only when EmailVerificationUtil reports
     * it.
     */
    private fun needToVerifyEmail(): Boolean {
        return mIsPublic && EmailVerificationUtil.needToVerifyEmail()
    }

    /**
     * Validates in this order: email verification for public posts, at least one recipient unless
     * the post is public, and a body unless a poll is attached. The first failure shows its dialog
     * and stops. After that, a poll goes to the poll requests; a new post becomes a Zoom share or
     * a note; an edit becomes an activity studio update or a note update.
     */
    private fun sendMessage() {
        if (mListener != null && needToVerifyEmail()) {
            mListener?.showEmailVerificationDialog()
            return
        }
        if (mRecipients.isEmpty() && !mIsPublic) {
            AlertDialogFactory.showRecipientsEmptyDialog(activity)
            return
        }
        if (mPoll == null && mMessageBodyText.isNullOrBlank()) {
            AlertDialogFactory.showMessageEmptyDialog(activity)
            return
        }
        if (mPoll != null) {
            sendCreatePoll()
        } else if (mComposerData.messageToEdit == null) {
            if (isZoomRecordingFile()) {
                shareZoomRecordingFile()
            } else {
                sendCreateNote()
            }
        } else {
            if (isActivityStudio()) {
                updateActivityStudio()
            } else {
                updateNote()
            }
        }

        // Submit tracking fires once validation passes, even while a multi-recipient confirmation
        // is still open.
        trackingSendMessage()
    }

    private fun trackingSendMessage() {
        when (mComposerData.type) {
            ShareType.SCHOOL,
            ShareType.PARENT_SCHOOL,
            ShareType.PUBLIC_SCHOOL -> TrackCommunity.TrackSchoolStreamPostComposterSubmit().send()
            ShareType.DISTRICT,
            ShareType.PARENT_DISTRICT,
            ShareType.PUBLIC_DISTRICT -> TrackCommunity.TrackDistrictStreamPostComposerSubmit().send()
            else -> {
            }
        }
    }

    /**
     * Class and group polls go out one per recipient, with a confirmation when more than one
     * recipient is chosen; other types use a single createPoll.
     */
    private fun sendCreatePoll() {
        if (isFromClassOrGroup) {
            if (mRecipients.isNotEmpty() && mRecipients.size > 1) {
                showPollMultiRecipientsDialog()
            } else {
                createPollIndividual()
            }
        } else {
            createPoll()
        }
    }

    /**
     * Notes follow the same split as polls. Share tracking runs after the request starts,
     * including after the user confirms the dialog.
     */
    private fun sendCreateNote() {
        if (isFromClassOrGroup) {
            if (mRecipients.isNotEmpty() && mRecipients.size > 1) {
                showNoteMultiRecipientsDialog()
            } else {
                createNoteIndividual()
                trackSharePostToInternal()
            }
        } else {
            createNote()
            trackSharePostToInternal()
        }
    }

    private fun showNoteMultiRecipientsDialog() {
        AlertDialogFactory.showNoteMultiPostRecipientsDialog(activity) { dialog, _ ->
            dialog?.dismiss()
            createNoteIndividual()
            trackSharePostToInternal()
        }
    }

    private fun showPollMultiRecipientsDialog() {
        AlertDialogFactory.showPollMultiPostRecipientsDialog(activity) { dialog, _ ->
            dialog?.dismiss()
            createPollIndividual()
        }
    }

    /**
     * Runs only for composers launched with attachments. The first Message attachment is tracked
     * as a share with its share-type code, group ids, source page and hashtags. The discover
     * button click is tracked afterwards whether or not a Message was found.
     */
    private fun trackSharePostToInternal() {
        mComposerData.attachments?.let { attachments ->
            for (attachment in attachments) {
                if (attachment is Message) {
                    TrackShare.SharePostToEdmodoButtonClick()
                        .send(
                            attachment.id,
                            identifyShareType(mComposerData.type),
                            getRecipientGroupIdList(),
                            mComposerData.previousPage,
                            HashtagUtil.findTags(attachment.contentText)
                        )
                    break
                }
            }
            trackDiscoverShareBtnClick()
        }
    }

    /**
     * Tracking codes for share types. For example, PUBLIC_SCHOOL gives 2, CONNECTIONS gives 3 and
     * GROUP gives 5; unlisted or null types give 0.
     */
    private fun identifyShareType(shareType: ShareType?): Int {
        return when (shareType) {
            ShareType.ALL, ShareType.PUBLIC_ALL_EDMODO -> 1
            ShareType.SCHOOL, ShareType.PARENT_SCHOOL, ShareType.PUBLIC_SCHOOL -> 2
            ShareType.DISTRICT,
            ShareType.PARENT_DISTRICT,
            ShareType.PUBLIC_DISTRICT -> 4
            ShareType.CONNECTIONS -> 3
            ShareType.CLASS_AND_GROUP, ShareType.CLASS, ShareType.GROUP -> 5
            else -> 0
        }
    }

    /**
     * Collects the ids of Group recipients; other recipient types are skipped.
     */
    private fun getRecipientGroupIdList(): List<Long> {
        val groupIdList = mutableListOf<Long>()
        mRecipients.forEach {
            (it as? Group)?.id?.let { groupId -> groupIdList.add(groupId) }
        }
        return groupIdList
    }

    /**
     * Rebinds the list only when the value actually changes.
     */
    private fun changeIsPublic(isPublic: Boolean) {
        if (mIsPublic != isPublic) {
            mIsPublic = isPublic
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Media attachments come first, then non-media attachments, in one list. The admin id is sent
     * only when posting as admin.
     */
    private fun createNoteIndividual() {
        (this as Fragment).showWaitIndicator(true)
        val attachments = mutableListOf<Attachable>()
        attachments.addAll(mMediaAttachments)
        attachments.addAll(mNonMediaAttachments)
        val adminId = if (postAsAdmin) mAdminUserId else null
        launchUI {
            createNoteIndividualRequest(attachments, adminId)
        }
    }

    private fun createNote() {
        (this as Fragment).showWaitIndicator(true)
        val attachments = mutableListOf<Attachable>()
        attachments.addAll(mMediaAttachments)
        attachments.addAll(mNonMediaAttachments)
        val adminId = if (postAsAdmin) mAdminUserId else null
        launchUI {
            createNoteRequest(attachments, adminId)
        }
    }

    /**
     * Status 403 and 400 get specific messages; any other status, or a null error, gets the
     * generic create error.
     */
    fun handleCreateNoteError(error: NetworkError?) {
        if (error != null && error.statusCode == 403) {
            onSendMessageError(error, R.string.error_post_permission)
        } else if (error != null && error.statusCode == 400) {
            onSendMessageError(error, R.string.collection_share_more_one_group_error)
        } else {
            onSendMessageError(error, R.string.error_create_message)
        }
    }

    /**
     * Does nothing when no message is being edited; the wait indicator appears only when the
     * request actually starts.
     */
    private fun updateNote() {
        val attachments = mutableListOf<Attachable>()
        attachments.addAll(mMediaAttachments)
        attachments.addAll(mNonMediaAttachments)
        if (mComposerData.messageToEdit != null) {
            (this as Fragment).showWaitIndicator(true)
            launchUI {
                updateNoteRequest(attachments)
            }
        }
    }

    /**
     * Needs both an activity studio item with an id among the attachments and a message being
     * edited; otherwise nothing is sent and no indicator is shown.
     */
    private fun updateActivityStudio() {
        EdmodoLibraryItemUtil.getActivityStudio(mNonMediaAttachments)?.id?.let { activityId ->
            if (mComposerData.messageToEdit != null) {
                (this as Fragment).showWaitIndicator(true)
                launchUI {
                    updateActivityStudioRequest(activityId)
                }
            }
        }
    }

    /**
     * Uses the launch attachments. Both the library item and the Zoom recording file must be
     * found, or nothing is sent. No wait indicator is shown here.
     */
    private fun shareZoomRecordingFile() {
        val edmodoStudio = EdmodoLibraryItemUtil.getEdmodoLibraryItem(mComposerData.attachments)
        val zoomRecordingFile = EdmodoLibraryItemUtil.getZoomRecordingFile(mComposerData.attachments)
        if (zoomRecordingFile != null && edmodoStudio != null) {
            launchUI {
                shareZoomRecordingRequest(zoomRecordingFile, edmodoStudio)
            }
        }
    }

    private fun createPoll() {
        (this as Fragment).showWaitIndicator(true)
        val adminId = if (postAsAdmin) mAdminUserId else null
        launchUI {
            createPollRequest(adminId)
        }
    }

    /**
     * Unlike createPoll, this shows no wait indicator and passes no admin id.
     */
    private fun createPollIndividual() {
        launchUI {
            createPollIndividualRequest()
        }
    }

    /**
     * Handles results that may hold several messages. It returns the first message to the caller
     * and tracks each of that message's attachments. If any returned message is moderated, it
     * shows the awaiting-approval dialog and finishes from its button. A null or empty list just
     * finishes.
     */
    internal fun onSendMessageSuccess(result: List<Message?>?) {
        (this as Fragment).hideWaitIndicator()
        ToastUtil.showLong(R.string.create_message_success)
        var isModerated = false
        if (!result.isNullOrEmpty()) {
            val message = result[0]
            val intent = Intent()
            intent.putExtra("message", message)
            (this as Fragment).setResult(Activity.RESULT_OK, intent)
            val mediaAttachments = message?.attachments?.allAttachments ?: emptyList<Attachable>()
            for (media in mediaAttachments) {
                TrackSketch.SketchOnItemPosted()
                    .send(ApiTypes.toString(message?.contentType), message?.id ?: 0L, media)
            }
            result.forEach {
                if (it != null) {
                    // ORs the flags of all non-null results; for example, [false, true, false]
                    // gives true.
                    isModerated = isModerated or it.isModerated
                }
            }
            if (isModerated) {
                AlertDialogFactory.showAwaitingApprovalDialog(activity) { _, _ ->
                    (this@ComposerFragment as Fragment).finish()
                }
            } else {
                (this as Fragment).finish()
            }
        } else {
            (this as Fragment).finish()
        }
    }

    /**
     * Single-message version with the same result intent, tracking and moderation handling.
     */
    internal fun onSendMessageSuccess(message: Message?) {
        (this as Fragment).hideWaitIndicator()
        ToastUtil.showLong(R.string.create_message_success)
        val intent = Intent()
        intent.putExtra("message", message)
        (this as Fragment).setResult(Activity.RESULT_OK, intent)
        message?.attachments?.allAttachments?.forEach {
            TrackSketch.SketchOnItemPosted()
                .send(ApiTypes.toString(message.contentType), message.id, it)
        }

        if (message?.isModerated == true) {
            AlertDialogFactory.showAwaitingApprovalDialog(activity) { _, _ ->
                (this@ComposerFragment as Fragment).finish()
            }
        } else {
            (this as Fragment).finish()
        }
    }

    /**
     * Hides the wait indicator, logs the error, and shows an OK dialog with the given message.
     */
    fun onSendMessageError(error: NetworkError?, errorMessageResId: Int) {
        (this as Fragment).hideWaitIndicator()
        LogUtil.e(error)
        BaseAlertDialogFactory.showOkDialog(activity, R.string.error, errorMessageResId)
    }

    /**
     * While no scrape is in flight, each call cancels the pending runnable and posts a new one
     * 2000 ms later. The runnable takes the URL LinkUtil finds in the text. If that URL differs
     * from the current scraped link, the old Link attachment is removed and a new thumbnail scrape
     * starts. No URL, or the same one, changes nothing, so deleting the URL from the text leaves
     * its Link in place.
     */
    private fun createLinkFromUrlInMessageBody(messageBodyText: String?) {
        if (!mIsScrapingThumbnail) {
            mLinkScrapingRunnable?.let {
                mLinkScrapingHandler.removeCallbacks(it)
            }
            val runnable = Runnable {
                LinkUtil.findUrlInString(messageBodyText)?.let {
                    val linkUrl = mScrapedLink?.linkUrl
                    // The comparison ignores case, so a URL that differs only in letter case does
                    // not trigger a new scrape.
                    if (!(linkUrl != null && it.equals(linkUrl, true))) {
                        mScrapedLink?.let { scrapedLink ->
                            if (mNonMediaAttachments.remove(
                                    scrapedLink
                                )
                            ) {
                                mScrapedLink = null
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                        LinkThumbnailUtil.generateLinkThumbnail(it, this)
                    }
                }
            }
            mLinkScrapingRunnable = runnable

            mLinkScrapingHandler.postDelayed(runnable, DELAY_LINK_SCRAPING)
        }
    }

    /**
     * Scans the launch attachments in order and stops at the first discover resource or
     * collection. A resource is tracked for the resource-details or discover page only when it has
     * a content type, uppercased with Locale.US. A collection is tracked only for the
     * collection-details page. Any other page stops the scan without tracking.
     */
    private fun trackDiscoverShareModalDisplay() {
        val attachments = mComposerData.attachments ?: return
        if (mComposerData.previousPage == null) return
        for (attachable in attachments) {
            if (attachable is DiscoverSingleResource) {
                val contentType = attachable.contentType
                when (mComposerData.previousPage ?: return) {
                    "discover_resource_details_page" -> {
                        if (!contentType.isNullOrEmpty()) {
                            TrackDiscoverShareModal.DiscoverResourceShareModalDisplay()
                                .send(null, attachable.isPrivate, attachable.id,
                                    contentType.toUpperCase(Locale.US))
                        }
                        return
                    }
                    "discover_page" -> {
                        if (!contentType.isNullOrEmpty()) {
                            TrackDiscoverShareModal.DiscoverShareModalDisplay()
                                .send(null, attachable.isPrivate, attachable.id,
                                    contentType.toUpperCase(Locale.US))
                        }
                        return
                    }
                    else -> return
                }
            } else if (attachable is DiscoverCollection) {
                if ("collection_details_page" == mComposerData.previousPage) {
                    TrackDiscoverShareModal.DiscoverCollectionShareModalDisplay()
                        .send(attachable.id, null, null, "COLLECTION")
                }
                return
            }
        }
    }

    /**
     * Same scan as the display tracker, with the see-all page added for resources. Collections are
     * tracked for any non-null previous page.
     */
    private fun trackDiscoverShareBtnClick() {
        val attachments = mComposerData.attachments ?: return
        if (mComposerData.previousPage == null) return
        for (attachable in attachments) {
            if (attachable is DiscoverSingleResource) {
                val contentType = attachable.contentType
                when (mComposerData.previousPage ?: return) {
                    "discover_resource_details_page" -> {
                        if (!contentType.isNullOrEmpty()) {
                            TrackDiscoverShareModal.DiscoverResourceShareModalBtnClick()
                                .send(null, attachable.isPrivate, attachable.id,
                                    contentType.toUpperCase(Locale.US))
                        }
                        return
                    }
                    "discover_see_all_page" -> {
                        if (!contentType.isNullOrEmpty()) {
                            TrackDiscoverShareModal.DiscoverSeeAllShareModalBtnClick()
                                .send(null, attachable.isPrivate, attachable.id,
                                    contentType.toUpperCase(Locale.US))
                        }
                        return
                    }
                    "discover_page" -> {
                        if (!contentType.isNullOrEmpty()) {
                            TrackDiscoverShareModal.DiscoverShareModalBtnClick()
                                .send(null, attachable.isPrivate, attachable.id,
                                    contentType.toUpperCase(Locale.US))
                        }
                        return
                    }
                    else -> return
                }
            } else if (attachable is DiscoverCollection) {
                TrackDiscoverShareModal.DiscoverModalShareModalBtnClick()
                    .send(attachable.id, null, null, "COLLECTION")
                return
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach logs a missing implementation, and every call
     * here is skipped when none was found.
     */
    interface ComposerFragmentListener {
        fun verifyEmail()
        fun showEmailVerificationDialog()
        fun onSharePopupMenuClick(position: Int)
    }

    companion object {
        private val MENU_ID_SEND = R.id.mnuSend

        const val SHARE_POPUP_POSITION_PUBLIC = 0
        const val SHARE_POPUP_POSITION_CLASS = 1
        const val SHARE_POPUP_POSITION_GROUP = 2

        /**
         * Option ids for the add-file bottom sheet, matched in onBottomSheetOptionSelected.
         */
        private const val SHEET_ID_ADD_FILE_LIBRARY = 0
        private const val SHEET_ID_ADD_FILE_DEVICE = 1
        private const val SHEET_ID_ADD_LINK = 2

        private const val KEY_PUBLIC_SHARING_SELECTED = "public_sharing_selected"
        private const val KEY_IS_SCRAPING_THUMBNAIL = "is_scraping_thumbnail"
        /**
         * Pause after the last body edit before the text is scanned for a URL.
         */
        private const val DELAY_LINK_SCRAPING = 2000L

        /**
         * Writes the "data" and "gif_from_page" keys that onCreate reads. A null data argument
         * leaves the default ComposerData, and a null fromPage leaves the empty page name.
         */
        @JvmStatic
        fun newInstance(data: ComposerData?, fromPage: String?): ComposerFragment {
            return ComposerFragment().applyArguments {
                putParcelable("data", data)
                putString("gif_from_page", fromPage)
            }
        }
    }
}
