/*
 * Hosts two pager tabs of hashtag lists, following and discover, and the intent extra chooses the
 * starting tab. It also acts as a HashtagListItemListener: a hashtag click opens that hashtag's
 * stream screen, and a discover click switches the pager to the discover tab.
 */
package com.edmodo.app.page.stream.hashtag

import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityHashtagTabBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.widget.adapter.RegisteredFragmentPagerAdapter
import com.edmodo.library.ui.util.UiUtil
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class HashtagTabActivity : BaseActivity<ActivityHashtagTabBinding>(), HashtagListFragment.HashtagListItemListener {

    private var mAdapter: HashtagTabAdapter? = null

    override fun createBinding() = ActivityHashtagTabBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {

        // Defaults to the following tab when the extra is absent. The value is a page index, 0 or
        // 1.
        val subFragmentId = intent.getIntExtra("sub_tab_id", PAGE_FOLLOWING)

        super.onCreate(savedInstanceState)

        setTitle(getString(R.string.hashtags))
        ActivityExtension.showBackButton(this)

        mAdapter = HashtagTabAdapter(supportFragmentManager)

        binding.pager.adapter = mAdapter
        binding.tabLayout.setupWithViewPager(binding.pager, true)

        // Set after the adapter is attached, so the pager has pages to select.
        binding.pager.currentItem = subFragmentId

        // Sets elevation of appbar
        ViewCompat.setElevation(binding.appBarLayout, UiUtil.convertDpToPx(this, APP_BAR_ELEVATION).toFloat())
    }

    override fun onHashtagItemClick(topic: Topic?) {
        ActivityUtil.startActivity(this, HashtagStreamActivity.createIntent(topic?.hashtagName))
    }

    override fun onDiscoverHashtagsClick() {
        binding.pager.currentItem = PAGE_DISCOVER
    }

    /**
     * Left empty because row holders report follow toggles to HashtagListItemAdapter, which makes
     * the request itself.
     */
    override fun onFollowingTopicChange(
        holder: WeakReference<HashtagListItemViewHolder>?,
        topic: Topic?,
        isFollowing: Boolean
    ) {
        // not handled here
    }

    /**
     * Hashtag Tab  Adapter class
     * @param fm is passed to be used to update fragments as needed.
     */
    class HashtagTabAdapter(fm: FragmentManager) : RegisteredFragmentPagerAdapter(fm) {

        // Returns total number of tab pages
        override fun getCount(): Int = 2

        // Returns the title to be displayed in the tab
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                // Only position 0 gets the following title. Every other position, including
                // out-of-range ones, gets the discover title.
                PAGE_FOLLOWING -> Edmodo.getStringById(R.string.following)
                else -> Edmodo.getStringById(R.string.discover)
            }
        }

        // Returns the fragment to be displayed
        override fun getItem(position: Int): Fragment {
            // The page index is passed straight through, so each page's fragment is built from its
            // own tab index: 0 for following and 1 for discover.
            return HashtagListFragment.newInstance(position)
        }

    }

    companion object {
        const val PAGE_FOLLOWING = 0
        const val PAGE_DISCOVER = 1

        /**
         * In dp, and converted to pixels before it is applied as the app bar elevation.
         */
        private const val APP_BAR_ELEVATION = 4

        /**
         * JvmOverloads gives Java callers a no-argument overload that opens the following tab.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(subFragmentId: Int = PAGE_FOLLOWING): Intent {
            return Intent(Edmodo.instance, HashtagTabActivity::class.java).apply {
                putExtra("sub_tab_id", subFragmentId)
            }
        }
    }
}
