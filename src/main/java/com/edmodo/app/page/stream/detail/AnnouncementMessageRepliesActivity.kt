/*
 * Hosts the replies screen for one announcement reply as a single fragment. createIntent packs the
 * reply as a parcelable along with flags for whether the reply button was pressed and whether
 * replies are allowed, plus the source page; createMainContentFragment reads the same keys back,
 * with both flags defaulting to false. Bottom-sheet selections reach the main fragment only when
 * it is a BaseRepliesFragment.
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
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener

class AnnouncementMessageRepliesActivity : BaseSingleFragmentActivity(), ListSelectionBottomSheetFragmentListener {

  override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
    // Returns early before any fragment exists; the as? cast also drops the option when the
    // fragment is of another type.
    if (mainContentFragment == null) return
    (mainContentFragment as? BaseRepliesFragment<*, *>)?.onBottomSheetOptionSelected(option)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.showBackButton()
  }

  override fun createMainContentFragment(): Fragment {
    return AnnouncementMessageRepliesFragment.Companion.newInstance(intent.getParcelableExtra<Reply>("reply"), intent.getBooleanExtra("reply_button_clicked", false), intent.getBooleanExtra("replyable", false), intent.getStringExtra("gif_from_page"))
  }

  companion object {

    fun createIntent(comment: Reply?, replyButtonClicked: Boolean, canReply: Boolean, fromPage: String?): Intent {
      val callingIntent = Intent(Edmodo.getInstance(), AnnouncementMessageRepliesActivity::class.java)
      callingIntent.putExtra("reply", comment)
      callingIntent.putExtra("reply_button_clicked", replyButtonClicked)
      callingIntent.putExtra("replyable", canReply)
      callingIntent.putExtra("gif_from_page", fromPage)
      return callingIntent
    }
  }

}
