/*
 * Hosts the announcement detail screen as a single fragment built from intent extras written by
 * one of two createIntent factories: one passes only an id, the other stores the whole
 * announcement through CacheHelper. When the fragment is built, an explicit id extra wins, then
 * the cached announcement's id, then 0. Bottom-sheet selections are forwarded to a delegate
 * obtained from DelegateHandler under the key "MainFragment".
 */
package com.edmodo.app.page.stream.detail

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseSingleFragmentActivity
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.stream.Announcement
import com.edmodo.app.widget.bottomsheet.BottomSheetOption
import com.edmodo.app.widget.bottomsheet.ListSelectionBottomSheetFragment.ListSelectionBottomSheetFragmentListener
import com.edmodo.library.core.kotlin.DelegateHandler
import com.edmodo.library.util.cache.CacheHelper

/**
 * An activity that displays a single announcement
 * messages data.
 */
class AnnouncementDetailActivity : BaseSingleFragmentActivity(), ListSelectionBottomSheetFragmentListener {

  private val delegate: ListSelectionBottomSheetFragmentListener =
    DelegateHandler.delegate(ListSelectionBottomSheetFragmentListener::class.java, "MainFragment")

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.showBackButton()
    setTitle(R.string.announcement)
  }

  override fun createMainContentFragment(): Fragment {
    val announcement = CacheHelper.getParcelCache<Announcement>(intent, "announcement")
    // Example: an intent from the Announcement factory carries no id extra, so the cached
    // announcement's id is used; if that announcement is null as well, the id becomes 0.
    val announcementId = intent.getLongExtra("announcement_id", announcement?.id ?: 0L)
    val fromPage = intent.getStringExtra("gif_from_page")
    val replyButtonClicked = intent.getBooleanExtra("reply_button_clicked", false)
    return AnnouncementDetailFragment.newInstance(announcementId, announcement, replyButtonClicked, fromPage)
  }

  override fun onBottomSheetOptionSelected(option: BottomSheetOption) {
    delegate.onBottomSheetOptionSelected(option)
  }

  companion object {
    @JvmStatic
    @JvmOverloads
    fun createIntent(announcementId: Long, replyButtonClicked: Boolean = false, fromPage: String? = ""): Intent {
      val callingIntent = Intent(Edmodo.getInstance(), AnnouncementDetailActivity::class.java)
      callingIntent.putExtra("announcement_id", announcementId)
      callingIntent.putExtra("reply_button_clicked", replyButtonClicked)
      callingIntent.putExtra("gif_from_page", fromPage)
      return callingIntent
    }

    @JvmStatic
    fun createIntent(announcement: Announcement?, replyButtonClicked: Boolean = false, fromPage: String? = ""): Intent {
      val callingIntent = Intent(Edmodo.getInstance(), AnnouncementDetailActivity::class.java)
      CacheHelper.putParcelCache(callingIntent, callingIntent, "announcement", announcement)
      callingIntent.putExtra("reply_button_clicked", replyButtonClicked)
      callingIntent.putExtra("gif_from_page", fromPage)
      return callingIntent
    }
  }
}
