/*
 * Hosts the replies screen for one comment as a single fragment, built from the intent extras that
 * createIntent writes. Callers start it with the intent from createIntent, and
 * createMainContentFragment reads the same five keys back. Bottom sheet selections are forwarded
 * to the hosted fragment when it is a BaseRepliesFragment.
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.stream.Reply
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment

class MessageRepliesActivity : BaseSingleFragmentActivity(), ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener {
    /**
     * The as? cast means a selection is dropped without error when the hosted fragment is not a
     * BaseRepliesFragment.
     */
    override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
        (mainContentFragment as? BaseRepliesFragment<*, *>)?.onBottomSheetOptionSelected(option)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBackButton()
    }

    override fun createMainContentFragment(): Fragment {
        // The extra keys here must match those written in createIntent; a missing boolean falls
        // back to false, a missing page to "".
        return MessageRepliesFragment.newInstance(
                intent.getParcelableExtra("reply"),
                intent.getBooleanExtra("reply_button_clicked", false),
                intent.getStringExtra("gif_from_page") ?: "",
                intent.getBooleanExtra("giphy_attachment", false),
                intent.getBooleanExtra("giphy_entrance", false)
        )
    }

    companion object {
        /**
         * A null comment is stored as a null extra and comes back as a null parcelable. A null
         * fromPage comes back as an empty page string.
         */
        fun createIntent(
                comment: Reply?,
                replyButtonClicked: Boolean,
                fromPage: String?,
                isEnableGiphyAttachment: Boolean,
                isEnableGiphyEntrance: Boolean
        ): Intent {
            // Edmodo.instance serves as the Context, so the intent can be built without an
            // Activity at hand.
            val intent = Intent(Edmodo.instance, MessageRepliesActivity::class.java)
            intent.putExtra("reply", comment)
            intent.putExtra("reply_button_clicked", replyButtonClicked)
            intent.putExtra("gif_from_page", fromPage)
            intent.putExtra("giphy_attachment", isEnableGiphyAttachment)
            intent.putExtra("giphy_entrance", isEnableGiphyEntrance)
            return intent
        }
    }
}
