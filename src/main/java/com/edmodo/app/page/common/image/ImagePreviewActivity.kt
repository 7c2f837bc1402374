/*
 * Shows a swipeable pager of attachment previews, with one ImagePreviewFragment per page supplied
 * by ImagePreviewPagerAdapter. The attachment list and the starting page come from saved state
 * after recreation, or else from the launching intent that createIntent builds. Both are stored
 * through CacheHelper under "attachments" and "position". If no list is found, it falls back to
 * the single mAttachment from the base class. Each page change updates the title, the base class's
 * current attachment and mSelectedPosition, and onSaveInstanceState writes that position out.
 */
package com.edmodo.app.page.common.image

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ImagePreviewActivityBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.page.common.BasePreviewActivity
import com.edmodo.library.util.cache.CacheHelper
import kotlin.jvm.JvmStatic

class ImagePreviewActivity : BasePreviewActivity<ImagePreviewActivityBinding>() {
    private var mAdapter: ImagePreviewPagerAdapter? = null
    private var mAttachments: List<Attachable>? = null
    /**
     * Index of the page being shown; it is saved and restored so the same page comes back after
     * recreation.
     */
    private var mSelectedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.showBackButton()
        baseToolbar?.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_overflow_menu)

        mAdapter = ImagePreviewPagerAdapter(this.supportFragmentManager)
        mAdapter?.let { binding.viewImagePreview.setPreviewAdapter(it) }
        binding.viewImagePreview.setOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            // Keeps the title, the base attachment and mSelectedPosition in step with the page the
            // user swiped to.
            override fun onPageSelected(position: Int) {
                title = mAdapter?.getTitleForItem(position)
                setAttachment(mAdapter?.get(position))
                mSelectedPosition = position
            }
        }
        )

        // Saved state is checked first, so after recreation the page the user last viewed is
        // restored rather than the launch position.
        if (savedInstanceState != null) {
            mAttachments =
                CacheHelper.getParcelListCache<Attachable>(savedInstanceState, "attachments")
            mSelectedPosition = savedInstanceState.getInt("position", 0)
        } else if (intent != null) {
            mAttachments = CacheHelper.getParcelListCache(intent, "attachments")
            mSelectedPosition = this.intent.getIntExtra("position", 0)
        }

        // The pager is notified before the position is set so the target page exists. Title and
        // attachment are set directly here rather than left to the page listener. For example,
        // with three attachments and position 2, the third page is shown with its title.
        if (mAttachments != null) {
            mAdapter?.addAll(mAttachments?.filterNotNull() ?: emptyList())
            binding.viewImagePreview.notifyPreviewDataSetChanged()
            binding.viewImagePreview.setCurrentPreviewPosition(mSelectedPosition)
            title = mAdapter?.getTitleForItem(mSelectedPosition)
            setAttachment(mAdapter?.get(mSelectedPosition))
        } else if (mAttachment != null) {
            mAttachment?.let { attachment ->
                mAdapter?.add(attachment)
                title = attachment.title
            }
            binding.viewImagePreview.notifyPreviewDataSetChanged()
        }
    }

    override fun createBinding(): ImagePreviewActivityBinding {
        return ImagePreviewActivityBinding.inflate(layoutInflater)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("position", mSelectedPosition)
        // Saves the list as it was loaded, so a restore rebuilds the same pages.
        CacheHelper.putParcelListCache(outState, this, "attachments", mAttachments)
        super.onSaveInstanceState(outState)
    }

    override fun setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.true_black)
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(item: Attachable?, previewAbility: Int): Intent {
            // Wraps one item in a list starting at page 0. A null item is dropped later by
            // filterNotNull, which leaves an empty list.
            return createIntent(listOf(item), 0, previewAbility)
        }

        @JvmStatic
        fun createIntent(
            items: List<Attachable?>?,
            position: Int,
            previewAbility: Int
        ): Intent {
            val intent = Intent(Edmodo.getInstance(), ImagePreviewActivity::class.java)
            // Null entries are removed before caching, and a null list is stored as null.
            // previewAbility travels under the "type" extra next to "position".
            CacheHelper.putParcelListCache(
                intent,
                intent,
                "attachments",
                if (items != null) ArrayList(items.filterNotNull()) else null
            )
            intent.putExtra("position", position)
            intent.putExtra("type", previewAbility)
            return intent
        }
    }
}
