/*
 * Lets the user send one shared item as a chat message to the selected recipients, then closes.
 * The item arrives as a fragment argument, and onCreate turns it into an unsent ChatMessage or
 * restores both from saved state. Pressing post routes by message type. Files and images are
 * uploaded first through the attachment manager, and its success callback resumes the flow, while
 * posts and links go straight on. Either path reaches createRoomAndSendMessage when no room
 * exists, or sendMessage with the existing room's id, and each send attempt finishes the fragment.
 */
package com.edmodo.app.page.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.FragmentExtension
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.LocalFile
import com.edmodo.app.model.datastructure.chat.ChatMessage
import com.edmodo.app.model.datastructure.chat.ChatMessageAttachment
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.service.oneapi.createChatMessage
import com.edmodo.app.page.attachment.AttachmentManager
import com.edmodo.app.page.attachment.AttachmentManager.AttachmentManagerListener
import com.edmodo.app.page.attachment.ClassroomAttachmentManager
import com.edmodo.app.page.attachment.EdmodoAttachmentManager
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ComposeResponseView.ComposeResponseViewListener
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import kotlinx.android.synthetic.main.shared_item_chat_fragment.*
import java.util.Date

/**
 * Shared item chat room fragment
 */
class SharedItemChatFragment : ComposeChatRoomFragment(), ComposeResponseViewListener, AttachmentManagerListener,
    SketchTrackingUtil.SketchInitiator {

    companion object {

        /**
         * Creates a new fragment for chatting from a shared item.
         * @return a shared item chat room fragment instance
         */
        @JvmStatic
        fun newInstance(attachment: Attachable?): SharedItemChatFragment {
            // The "attachment" key written here is the one onCreate reads back when there is no
            // saved state.
            return SharedItemChatFragment().applyArguments {
                putParcelable("attachment", attachment)
            }
        }
    }

    /**
     * Stays null when the host activity is not a BaseActivity, and then activity results never
     * reach a manager.
     */
    private var mAttachmentManager: EdmodoAttachmentManager? = null

    private var mAttachment: Attachable? = null

    /**
     * Null when the shared item is not a ChatMessageAttachment; its chatRoomId is filled in just
     * before sending.
     */
    private var mUnsentChatMessage: ChatMessage? = null

    override fun onS3UploadPercentageUpdated(localFile: LocalFile) {
        // Explicitly picks the AttachmentManagerListener implementation of this callback.
        super<AttachmentManagerListener>.onS3UploadPercentageUpdated(localFile)
    }

    override fun getLayoutId() = R.layout.shared_item_chat_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        composeResponseView.setListener(this)
        composeResponseView.setAttachment(mAttachment)
        // Attachments are disabled, so the attachment-adding callbacks below do nothing.
        composeResponseView.setAttachmentsAllowed(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The manager gets the first chance at the result. The base class sees it only when the
        // manager reports it unhandled, or when there is no manager.
        if (mAttachmentManager?.onActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPostInputButtonClick(input: String) {
        // Nothing is sent without recipients; the typed input itself is not used.
        if (selectedRecipients.isEmpty()) {
            ToastUtil.showShort(R.string.no_recipients_message)

            return
        }

        var isInvalidMessageType = true

        // A null unsent message matches no branch, so it is logged below like an unknown type.
        when (mUnsentChatMessage?.type) {
            ChatMessage.TYPE_FILE, ChatMessage.TYPE_IMAGE -> {
                isInvalidMessageType = false

                if (mAttachment is LocalFile) {
                    // First upload the file to S3 before creating the chat message
                    FragmentExtension.showWaitIndicator(this@SharedItemChatFragment, cancelable = false)

                    // No message is sent here. onS3UploadSuccess or onS3UploadFailure continues
                    // once the upload ends, and the non-cancelable indicator stays up until then.
                    mAttachmentManager?.uploadLocalFile(mAttachment as? LocalFile)
                }
            }
            ChatMessage.TYPE_POST, ChatMessage.TYPE_LINK -> {
                isInvalidMessageType = false

                if (mExistingChatRoom == null) {
                    createRoomAndSendMessage()
                } else {
                    // Falls back to 0 when the existing room has no id.
                    mUnsentChatMessage?.chatRoomId = mExistingChatRoom?.id ?: 0L

                    sendMessage()
                }
            }
        }

        if (isInvalidMessageType) {
            val exception = IllegalAccessException("Invalid chat message type: ${mUnsentChatMessage?.type}")

            ExceptionLogUtil.log(exception)
        }
    }

    override fun onAttachmentButtonClick() {}

    override fun onAttachmentGifButtonClick() {}

    override fun onLocalFileCreated(localFile: LocalFile) {}

    override fun onNonMediaAttachmentAdded(attachable: Attachable) {}

    override fun onAttachmentRemoved(attachment: Attachable) {
        mAttachment = null
    }

    /**
     * Makes the same room choice as the post and link branch, but only once the file is on S3.
     */
    override fun onS3UploadSuccess(localFile: LocalFile) {
        if (mExistingChatRoom == null) {
            createRoomAndSendMessage()
        } else {
            mUnsentChatMessage?.chatRoomId = mExistingChatRoom?.id ?: 0L
            sendMessage()
        }
    }

    /**
     * The indicator shown before the upload is hidden, and the fragment closes without sending.
     */
    override fun onS3UploadFailure(localFile: LocalFile) {
        FragmentExtension.hideWaitIndicator(this@SharedItemChatFragment)
        ToastUtil.showShort(R.string.error_uploading_file)
        LogUtil.e { "Failed to upload the shared item file" }
        FragmentExtension.finish(this@SharedItemChatFragment)
    }

    override fun shouldShowSendMessageView() = false

    override fun getPostType() = "chat_message"

    private fun createUnsentChatMessage(): ChatMessage? {
        // Only ChatMessageAttachment items become a message. The new message starts with zero ids,
        // the current time and the session's compact user.
        if (mAttachment is ChatMessageAttachment) {
            val date = Date()
            val attachment = mAttachment as ChatMessageAttachment
            val user = Session.getCompactUser()

            return ChatMessage(0L, 0L, attachment, date, user)
        }

        val className = mAttachment?.javaClass?.simpleName ?: "Unknown"
        val exception = IllegalArgumentException("Invalid shared item type: $className")

        ExceptionLogUtil.log(exception)

        return null
    }

    private fun createRoomAndSendMessage() {
        launchUI {
            try {
                FragmentExtension.showWaitIndicator(this@SharedItemChatFragment, cancelable = false)

                val roomCreated = withIO {
                    OneAPI.getService().createChatRoom(recipientIds)
                }

                // The message takes the new room's id, so a room with id 42 gives chatRoomId 42; a
                // null response gives 0.
                mUnsentChatMessage?.chatRoomId = roomCreated?.id ?: 0L

                // Create message after creating the room
                sendMessage()
            } catch (e: NetworkError) {
                // On failure the message is dropped and the fragment closes.
                FragmentExtension.hideWaitIndicator(this@SharedItemChatFragment)
                ToastUtil.showShort(R.string.could_not_create_chat_room)
                FragmentExtension.finish(this@SharedItemChatFragment)
            }
        }
    }

    private fun sendMessage() {
        launchUI {
            try {
                // Shown here as well because sendMessage is also called directly, without a room
                // being created first.
                FragmentExtension.showWaitIndicator(this@SharedItemChatFragment, cancelable = false)

                withIO {
                    OneAPI.getService().createChatMessage(mUnsentChatMessage)
                }

                ToastUtil.showShort(R.string.message_sent)
            } catch (e: NetworkError) {
                ToastUtil.showShort(R.string.error_create_message)
            } finally {
                // The finally block closes the fragment whether or not the message went through.
                FragmentExtension.hideWaitIndicator(this@SharedItemChatFragment)
                FragmentExtension.finish(this@SharedItemChatFragment)
            }
        }
    }

    /**
     * The manager is created and restored first. The attachment and message then come from saved
     * state when present, and otherwise from the arguments.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity

        if (activity is BaseActivity<*>) {
            mAttachmentManager = ClassroomAttachmentManager(
                activity, this,
                AttachmentManager.OnActivityResultTarget.FRAGMENT, this, true, this
            )

            mAttachmentManager?.onRestoreInstanceState(savedInstanceState)
        }

        (savedInstanceState ?: arguments)?.let {
            mAttachment = it.getParcelable("attachment")
            // A saved message is reused as is. A new one is built from the attachment only on a
            // fresh start, or when the saved state held no message.
            mUnsentChatMessage = it.getParcelable("chat_message") ?: createUnsentChatMessage()
        }
    }

    /**
     * These keys match the ones onCreate reads, so a recreated fragment resumes with the same item
     * and message.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mAttachmentManager?.onSaveInstanceState(outState)
        outState.putParcelable("attachment", mAttachment)
        outState.putParcelable("chat_message", mUnsentChatMessage)

        super.onSaveInstanceState(outState)
    }
}
