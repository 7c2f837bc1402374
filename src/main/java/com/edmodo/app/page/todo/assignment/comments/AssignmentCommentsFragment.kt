/*
 * Shows the paged comments on one submission of an assignment, with a composer for posting a new
 * comment that can carry attachments. Pages come from a cache or the network, keyed by
 * assignmentId and the submitter id from the host. When the screen was opened from notifications,
 * those notifications are marked read before the first load. Attachments arrive from the
 * attachment manager or the media gallery and are kept in a media list and a non-media list,
 * mirrored in the compose view. The draft text and both lists survive recreation through the saved
 * state. Posting clears the draft and appends the new reply.
 */
package com.edmodo.app.page.todo.assignment.comments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BasePagedFragment
import com.edmodo.app.constant.MediaType
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMedia
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.app.model.params.AttachmentParams
import com.edmodo.app.page.attachment.AddAttachmentBottomSheetFragment
import com.edmodo.app.page.attachment.AttachOperationCallback
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.common.image.ImagePreviewActivity
import com.edmodo.app.page.stream.composer.MediaGalleryBottomSheetFragment
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.page.todo.assignment.data.AssignmentUserInfoGetter
import com.edmodo.app.track.TrackSketch
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.EventBusUtil
import com.edmodo.app.util.FileUtil
import com.edmodo.app.model.Session
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.app.widget.CommentComposeView
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.app.widget.bottomsheet.MediaSelectionBottomSheetFragment
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.orEmpty
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.core.kotlin.withUI
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_assignment_comments.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * Acts as the listener for the adapter, the attachment manager, the compose view and the bottom
 * sheets, so most overrides below only pass user actions on to the attachment manager or update
 * the draft state.
 */
