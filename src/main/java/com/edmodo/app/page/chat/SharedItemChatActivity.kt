/*
 * Hosts a SharedItemChatFragment for one attachment: createIntent puts the attachment in the
 * intent extras and createMainContentFragment reads it back under the same key. Recipient
 * selection callbacks are accepted but ignored.
 */
package com.edmodo.app.page.chat

import android.content.Intent
import android.os.Bundle

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.page.chat.fragment.ChatPreviewFragment
import com.edmodo.app.page.stream.recipients.interfaces.SelectRecipientsListener

class SharedItemChatActivity : BaseSingleFragmentActivity(),
    SelectRecipientsListener,
    ChatPreviewFragment.ChatPreviewFragmentListener {

    companion object {
        @JvmStatic
        fun createIntent(attachment: Attachable) =
            Intent(Edmodo.instance, SharedItemChatActivity::class.java)
                .also { it.putExtra("attachment", attachment) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton()
        setClearHomeAsUpIndicator()
    }

    override fun createMainContentFragment() =
        SharedItemChatFragment.newInstance(intent.getParcelableExtra<Attachable>("attachment"))

    override fun onRecipientsChanged(recipients: List<BaseRecipient>?) {
        // Do nothing
    }

    /**
     * No recipients are preselected; this listener property is fixed to null.
     */
    override val recipientIds: List<Long>? = null
}
