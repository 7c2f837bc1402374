/*
 * Builds the fragment for a single-message detail screen from whichever launch form the intent
 * carries: a full parcelled message, a bare message id, or a link in the intent data. The
 * companion's createIntent overloads write the extras that createMainContentFragment reads back,
 * so the extra keys must stay identical on both sides. Bottom-sheet selections received by the
 * activity are handed on to a delegate looked up through DelegateHandler.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.util.Util
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener
import com.edmodo.library.core.kotlin.DelegateHandler

class MessageDetailActivity : BaseSingleFragmentActivity(), ListSelectionBottomSheetFragmentListener {
    /**
     * Looked up for the listener interface under the name "MainFragment";
     * onBottomSheetOptionSelected only forwards to it.
     */
    private val mDelegate: ListSelectionBottomSheetFragmentListener = DelegateHandler.delegate<ListSelectionBottomSheetFragmentListener>(ListSelectionBottomSheetFragmentListener::class.java, "MainFragment")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityExtension.showBackButton(this)
    }

    /**
     * Checks the "message" extra first, then "id", then the intent data, and never falls through.
     * A "message" key holding null returns null even when an "id" is also present.
     */
    override fun createMainContentFragment(): Fragment? {
        var message: Message? = null
        if (getIntent().hasExtra("message")) {
            message = getIntent().getParcelableExtra("message")
            if (message != null) {
                val from = getIntent().getStringExtra("gif_from_page")
                val clickMessageReply: Boolean = getIntent().getBooleanExtra("reply_button_clicked", false)
                val recipientsFromIntent: LongArray? = getIntent().getLongArrayExtra("compact_recipients")
                return MessageDetailFragment.newInstance(message, clickMessageReply, from, recipientsFromIntent)
            }
        } else if (getIntent().hasExtra("id")) {
            // The -1 default and the positive check below mean a missing, zero or negative id
            // yields no fragment.
            val messageId: Long = getIntent().getLongExtra("id", -1)
            val from = getIntent().getStringExtra("gif_from_page")
            if (messageId > 0) {
                return MessageDetailFragment.newInstance(messageId, from)
            }
        } else {
            // Message opened from a post link in the intent data
            if (getIntent().getData() != null) {
                // Only a positive parsed id is used, and this path passes no source page to the
                // fragment.
                val messageId: Long = Util.getEdmodoPostIdFromLink(getIntent().getData().toString())
                if (messageId > 0) {
                    return MessageDetailFragment.newInstance(messageId)
                }
            }
        }
        return null
    }

    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        mDelegate.onBottomSheetOptionSelected(option)
    }

    companion object {
        @JvmStatic
        fun createIntent(message: Message?): Intent {
            return createIntent(message, false)
        }

        @JvmStatic
        fun createIntent(message: Message?, replyButtonClicked: Boolean): Intent {
            // Callers that give no source page get an empty string rather than null.
            return createIntent(message, replyButtonClicked, "")
        }

        @JvmStatic
        fun createIntent(message: Message?, replyButtonClicked: Boolean, fromPage: String?): Intent {
            return createIntent(message, replyButtonClicked, fromPage, null)
        }

        @JvmStatic
        fun createIntent(message: Message?, replyButtonClicked: Boolean, fromPage: String?,
                         compactRecipients: List<Long>?): Intent {
            // Every extra is written even when its value is null, so the "message" key is always
            // present. Intents from this overload therefore always take the first branch of
            // createMainContentFragment.
            val intent: Intent = Intent(Edmodo.instance, MessageDetailActivity::class.java)
            intent.putExtra("message", message)
            intent.putExtra("reply_button_clicked", replyButtonClicked)
            intent.putExtra("gif_from_page", fromPage)
            // The list becomes a LongArray to match getLongArrayExtra; a null list stores a null
            // extra.
            intent.putExtra("compact_recipients", compactRecipients?.toLongArray())
            return intent
        }

        @JvmStatic
        fun createIntent(messageId: Long, fromPage: String? = ""): Intent {
            val intent: Intent = Intent(Edmodo.instance, MessageDetailActivity::class.java)
            intent.putExtra("id", messageId)
            intent.putExtra("gif_from_page", fromPage)
            return intent
        }
    }
}