class AssignmentCommentsFragment :
    BasePagedFragment<AssignmentCommentsFragment.CachedData, Reply, AssignmentCommentsAdapter>(),
    AttachOperationCallback,
    AssignmentCommentsAdapter.Callback,
    SketchTrackingUtil.SketchInitiator,
    AttachmentManager.AttachmentManagerListener,
    CommentComposeView.CommentComposeViewListener,
    MediaGalleryBottomSheetFragment.MediaGalleryBottomSheetFragmentListener {

    companion object {
        /**
         * Id of the only bottom sheet option; onBottomSheetOptionSelected matches it to trigger
         * deletion.
         */
        private const val SHEET_ID_DELETE_COMMENT = 0
        /**
         * Maximum attachment count, passed both to the compose view and to the media gallery
         * sheet.
         */
        private const val ATTACHMENT_LIMITATION = 10

        /**
         * A null or blank notificationIds makes getInitData skip the unread status update.
         */
        fun newInstance(assignmentId: Long, notificationIds: String? = null): AssignmentCommentsFragment {
            return AssignmentCommentsFragment().applyArguments {
                putLong("assignment_id", assignmentId)
                putString("notification_ids", notificationIds)
            }
        }
    }

    /**
     * updateSuccessfully is null when there were no notification ids, true when the update call
     * returned, and false when it threw ServerNetworkError.
     */
    @Parcelize
    data class CachedData(val updateSuccessfully: Boolean? = null) : Parcelable

    private var callback: Callback? = null
    private var assignmentUserInfoGetter: AssignmentUserInfoGetter? = null

    private var attachmentManager: EdmodoAttachmentManager? = null

    /**
     * Placeholder until onCreate reads the fragment arguments.
     */
    private var assignmentId = -1L
    private var notificationIds: String? = null

    /**
     * Evaluated once, on first read; onViewCreated reads it inside withIO.
     */
    private val userType: Int by lazy { Session.getCurrentUserType() }
    /**
     * Draft text, kept current by doOnTextChanged and saved as a plain string, so any spans are
     * lost on recreation.
     */
    private var comment: CharSequence? = null
    /**
     * Images and videos; the attachments getter places them before the non-media items.
     */
    private val mediaAttachments = arrayListOf<Attachable>()
    private val nonMediaAttachments = arrayListOf<Attachable>()
    /**
     * Last margin from onAppBarOffsetChanged, kept so onViewCreated can apply it when the event
     * arrived before the view existed.
     */
    private var composeResponseViewBottomMargin = 0

    override fun getPostType() = "assignment_comment"
    /**
     * Builds a new list on each read, so changing the result leaves the two backing lists
     * untouched.
     */
    private val attachments: MutableList<Attachable>
        get() {
            val allAttachments: MutableList<Attachable> = arrayListOf()
            allAttachments.addAll(mediaAttachments)
            allAttachments.addAll(nonMediaAttachments)
            return allAttachments
        }

    /**
     * Falls back to 0 when the host provides no AssignmentUserInfoGetter.
     */
    private val submitterId: Long
        get() = assignmentUserInfoGetter?.getSubmitterId() ?: 0L

    override fun getLayoutId(): Int = R.layout.fragment_assignment_comments

    override fun onAttach(context: Context) {
        // The activity is checked before the parent fragment; the field stays null if neither
        // implements Callback.
        callback = context as? Callback ?: parentFragment as? Callback ?: null
        assignmentUserInfoGetter = context as? AssignmentUserInfoGetter ?: parentFragment as? AssignmentUserInfoGetter ?: null
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager is null when the activity is not a BaseActivity, which is why every use
        // below goes through a safe call.
        attachmentManager = createAttachmentManager()
        attachmentManager?.onRestoreInstanceState(savedInstanceState)

        // Notification ids are read only on first creation and are not saved, so a recreated
        // fragment does not send the unread update again.
        if (savedInstanceState == null) {
            notificationIds = arguments?.getString("notification_ids")
        } else {
            comment = savedInstanceState.getString("comment")
            savedInstanceState.getParcelableArrayList<Attachable>("media_attachments")?.let {
                mediaAttachments.addAll(it)
            }
            savedInstanceState.getParcelableArrayList<Attachable>("attachments")?.let {
                nonMediaAttachments.addAll(it)
            }
        }

        assignmentId = arguments.orEmpty().getLong("assignment_id")

        // Registration delivers the sticky app bar event right away; the view does not exist yet,
        // so only the stored margin takes effect until onViewCreated applies it.
        EventBusUtil.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.setItemAnimator(null)

        // User type and id are read on the IO dispatcher, and the compose view is then configured
        // on the main thread.
        launchUI {
            val userType: Int = withIO { userType }
            val userId: Long = withIO { Session.getCurrentUserId() }

            with(composeResponseView) {
                setAttachmentLimitation(ATTACHMENT_LIMITATION)
                setListener(this@AssignmentCommentsFragment)
                setAttachmentsAllowed(true)

                // the submitter gets the private comment hint
                val commentHint: Int = if (userId == submitterId) {
                    R.string.leave_a_private_comment_for_your_teacher
                } else {
                    R.string.give_feedback_or_leave_comments
                }
                setEditingEnabled(userType != User.TYPE_PARENT, commentHint)
                (composeResponseView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = composeResponseViewBottomMargin
                visibility = if (userType == User.TYPE_PARENT) View.GONE else View.VISIBLE
                setCommentText(comment)
                // Shows attachments restored in onCreate, media first.
                setAttachments(attachments)
            }
        }
    }

    override fun onPause() {
        DeviceUtil.hideVirtualKeyboard(activity)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        attachmentManager?.onSaveInstanceState(outState)
        outState.putString("comment", comment?.toString())
        outState.putParcelableArrayList("media_attachments", mediaAttachments)
        outState.putParcelableArrayList("attachments", nonMediaAttachments)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The attachment manager gets the result first; super runs only when the manager is null
        // or does not report the result as handled.
        if (attachmentManager?.onActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun createAdapter() = AssignmentCommentsAdapter(this)

    /**
     * Example: notificationIds "  " is blank, so no call is made and the result is
     * CachedData(null). Exceptions other than ServerNetworkError are not caught here.
     */
    override suspend fun getInitData(): CachedData {
        var result: Boolean? = null
        // Needs to call unread status update API if it's a notification item
        if (!notificationIds.isNullOrBlank()) {
            result = try {
                OneAPI.service.updateUnreadStatus(notificationIds.orEmpty())
                true
            } catch (e: ServerNetworkError) {
                LogUtil.e(e)
                false
            }
        }

        return CachedData(result)
    }

    override suspend fun getCachedPageResult(page: Int): PageResult<Reply> {
        // The cached page uses the same assignment and submitter keys as the network call.
        return OneAPI.cache.getSubmissionReplies(assignmentId, submitterId, page)
    }

    override suspend fun getPageResult(page: Int): PageResult<Reply> {
        // Only a first-page load, such as a refresh, tells the host to sync unread status and
        // reload the comment count; later pages do not.
        if (page == 1) {
            callback.let {
                it?.syncUnreadCommentStatus()
                it?.reloadTabCommentCount(true) // update comment count value
            }
        }

        return OneAPI.service.getSubmissionReplies(assignmentId, submitterId, page)
    }

    private fun createAttachmentManager(): EdmodoAttachmentManager? {
        // AttachmentManager requires activity as BaseActivity
        return (activity as? BaseActivity<*>)?.let {
            // The FRAGMENT target sends activity results to this fragment's onActivityResult,
            // which hands them back to the manager.
            ClassroomAttachmentManager(it, this, AttachmentManager.OnActivityResultTarget.FRAGMENT, this, true, this)
        }
    }

    override fun onInterceptMediaItemSelected(position: Int, attachments: List<Attachable>): Boolean {
        // Opens the preview at the tapped position and returns true to mark the selection as
        // handled.
        ActivityUtil.startActivity(this, ImagePreviewActivity.createIntent(attachments, position, 6))
        return true
    }

    override fun onReplyOptionsMenuClick(reply: Reply?) {
        val options = arrayListOf(
            BottomSheetOption(SHEET_ID_DELETE_COMMENT, getString(R.string.delete_comment))
        )
        val sheet = ListSelectionBottomSheetFragment.newInstance(getString(R.string.options), options)
        // The reply is captured by the listener, so the selected option is applied to the comment
        // whose menu was opened.
        sheet.setListener { onBottomSheetOptionSelected(it, reply) }
        sheet.showOnResume(activity)
    }

    fun onBottomSheetOptionSelected(option: BottomSheetOption, reply: Reply?) {
        when {
            option.id == SHEET_ID_DELETE_COMMENT -> deleteComment(reply)
        }
    }

    private fun deleteComment(reply: Reply?) {
        if (reply == null) {
            return
        }

        // The server delete runs on IO, and the row is removed on the UI thread only after that
        // call returns.
        launchIO {
            OneAPI.service.deleteSubmissionReplyById(reply.id)
            withUI { adapter.remove(reply) }
        }
    }

    override fun getNoDataString() = getString(R.string.no_comments_yet)

    override fun onOpenImageGalleryClick() {
        attachmentManager?.onOpenImageGalleryClick()
    }

    override fun onOpenVideoGalleryClick() {
        attachmentManager?.onOpenVideoGalleryClick()
    }

    override fun onTakeNewPhotoClick() {
        attachmentManager?.onTakePhotoClick()
    }

    override fun onTakeNewVideoClick() {
        attachmentManager?.onTakeVideoClick()
    }

    override fun onAddFileFromLibraryClick() {
        attachmentManager?.onAddFileFromLibraryClick()
    }

    override fun onAddFileFromDeviceClick() {
        attachmentManager?.onAddFileFromDeviceClick()
    }

    override fun onAddLinkClick() {
        attachmentManager?.onAddLinkClick()
    }

    override fun onDrawSketchClick() {
        attachmentManager?.onDrawSketchClick()
    }

    /**
     * GIF attachments are not supported here.
     */
    override fun onAttachmentGifButtonClick() {}

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        composeResponseView?.onAttachmentUploadPercentageChanged(localFile)
    }

    override fun onS3UploadSuccess(localFile: LocalFile) {
        // Marking the file as uploaded makes isMediaItemUploading return false for it from now on.
        localFile.isUploaded = true
        composeResponseView.onAttachmentChanged(localFile)

        activity?.invalidateOptionsMenu()
    }

    override fun onS3UploadFailure(localFile: LocalFile) {
        activity?.invalidateOptionsMenu()
        composeResponseView?.removeAttachment(localFile)

        // Removes the file by id from the media list; the elvis branch searches the non-media list
        // only when the media list has no match.
        mediaAttachments.firstOrNull { it is LocalFile && it.id == localFile.id }?.also {
            mediaAttachments.remove(it)
        } ?: nonMediaAttachments.firstOrNull { it is LocalFile && it.id == localFile.id }?.also {
            nonMediaAttachments.remove(it)
        }
    }

    override fun onLocalFileCreated(localFile: LocalFile) {
        // The upload starts before the file is sorted into a list and shown in the composer.
        attachmentManager?.uploadLocalFile(localFile)
        activity?.invalidateOptionsMenu()

        // The file extension decides which list receives the file; images and videos go to the media
        // list and all others to the non-media list.
        when (FileUtil.getMediaTypeFromFileExtension(localFile.uri?.path)) {
            MediaType.IMAGE, MediaType.VIDEO -> {
                mediaAttachments.add(localFile)
            }
            else -> {
                nonMediaAttachments.add(localFile)
            }
        }
        composeResponseView?.addAttachment(localFile)
    }

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {
        addNonMediaAttachment(attachable)
        composeResponseView?.addAttachment(attachable)
    }

    private fun addNonMediaAttachment(attachable: Attachable) {
        // At most one MultiMedia is kept, always at the front. Example: [a, m1] plus m2 gives [m2,
        // a].
        if (attachable is MultiMedia) {
            nonMediaAttachments.removeAll { it is MultiMedia }
            nonMediaAttachments.add(0, attachable)
        } else {
            nonMediaAttachments.add(attachable)
        }
    }

    override fun onTakePhotoButtonClick() {
        MediaSelectionBottomSheetFragment.newInstance(context, MediaSelectionBottomSheetFragment.Type.TAKE_NEW)
            .setAttachOperationCallback(this)
            .showOnResume(this)
    }

    override fun onOpenGalleryButtonClick() {
        MediaSelectionBottomSheetFragment.newInstance(context, MediaSelectionBottomSheetFragment.Type.SELECT_FROM_GALLERY)
            .setAttachOperationCallback(this)
            .showOnResume(this)
    }

    override fun onMediaGalleryClosed(galleryAttachmentUris: List<Uri?>) {
        // URIs of local media already attached; gallery URIs found in this set are skipped, so
        // reopening the gallery does not add the same file twice.
        val localMediaUris = HashSet<Uri>(mediaAttachments.filterIsInstance<LocalFile>().mapNotNull { it.uri })

        galleryAttachmentUris?.filterNot {
            localMediaUris.contains(it)
        }?.forEach {
            onLocalFileCreated(AttachmentsUtil.createLocalFile(context, it, true))
        }
    }

    override fun doOnTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        comment = text
    }

    override fun onPostInputButtonClick(input: String?) {
        val comment = input ?: ""
        // An active upload blocks posting. After that, blank text is accepted when there is at
        // least one attachment. Example: "   " with one attachment is sent, while "   " with none
        // shows the empty-message toast.
        if (attachmentManager?.isUploading == true) {
            ToastUtil.showShort(R.string.still_attaching_file)
            return
        }
        if (comment.isBlank() && attachments.isEmpty()) {
            ToastUtil.showShort(R.string.reply_message_empty)
            return
        }

        sendReply(comment)
    }

    override fun onAttachmentButtonClick() {
        AddAttachmentBottomSheetFragment.newInstance(context, 28)
            .setAttachOperationCallback(this)
            .showOnResume(this)
        DeviceUtil.hideVirtualKeyboard(activity)
    }

    override fun onPictureButtonClick() {
        // The gallery sheet opens only inside the permission callback.
        attachmentManager?.requestReadExternalStoragePermission {
            MediaGalleryBottomSheetFragment.newInstance(ArrayList(), 3, ATTACHMENT_LIMITATION)
                .setMediaGalleryBottomSheetFragmentListener(this)
                .showOnResume(this)
            DeviceUtil.hideVirtualKeyboard(activity)
        }
    }

    override fun onSketchPadButtonClick() {
        onDrawSketchClick()
    }

    override fun onAttachmentRemoved(attachment: Attachable?) {
        // Removes the item from both lists because the caller does not say which list holds it.
        mediaAttachments.remove(attachment)
        nonMediaAttachments.remove(attachment)
    }

    override fun isMediaItemUploading(localFile: LocalFile?): Boolean {
        // True only when the manager reports this id as uploading and the upload-success handler
        // has not yet flagged it as uploaded.
        return localFile != null &&
            attachmentManager?.isAttachmentUploading(localFile.id) == true &&
            !localFile.isUploaded
    }

    override fun showErrorView(exception: NetworkError?) {
        super.showErrorView(exception)
        // The composer is hidden on error; showNormalView and showNoDataView show it again for
        // users who are not parents.
        composeResponseView.visibility = View.GONE
    }

    override fun showNormalView() {
        super.showNormalView()
        composeResponseView.visibility = if (userType != User.TYPE_PARENT) View.VISIBLE else View.GONE
    }

    override fun showNoDataView() {
        super.showNoDataView()
        composeResponseView.visibility = if (userType != User.TYPE_PARENT) View.VISIBLE else View.GONE
    }

    override fun getNormalViewSwipeLayoutId(): Int {
        return R.id.normalView
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAppBarOffsetChanged(event: SubscribeEvent.AppBarOffsetChanged) {
        // Shift the compose view by the app bar offset through its bottom margin
        composeResponseViewBottomMargin = abs(event.offset)
        // The margin is the absolute offset; for example, an offset of -120 gives a bottom margin
        // of 120.
        val layoutParams = (composeResponseView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = composeResponseViewBottomMargin
        }
        composeResponseView?.layoutParams = layoutParams
        // Removing the sticky event stops the same offset from being delivered again on a later
        // registration.
        EventBusUtil.removeSticky(SubscribeEvent.AppBarOffsetChanged::class.java)
    }

    override fun onAvatarClick(user: User?) {
        // No op
    }

    fun hasDraft(): Boolean {
        // A draft exists when there is non-blank text or any attachment in either list.
        return !comment.isNullOrBlank() || attachments.isNotEmpty()
    }

    /**
     * Clear cached comment and attachment data
     */
    fun clearCommentData() {
        comment = null
        mediaAttachments.clear()
        nonMediaAttachments.clear()
        composeResponseView.reset()
    }

    /**
     * Sets the composer to loading; only the NetworkError branch here turns loading off.
     */
    private fun sendReply(reply: String) {
        composeResponseView.setLoading(true)

        DeviceUtil.hideVirtualKeyboard(activity)

        launchUI {
            try {
                val createdReply: Reply? = withIO {
                    // The attachment params are built from both lists as they are at the moment of
                    // sending.
                    OneAPI.service.createSubmissionReply(submitterId, assignmentId, reply, AttachmentParams.create(attachments))
                }
                // A null result leads to no further change in this method.
                createdReply?.also {
                    // The draft is cleared before the reply is added, so the composer is empty
                    // once the new comment appears.
                    onCreateReplySuccess(it)
                    addReply(it)
                    showNormalView()
                }
            } catch (e: NetworkError) {
                composeResponseView.setLoading(false)
                ToastUtil.showShort(R.string.error_comment_assignment)
            }
        }
    }

    /**
     * Track posted sketches, reload comment count and clear the composer
     */
    private fun onCreateReplySuccess(createdReply: Reply) {
        // Sends one tracking event per attachment of the created reply, tagged with the reply id.
        createdReply.attachments?.allAttachments.orEmpty().forEach {
            TrackSketch.SketchOnItemPosted().send("comment", createdReply.id, it)
        }

        callback?.reloadTabCommentCount(true)
        clearCommentData()
    }

    private fun addReply(reply: Reply) {
        // Adds the reply locally only when every page is loaded or the list is empty; otherwise
        // the list is left as it is.
        if (isAllDataLoaded || totalCount == 0) {
            adapter.add(reply)
            // max guards the index; with listSize 1 the refreshed body position is for index 0.
            adapter.notifyItemChanged(adapter.getBodyPosition(Math.max(0, adapter.listSize - 1)))
        }
    }

    /**
     * Implemented by the host activity or parent fragment, as resolved in onAttach.
     */
    interface Callback {
        fun reloadTabCommentCount(forceRequest: Boolean)
        fun syncUnreadCommentStatus()
    }
}
