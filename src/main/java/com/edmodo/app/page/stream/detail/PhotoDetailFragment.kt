/*
 * Shows a message's image attachments in a swipeable preview between the message header and
 * footer, and lets the user save the current image to the device or copy it into their library.
 * onCreate reads the message and starting index, onViewCreated binds them to the header, footer
 * and pager adapter, and onSaveInstanceState stores them under the same keys. While the fragment
 * is resumed, a local broadcast receiver passes finished video thumbnails to matching preview
 * pages. Menu choices come back through onMenuOptionClick, and comment or feedback taps close this
 * screen and open the message detail screen.
 */
package com.edmodo.app.page.stream.detail

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.runOnActivity
import com.edmodo.app.application.VideoThumbnailService
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.BaseFragment
import com.edmodo.app.base.PermissionCallback
import com.edmodo.app.base.finish
import com.edmodo.app.base.registerLocalReceiver
import com.edmodo.app.base.setResult
import com.edmodo.app.base.unregisterLocalReceiver
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.File
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.library.LibraryUserType
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.model.datastructure.stream.PollAnswer
import com.edmodo.app.model.datastructure.stream.TemplateMessage
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.LibraryItemsService
import com.edmodo.app.model.network.service.oneapi.cloneLibraryItem
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.app.page.common.image.ImagePreviewPagerAdapter
import com.edmodo.app.page.stream.MessageStreamCallback
import com.edmodo.app.page.stream.views.MessageFooterViewHolder
import com.edmodo.app.page.stream.views.MessageHeaderViewHolder
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.MessageUtil
import com.edmodo.app.util.PermissionsUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.preview.image.EdmImagePreviewView

/**
 * Only some MessageStreamCallback events matter here; the empty overrides deliberately ignore the
 * rest.
 */
class PhotoDetailFragment : BaseFragment(), MessageStreamCallback {

    /**
     * Stays null when neither arguments nor saved state supply a message; every use below
     * tolerates that.
     */
    private var mMessage : Message? = null
    /**
     * Index of the image to show first; it is read once in onCreate and not updated afterwards.
     */
    private var mImagePosition = 0
    private var mAdapter: ImagePreviewPagerAdapter? = null
    private var mMessageFooterViewHolder: MessageFooterViewHolder? = null

    override fun getLayoutId(): Int = R.layout.photo_detail_fragment

    override fun getTitle(): CharSequence? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over arguments, so after recreation the stored values are used; both
        // bundles use the "message" and "position" keys written by newInstance and
        // onSaveInstanceState.
        val savedValueBundle = savedInstanceState ?: arguments

