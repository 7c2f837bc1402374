/*
 * Shows an info panel for one chat room passed in the launching intent: a header with stacked
 * member avatars and the title, plus members and resources sections hosted as fragments. The
 * settings icon opens a bottom sheet, and each choice comes back through
 * onBottomSheetOptionSelected to a hide/unhide, archive/unarchive or delete request on OneAPI, run
 * with withIO inside launchUI. mChatRoom is the shared state: it is read from the intent in
 * onCreate, replaced by the server's copy after each successful update, and handed back to the
 * caller through setResult. Deletion instead sets a deleted result and finishes.
 */
package com.edmodo.app.page.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityChatInfoBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.chat.ChatRoom
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.chat.fragment.ChatMembersFragment
import com.edmodo.app.page.chat.fragment.ChatResourcesFragment
import com.edmodo.app.page.common.BaseAlertDialogFactory
import com.edmodo.app.page.profile.helper.StackedAvatarsLayoutManager
import com.edmodo.app.util.ExceptionLogUtil
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

class ChatInfoPanelActivity : BaseActivity<ActivityChatInfoBinding>(),
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    private var mChatRoom: ChatRoom? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The room is read before super.onCreate, so it is set before the init calls below run. If
        // the extra is absent, it stays null and the header has no title and no avatars.
        mChatRoom = intent?.getParcelableExtra("chat_room")
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
        setTitle(R.string.title_conversation_info)

        initHeaderView()
        initMembersFragment()
        initResourcesFragment()
    }

    override fun createBinding() = ActivityChatInfoBinding.inflate(layoutInflater)

    private fun initHeaderView() {
        val container = findViewById<View>(StackedAvatarsLayoutManager.CONTAINER_VIEW_ID)
        val layoutManager = StackedAvatarsLayoutManager(container)
        // mapNotNull drops null members and members without a user, and a null room gives an empty
        // list. The current user id goes along with the avatars.
        layoutManager.setAvatars(mChatRoom?.members?.mapNotNull { it?.user } ?: emptyList(), Session.getCurrentUserId())
        binding.chatInfoPanelHeader.texviewConversationTitle.text = mChatRoom?.title
        binding.chatInfoPanelHeader.imageviewSettings.setOnClickListener { showOptionsBottomSheet() }
    }

    private fun initMembersFragment() {
        // If the fragment manager has already restored this section, for example after a
        // configuration change, it is not added a second time.
        if (ActivityExtension.findFragmentById(this, FRAGMENT_ID_MEMBERS_SECTION) != null) return
        ActivityExtension.addFragment(this, FRAGMENT_ID_MEMBERS_SECTION, ChatMembersFragment.createInstance(mChatRoom))
    }

    private fun initResourcesFragment() {
        if (ActivityExtension.findFragmentById(this, FRAGMENT_ID_RESOURCES_SECTION) != null) return
        // The resources section is created only when the room has a non-null id; otherwise it is
        // left out.
        mChatRoom?.id?.let { ActivityExtension.addFragment(this, FRAGMENT_ID_RESOURCES_SECTION, ChatResourcesFragment.newInstance(it)) }
    }

    private fun showOptionsBottomSheet() {
        mChatRoom?.let {
            val options = mutableListOf<BottomSheetOption>()
            // The hide/unhide option is always offered, with its label picked from the current
            // flag.
            options.add(BottomSheetOption(OPTION_ID_TOGGLE_VISIBILITY, getString(if (it.isVisible) R.string.hide else R.string.unhide)))
            // Archiving and deleting are offered only for a group room whose creator is the
            // current user.
            if (!it.isDirectMessage && it.creatorId == Session.getCurrentUserId()) {
                options.add(BottomSheetOption(OPTION_ID_TOGGLE_ARCHIVED, getString(if (it.isArchived) R.string.action_unarchive else R.string.action_archive)))
                options.add(BottomSheetOption(OPTION_ID_DELETE, getString(R.string.delete)))
            }
            ListSelectionBottomSheetFragment.newInstance(getString(R.string.title_conversation_options), options).showOnResume(this)
        }
    }

    /**
     * Ids are matched against the companion constants; an unknown id is logged rather than thrown,
     * and nothing else happens.
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        when (option.id) {
            OPTION_ID_TOGGLE_VISIBILITY -> updateHiddenStatus()
            OPTION_ID_TOGGLE_ARCHIVED -> updateArchivedStatus()
            OPTION_ID_DELETE -> showDeleteChatRoomDialog()
            else -> ExceptionLogUtil.log(IllegalArgumentException("Unexpected option id: " + option.id))
        }
    }

    private fun updateHiddenStatus() {
        mChatRoom?.let { chatRoom ->
            launchUI {
                try {
                    // The finally block hides the spinner even when the request throws; a network
                    // error is shown as a toast.
                    binding.progressBar.visibility = View.VISIBLE
                    val updatedRoom = withIO {
                        // A visible room is sent "hidden" and any other room "visible"; null is
                        // passed for the archived argument.
                        OneAPI.service.updateChatRoom(chatRoom.id, null, if (chatRoom.isVisible) "hidden" else "visible")
                    }
                    handleConversationUpdated(updatedRoom, visibilityUpdated = true, archivedUpdated = false)
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                } finally {
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun updateArchivedStatus() {
        mChatRoom?.let {
            // The opposite of the local flag is sent as the new archived state; the local room is
            // replaced only by the server's copy.
            launchUI {
                try {
                    binding.progressBar.visibility = View.VISIBLE
                    val updatedRoom = withIO {
                        OneAPI.service.updateChatRoom(it.id, !it.isArchived)
                    }
                    handleConversationUpdated(updatedRoom, visibilityUpdated = false, archivedUpdated = true)
                } catch (e: NetworkError) {
                    NetworkErrorHandler.showToast(e)
                } finally {
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun showDeleteChatRoomDialog() {
        BaseAlertDialogFactory.showDeleteChatroomDialog(this) { _, _ -> deleteChatRoom() }
    }

    private fun deleteChatRoom() {
        mChatRoom?.let { chatRoom ->
            binding.progressBar.visibility = View.VISIBLE
            launchUI {
                try {
                    withIO { OneAPI.service.deleteChatRoomById(chatRoom.id) }
                    binding.progressBar.visibility = View.GONE
                    // The deleted result carries no data intent, and finish closes the panel right
                    // after the toast.
                    setResult(Code.ITEM_DELETED)
                    ToastUtil.showShort(R.string.message_conversation_deleted)
                    finish()
                } catch (e: NetworkError) {
                    binding.progressBar.visibility = View.GONE
                    NetworkErrorHandler.showToast(e)
                }
            }
        }
    }

    /**
     * A null room from the server does nothing: mChatRoom, the toast and the result all stay
     * unchanged.
     */
    private fun handleConversationUpdated(updatedChatRoom: ChatRoom?, visibilityUpdated: Boolean, archivedUpdated: Boolean) {
        updatedChatRoom?.let {
            mChatRoom = updatedChatRoom
            var messageResId = 0
            if (visibilityUpdated) {
                // The message follows the server's flag, not the request. For example, hiding a
                // visible room returns isVisible false, so the toast reads as hidden.
                messageResId = if (updatedChatRoom.isVisible) {
                    R.string.message_conversation_unhidden
                } else {
                    R.string.message_conversation_hidden
                }
            } else if (archivedUpdated) {
                messageResId = if (updatedChatRoom.isArchived) {
                    R.string.message_conversation_archived
                } else {
                    R.string.message_conversation_unarchived
                }
            } else {
                ExceptionLogUtil.log(IllegalStateException("handleConversationUpdated() called when neither the" +
                        "visibility nor archived status was updated!"))
            }

            ToastUtil.showShort(messageResId)

            // The updated room goes back under the same "chat_room" key that createIntent uses.
            // Each later update overwrites this result, so the caller receives the last one.
            val data = Intent().putExtra("chat_room", mChatRoom)
            setResult(Code.ITEM_UPDATED, data)
        }
    }

    companion object {
        /**
         * The intent is built on the application instance, not an activity, and a null room is
         * allowed.
         */
        fun createIntent(chatRoom: ChatRoom?): Intent {
            return Intent(Edmodo.getInstance(), ChatInfoPanelActivity::class.java).putExtra("chat_room", chatRoom)
        }

        /**
         * The container view ids also serve as the ids used to find and add each section's
         * fragment.
         */
        private val FRAGMENT_ID_MEMBERS_SECTION = R.id.fragmentContainerMembersSection
        private val FRAGMENT_ID_RESOURCES_SECTION = R.id.fragmentContainerResourcesSection
        /**
         * These ids tie the options built in showOptionsBottomSheet to the branches in
         * onBottomSheetOptionSelected, so each must stay distinct.
         */
        private const val OPTION_ID_TOGGLE_VISIBILITY = 100
        private const val OPTION_ID_TOGGLE_ARCHIVED = 101
        private const val OPTION_ID_DELETE = 102
    }
}
