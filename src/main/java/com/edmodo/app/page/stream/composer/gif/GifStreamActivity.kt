/*
 * Hosts a GIF picker that first shows a category list and, once a category is picked, swaps in a
 * stream fragment for it. The from-page and product-feature strings come from saved state or the
 * launching intent, and are passed on to tracking and to the stream fragment. A drag on the
 * indicator view moves the header by changing its top margin. On release, the header either
 * animates down to its full height and the activity finishes, or springs back to rest. The touch
 * handlers and both animators share mHeaderLp, mHeaderFixedMarginTop and mRealContentHeight, so a
 * down event must come before any move or up.
 */
package com.edmodo.app.page.stream.composer.gif

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityGifSelectorBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.hideBackButton
import com.edmodo.app.model.datastructure.stream.multimedia.MultiMediaCategory
import com.edmodo.app.track.TrackGiphy
import com.edmodo.app.util.StatusBarCompat
import kotlin.math.abs
import kotlin.math.max

class GifStreamActivity : BaseActivity<ActivityGifSelectorBinding>(), GifCategoryFragment.OnCategoryOprListener {

    private var mHeaderLp: FrameLayout.LayoutParams? = null
    private var mContentLp: LinearLayout.LayoutParams? = null

    /**
     * -1 means the header height has not been captured yet; recordIndicatorDown fills it in on the
     * first touch.
     */
    private var mRealContentHeight = -1

    /**
     * The dimension read in onCreate is only a first value; the first down event replaces it with
     * the header's actual layout margin.
     */
    private var mHeaderFixedMarginTop: Int = 0 // header margin top before sliding

    private var isSliding: Boolean = false

    private var indicatorDownY: Float = 0.toFloat()

    private var mTouchSlop: Int = 0

    private var mFromPage: String? = null
    private var mProductFeature: String? = null

    /**
     * Only scrollBottom clears this, so a drag-dismiss does not also play the push_up_out exit.
     */
    private var mFinishWithAnimation = true//whether finish with animation

    companion object {
        private const val EXTRA_FROM_PAGE = "gif_from_page"
        private const val EXTRA_PRODUCT_FEATURE = "gif_product_feature"

        fun createIntent(fromPage: String?, productFeature: String?): Intent {
            return Intent(Edmodo.instance, GifStreamActivity::class.java).apply {
                putExtra(EXTRA_FROM_PAGE, fromPage)
                putExtra(EXTRA_PRODUCT_FEATURE, productFeature)
            }
        }
    }

    override fun createBinding() = ActivityGifSelectorBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        (savedInstanceState?.let { savedInstanceState } ?: intent?.extras)?.let { bundle ->
            mFromPage = bundle.getString(EXTRA_FROM_PAGE)
            mProductFeature = bundle.getString(EXTRA_PRODUCT_FEATURE)
        }
        super.onCreate(savedInstanceState)
        hideBackButton()
        mHeaderLp = binding.layoutHeader.layoutParams as? FrameLayout.LayoutParams
        mContentLp = binding.contentFrame.layoutParams as? LinearLayout.LayoutParams
        mHeaderFixedMarginTop = resources.getDimensionPixelOffset(R.dimen.moderated_post_header_margin_top)
        mTouchSlop = ViewConfiguration.get(this).scaledTouchSlop

        // click on the line to dismiss the moderator header, should ignore it
        binding.ivIndicator.setOnClickListener(null)

