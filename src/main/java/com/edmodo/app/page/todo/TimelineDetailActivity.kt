/*
 * Shows timeline items as horizontal pages in a full-screen activity, with each page supplied by
 * TimelineDetailPagerAdapter. createIntent packs the items, the starting index, a title and an
 * optional stream source into the intent, and onCreate reads them back. The pager is made narrower
 * than the screen and given a zoom-out transformer so that neighbouring pages show in the side
 * gaps. Fragments read the stream source through StreamSourceSelector, and task edits they report
 * become a result code when the activity finishes.
 */
package com.edmodo.app.page.todo

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityTimelineDetailStudentBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.constant.Code
import com.edmodo.app.model.datastructure.ParentStreamSource
import com.edmodo.app.model.datastructure.stream.TimelineItem
import com.edmodo.app.page.launch.navigation.spinner.StreamSourceSelector
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.StatusBarCompat
import com.edmodo.library.ui.util.UiUtil
import com.edmodo.library.util.cache.getParcelListCache
import com.edmodo.library.util.cache.putParcelListCache

class TimelineDetailActivity :
    BaseActivity<ActivityTimelineDetailStudentBinding>(),
    TaskDetailFragment.TaskDetailFragmentListener,
    StreamSourceSelector {
    private var mStreamSource: ParentStreamSource? = null
    /**
     * Set by onTaskEdited and read in finish; nothing here clears it once set.
     */
    private var mTaskEdited = false

    override fun createBinding(): ActivityTimelineDetailStudentBinding = ActivityTimelineDetailStudentBinding
        .inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //making status bar translucent
        StatusBarCompat.setStatusBarStyle(
            this,
            resources.getColor(R.color.black_translucent),
            false
        )
        // Saved state takes priority over the intent, so a recreated activity keeps the value
        // written by onSaveInstanceState.
        mStreamSource = if (savedInstanceState == null) {
            intent.getParcelableExtra(
                INTENT_STREAM_SOURCE
            )
        } else {
            savedInstanceState.getParcelable(
                INTENT_STREAM_SOURCE
            )
        }
        // Read from the parcel list cache under the key createIntent wrote to; a missing entry
        // gives an empty pager.
        val timelineItems: List<TimelineItem> = intent.getParcelListCache(
            INTENT_TIMELINE_ITEM
        ) ?: emptyList()
        val currentIndex = intent.getIntExtra(
            INTENT_CURRENT_INDEX,
            0
        )

        binding.imageViewClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        val detailTitle = intent.getStringExtra(INTENT_DETAIL_TITLE)
        binding.textViewDetailTitle.setText(detailTitle)

        // Page width leaves an EDGE_WIDTH gap on each side of the screen
        val viewPager = binding.pagerContainer.viewPager
        // The pager width is the screen width minus twice EDGE_WIDTH in pixels. For example, on a
        // 1080 px screen where 48 dp converts to 144 px, the width is 936 px. The page margin is
        // half of one edge in pixels minus the width lost to page scaling, truncated to an Int.
        val viewPagerWidth = DeviceUtil.getDisplayMetrics(this).widthPixels -
            UiUtil.convertDpToPx(
                this,
                EDGE_WIDTH * 2
            )
        viewPager?.layoutParams?.width = viewPagerWidth
        // Keeps two pages alive on each side so that the peeking neighbours are already laid out.
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = getAdapter(timelineItems)
        // Margin compensates for the scaled-down neighbouring pages
        viewPager?.pageMargin =
            ((
                UiUtil.convertDpToPx(
                    this,
                    EDGE_WIDTH
                ) -
                    viewPagerWidth * (1 - ZoomOutPageTransformer.MIN_SCALE)
                ) /
                2)
                .toInt()
        // Lets neighbouring pages draw outside the narrowed pager bounds, into the side gaps.
        viewPager?.clipChildren = false
        // Set after the adapter because ViewPager ignores the index without one and clamps an
        // index past the end to the last page.
        viewPager?.currentItem = currentIndex
        if (savedInstanceState == null) {
            // Passing true makes the pager draw its pages in reverse order.
            viewPager?.setPageTransformer(true, ZoomOutPageTransformer())
        } else if (viewPager != null) {
            // post a runnable to turn on PageTransformer, this will force
            // fragments to be created so animation could be applied
            viewPager.post {
                viewPager.setPageTransformer(true, ZoomOutPageTransformer())
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // Both overloads store the same key, so the source is saved whichever one the framework
        // calls.
        outState.putParcelable(INTENT_STREAM_SOURCE, mStreamSource)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(INTENT_STREAM_SOURCE, mStreamSource)
        super.onSaveInstanceState(outState)
    }

    /**
     * filterNotNull drops null entries; a null list is passed on as null.
     */
    private fun getAdapter(timelineItems: List<TimelineItem>?): PagerAdapter =
        TimelineDetailPagerAdapter(
            supportFragmentManager,
            timelineItems?.filterNotNull()
        )

    /**
     * Called by TaskDetailFragment through its listener interface.
     */
    override fun onTaskEdited() {
        mTaskEdited = true
    }

    override fun finish() {
        // The result is set only after an edit; the close button also ends here.
        if (mTaskEdited) {
            setResult(Code.TIMELINE_TASK_UPDATE)
        }
        super.finish()
    }

    /**
     * Null when no source was passed to createIntent.
     */
    override fun getSelectedStreamSource(): ParentStreamSource? = mStreamSource

    companion object {
        private const val INTENT_TIMELINE_ITEM = "timeline_item"
        private const val INTENT_CURRENT_INDEX = "current_index"
        private const val INTENT_DETAIL_TITLE = "detail_title"
        private const val INTENT_STREAM_SOURCE = "stream_source"

        /**
         * In dp; converted to pixels for both the width and the margin.
         */
        const val EDGE_WIDTH = 24

        /**
         * Lets Java callers leave out the stream source.
         */
        @JvmOverloads
        fun createIntent(
            timelineItems: List<TimelineItem>?,
            currentIndex: Int,
            detailTitle: String?,
            parentStreamSource: ParentStreamSource? = null
        ): Intent {
            val intent = Intent(
                Edmodo.getInstance(),
                TimelineDetailActivity::class.java
            )
            // Must use the same key that onCreate reads with getParcelListCache.
            intent.putParcelListCache(
                intent,
                INTENT_TIMELINE_ITEM,
                timelineItems
            )
            intent.putExtra(
                INTENT_CURRENT_INDEX,
                currentIndex
            )
            intent.putExtra(
                INTENT_DETAIL_TITLE,
                detailTitle
            )
            intent.putExtra(
                INTENT_STREAM_SOURCE,
                parentStreamSource
            )
            return intent
        }
    }
}