        if (savedValueBundle != null) {
            mMessage = savedValueBundle.getParcelable("message")
            mImagePosition = savedValueBundle.getInt("position")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageHeaderViewHolder = MessageHeaderViewHolder(view, true, this)
        messageHeaderViewHolder.setMessage(mMessage, true)

        mMessageFooterViewHolder = MessageFooterViewHolder(view, 2, this, true, true, true)
        mMessageFooterViewHolder!!.setFooter(mMessage)

        mAdapter = ImagePreviewPagerAdapter(childFragmentManager)
        // The adapter is attached while still empty; the images are added next and the view is
        // notified afterwards.
        requireView().findViewById<EdmImagePreviewView>(R.id.viewImagePreview)?.setPreviewAdapter(mAdapter!!)

        if (mMessage?.attachments?.imageAttachments != null) {
            mAdapter!!.addAll(mMessage?.attachments?.imageAttachments ?: emptyList())
        }

        // The data must be in place before the position is set, so that index mImagePosition
        // exists in the pager.
        requireView().findViewById<EdmImagePreviewView>(R.id.viewImagePreview)?.notifyPreviewDataSetChanged()
        requireView().findViewById<EdmImagePreviewView>(R.id.viewImagePreview)?.setCurrentPreviewPosition(mImagePosition)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("message", mMessage)
        outState.putInt("position", mImagePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so thumbnails are only delivered while the
        // fragment is in the foreground.
        registerLocalReceiver(mVideoThumbnailReceiver, VideoThumbnailService.intentFilter)
    }

    override fun onPause() {
        unregisterLocalReceiver(mVideoThumbnailReceiver)
        super.onPause()
    }

    /**
     * Any id other than save-to-library, including a null option, falls through to saving on the
     * device.
     */
    fun onMenuOptionClick(option: BottomSheetOption?) {
            when(option?.id) {
                SHEET_ID_SAVE_TO_LIBRARY -> cloneResourceToLibrary()
                else -> saveToDevice()
            }
    }

    override fun onQuizActionButtonClick(message: Message?) {}

    override fun onMessageTeacherClick(message: Message?) {}

    override fun onTemplateMessageActionButtonClick(templateMessage: TemplateMessage?) {}

    override fun onAvatarClick(user: User?) {
        runOnActivity { MessageUtil.onAvatarClick(it, user) }
    }

    override fun onMenuClick(message: Message?) {
        // The label resource is resolved through LibraryUserType instead of always using
        // save_to_your_library.
        var saveToLibraryResId = LibraryUserType.libraryOrBackpackRes(R.string.save_to_your_library)
        val saveToYourLibraryOption = resources.getString(saveToLibraryResId)
        val saveToDeviceOption = resources.getString(R.string.save_to_device)

        val bottomSheetOptions = arrayListOf(
            BottomSheetOption(SHEET_ID_SAVE_TO_LIBRARY, saveToYourLibraryOption),
            BottomSheetOption(SHEET_ID_SAVE_TO_DEVICE, saveToDeviceOption)
        )
        // The selected option is expected to reach onMenuOptionClick, which maps the two ids
        // declared in the companion.
        ListSelectionBottomSheetFragment.newInstance(getString(R.string.options), bottomSheetOptions)
            .showOnResume(activity)
    }

    override fun onEventActionButtonClick(message: Message?) {}

    override fun onAssignmentActionButtonClick(message: Message?) {}

    override fun onPollActionButtonClick(message: Message?) {}

    override fun onPollVoteButtonClick(message: Message?, pollAnswer: PollAnswer) {}

    override fun onMessageClick(message: Message?) {}

    override fun onFeedbackContainerClick(message: Message?) {
            launchMessageDetailActivity()
    }

    override fun onLikeCountTextClick(message: Message?) {
        // Taps without a message are ignored.
        message ?: return
        runOnActivity { MessageUtil.onLikeCountTextClick(it, message) }
    }

    override fun onCommentButtonClick(message: Message?) {
        launchMessageDetailActivity()
    }

    override fun onShareButtonClick(message: Message?) {
        MessageUtil.onShareButtonClick(this, message)
    }

    override fun onLinkContentClick(link: Link?) {}

    override fun onLinkBrandClick(link: Link?) {}

    override fun onMoreAttachmentsClick(message: Message?) {}

    override fun onMediaPreviewItemClick(message: Message?, position: Int) {
    }

    override fun onNewMessageHeaderClick() {}

    override fun onNewMessageHeaderTakePhotoClick() {}

    /**
     * Saves the image currently on screen, not the one at mImagePosition, because the user may
     * have swiped since opening.
     */
    private fun saveToDevice() {
        val activity = this.activity
        val attachments = mMessage?.attachmentsForImagePreviewNotNull ?: return
        if (attachments.isEmpty()) return
        // If the preview view can't be found, index 0 is used; getOrNull then gives null for an
        // index past the end, and that null is passed on to downloadFile.
        val previewPosition = requireView().findViewById<EdmImagePreviewView>(R.id.viewImagePreview)?.getCurrentPreviewPosition() ?: 0
        val attachment = attachments.getOrNull(previewPosition)

        if (PermissionsUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AttachmentsUtil.downloadFile(activity, attachment, null)
        } else {
            (activity as? BaseActivity<*>)?.permissionCallback = object : PermissionCallback {
                override fun onPermissionGranted() {
                    AttachmentsUtil.downloadFile(activity, attachment, null)
                }
            }
            PermissionsUtil.checkAndRequestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * The detail activity is started from the host activity reference captured before finish()
     * takes effect, and it is requested with Code.MESSAGE_VIEW.
     */
    private fun launchMessageDetailActivity() {
        finish()
        ActivityUtil.startActivityForResult(activity, MessageDetailActivity.createIntent(mMessage, false),
            Code.MESSAGE_VIEW)
    }

    /**
     * The result carries this fragment's mMessage rather than the message argument, under the same
     * "message" key that newInstance uses.
     */
    override fun onLikeUpdated(message: Message?) {
        val intent = Intent()
        intent.putExtra("message", mMessage)
        setResult(Code.MESSAGE_UPDATED, intent)
    }

    /**
     * Uses the same current-page selection as saveToDevice, then sends the attachment to the
     * library clone service.
     */
    private fun cloneResourceToLibrary() {
        val attachments = mMessage?.attachmentsForImagePreviewNotNull ?: return
        if (attachments.isEmpty()) return
        val previewPosition = requireView().findViewById<EdmImagePreviewView>(R.id.viewImagePreview)?.getCurrentPreviewPosition() ?: 0
        val attachment = attachments.getOrNull(previewPosition)
        // The network call runs on the IO dispatcher, and the toast is only shown after withIO
        // returns, so a failed clone never reports success.
        launchUI {
            withIO { OneAPI.getService<LibraryItemsService>().cloneLibraryItem(attachment) }
            ToastUtil.showShort(LibraryUserType.libraryOrBackpackRes(R.string.x_downloaded_to_library), attachment?.title)
        }
    }

    /**
     * Reads the video URI from each thumbnail broadcast and hands it to onVideoThumbnailCreated.
     */
    private val mVideoThumbnailReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val uri = VideoThumbnailService.getVideoUri(intent)
            onVideoThumbnailCreated(uri)
        }
    }

    /**
     * Scans every adapter page and compares each File's downloadUrl with the broadcast URI. For
     * example, if page 2 holds a File whose downloadUrl equals videoUri and its registered
     * fragment is an ImagePreviewFragment, only that page receives the thumbnail; pages of other
     * types are skipped.
     */
    private fun onVideoThumbnailCreated(videoUri: String?) {
        // The receiver can fire before onViewCreated has created the adapter.
        if (mAdapter == null) {
            return
        }

        val count = mAdapter!!.count

        for (i in 0 until count) {
            val data = mAdapter!!.get(i)
            val fragment = mAdapter!!.getRegisteredItem(i)

            if (fragment is ImagePreviewFragment) {
                if (data is File && data.downloadUrl == videoUri) {
                    fragment.setVideoThumbnail(videoUri)
                }
            }
        }
    }

    /**
     * Taps without a community are ignored; the overload below handles taps that come with a
     * publisher user instead.
     */
    override fun onCommunityClick(community: Community?) {
        community ?: return
        runOnActivity { MessageUtil.showCommunityDetail(it, community) }
    }

    override fun onCommunityClick(user: User?) {
        runOnActivity { MessageUtil.showPublisherCommunityDetail(it, user) }
    }

    companion object {
        @JvmStatic
        fun newInstance(message: Message?, imagePosition: Int): PhotoDetailFragment {
            // Keys must match the ones onCreate reads back.
            return PhotoDetailFragment().applyArguments {
                putParcelable("message", message)
                putInt("position", imagePosition)
            }
        }

        /**
         * Ids for the two bottom-sheet rows built in onMenuClick.
         */
        private const val SHEET_ID_SAVE_TO_LIBRARY = 0
        private const val SHEET_ID_SAVE_TO_DEVICE = 1
    }
}