        // Returning true consumes each event, so the indicator keeps getting the MOVE and UP
        // events of the same gesture.
        binding.ivIndicator.setOnTouchListener { _, event ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> recordIndicatorDown(event)
                    MotionEvent.ACTION_MOVE -> indicatorMove(event)
                    MotionEvent.ACTION_UP -> indicatorUp()
                }
            }
            true
        }

    }

    override fun createMainContentFragment(): Fragment {
        return GifCategoryFragment.newInstance()
    }

    override fun setStatusBarStyle() {
        StatusBarCompat.setStatusBarStyle(this, ContextCompat.getColor(this, R.color.black_translucent), false)
        if (Build.VERSION.SDK_INT >= 23) {
            val attributes=window.getDecorView()
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            attributes.setSystemUiVisibility(flags)
        }
    }

    // Gif Category Item Click
    override fun onCategorySelected(category: MultiMediaCategory?) {
        // A null category is ignored. Tracking is sent only when both strings are non-empty, but
        // the fragment gets them either way.
        if (category != null) {
            if (!mFromPage.isNullOrEmpty() && !mProductFeature.isNullOrEmpty()) {
                TrackGiphy.GiphyCategorySelected().send(mFromPage, mProductFeature)
            }
            val fragment = GifStreamFragment.newInstance(category.id, category.name, mFromPage, mProductFeature)
            replaceMainContentFragment(fragment, true)
        }
    }

    private fun recordIndicatorDown(event: MotionEvent) {
        indicatorDownY = event.rawY
        // Runs once per activity instance: it records the header height and fixes contentFrame at
        // its current pixel height for all later margin changes.
        if (mRealContentHeight == -1) {
            mRealContentHeight = binding.layoutHeader.height
            mContentLp?.height = binding.contentFrame.height
            binding.contentFrame.layoutParams = mContentLp
            mHeaderFixedMarginTop = mHeaderLp?.topMargin ?: 0
        }
    }

    private fun indicatorMove(event: MotionEvent) {
        val deltaY = event.rawY - indicatorDownY
        // Once slop is exceeded, isSliding stays true until UP, so returning within slop still
        // moves the header.
        if (Math.abs(deltaY) > mTouchSlop) {
            isSliding = true
        }
        if (isSliding) {
            scrollY(deltaY.toInt())
        }
    }

    private fun indicatorUp() {
        isSliding = false
        val marginTopFromSource = calculateMarginTopFromSource()
        // A drag of at least a quarter of the header height dismisses; for example, with a height
        // of 800, an offset of 200 or more goes to scrollBottom.
        if (marginTopFromSource >= mRealContentHeight / 4) { // dismiss header
            scrollBottom()
        } else { // origin position
            scrollOrigin()
        }
    }

    private fun scrollY(deltaY: Int) {
        var newMarginTop: Int
        mHeaderFixedMarginTop.let { headerFixedMarginTop ->
            newMarginTop = headerFixedMarginTop + deltaY
            // Clamping keeps the header from rising above its resting margin, so upward drags
            // leave it in place.
            if (newMarginTop < headerFixedMarginTop) {
                newMarginTop = headerFixedMarginTop
            }
        }
        mHeaderLp?.topMargin = newMarginTop
        binding.layoutHeader.layoutParams = mHeaderLp
    }

    private fun scrollBottom() {
        val deltaY = mRealContentHeight - calculateMarginTopFromSource()
        // Animated values are absolute top margins; scrollY adds mHeaderFixedMarginTop back, so
        // the margin ends at mRealContentHeight.
        val moveAnimator = ValueAnimator.ofInt(mHeaderLp?.topMargin ?: 0, abs(mRealContentHeight))
        moveAnimator.addUpdateListener { it ->
            val animatorValue = (it?.animatedValue as? Number)?.toInt() ?: 0
            scrollY(animatorValue - mHeaderFixedMarginTop)
            // The animator's last frame delivers the end value, so finish() runs once the header
            // reaches the bottom.
            if (mRealContentHeight == animatorValue) {
                mFinishWithAnimation = false
                finish()
            }
        }
        val baseTime: Int = resources.getInteger(android.R.integer.config_mediumAnimTime)
        // Duration scales with the remaining distance; with a height of 800 and an offset of 200,
        // it is 600/800 of the base time.
        val animTime = (deltaY.toFloat() / mRealContentHeight * baseTime).toLong()
        moveAnimator.duration = max(animTime, 0L)
        moveAnimator.interpolator = AccelerateInterpolator()
        moveAnimator.setTarget(binding.layoutHeader)
        moveAnimator.start()
    }

    private fun scrollOrigin() {
        val deltaY = calculateMarginTopFromSource()
        // Animates from 0 up to the offset, and scrollY(deltaY - value) walks the offset back down
        // to 0.
        val resetAnimator = ValueAnimator.ofInt(0, abs(deltaY))
        resetAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val animatorValue = (animation?.animatedValue as? Number)?.toInt() ?: 0
            scrollY(deltaY - animatorValue)
        })
        val baseTime: Int = resources.getInteger(android.R.integer.config_mediumAnimTime)
        // This is three times slower per pixel than dismissing; an offset of 100 on a height of
        // 800 takes 3/8 of the base time.
        val animTime = (abs(deltaY).toFloat() / mRealContentHeight * baseTime * 3).toLong()
        resetAnimator.duration = max(animTime, 0L)
        resetAnimator.interpolator = AccelerateDecelerateInterpolator()
        resetAnimator.setTarget(binding.layoutHeader)
        resetAnimator.start()
    }

    /**
     * Offset of the header from its resting margin; it is 0 at rest and positive when dragged
     * down.
     */
    private fun calculateMarginTopFromSource(): Int {
        return (mHeaderLp?.topMargin ?: 0) - mHeaderFixedMarginTop
    }

    override fun finish() {
        super.finish()
        // The exit transition is overridden after super.finish(), unless the header already slid
        // away.
        if (mFinishWithAnimation) {
            overridePendingTransition(0, R.anim.push_up_out)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both strings are stored under the same keys onCreate reads, so restore goes through the
        // same path as the intent.
        outState.putString(EXTRA_FROM_PAGE, mFromPage)
        outState.putString(EXTRA_PRODUCT_FEATURE, mProductFeature)
        super.onSaveInstanceState(outState)
    }


}
