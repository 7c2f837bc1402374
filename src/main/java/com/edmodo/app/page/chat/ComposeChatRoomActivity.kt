/*
 * Hosts ComposeChatRoomFragment so a new chat room can be composed from a preset list of
 * recipients. createIntent packs the recipients under the "recipients" key, and
 * createMainContentFragment reads that same key back and hands the list to the fragment. Recipient
 * ids and bottom sheet choices are delegated to that fragment while it is the main content.
 */
package com.edmodo.app.page.chat

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.page.chat.fragment.ChatPreviewFragment
import com.edmodo.app.page.stream.recipients.interfaces.SelectRecipientsListener
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment

class ComposeChatRoomActivity :
    BaseSingleFragmentActivity(),
    SelectRecipientsListener,
    ChatPreviewFragment.ChatPreviewFragmentListener,
    ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {

    private var mRecipients: ArrayList<BaseRecipient>? = null

    companion object {
        @JvmStatic
        fun createIntent(recipients: List<BaseRecipient>?): Intent {
            return Intent(Edmodo.instance, ComposeChatRoomActivity::class.java).apply {
                // Null entries are dropped; a null list stays null, so the extra is then written
                // as null.
                val justRecipients = recipients?.filterNotNullTo(ArrayList())

                putParcelableArrayListExtra("recipients", justRecipients)
            }
        }
    }

    override val recipientIds: List<Long>
        get() {
            // Empty when the main content is missing or is not a ComposeChatRoomFragment.
            return (mainContentFragment as? ComposeChatRoomFragment)?.recipientIds ?: emptyList()
        }

    // Routes the selected bottom sheet option down to ComposeChatRoomFragment.
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        (mainContentFragment as? ComposeChatRoomFragment)?.onAddItemClick(option)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        // Also kept in the field; null when the extra was not set.
        mRecipients = intent.getParcelableArrayListExtra("recipients")

        return ComposeChatRoomFragment.newInstance(mRecipients)
    }

    override fun onRecipientsChanged(recipients: List<BaseRecipient>?) {
        // Do nothing
    }
}
