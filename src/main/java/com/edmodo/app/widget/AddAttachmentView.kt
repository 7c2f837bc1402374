/*
 * Composer attachment bar that inflates its own layout and forwards button clicks to the one
 * AddAttachmentViewListener given to setListener; clicks before that are dropped. The GIF button
 * has three states driven by the caller: hidden with no click handler, shown and forwarding to
 * onAddGifButtonClick, or greyed out with a tooltip handler. Poll visibility, whole-bar visibility
 * and the sketch highlight dot are the other parts callers or construction adjust.
 */
package com.edmodo.app.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.page.stream.composer.SketchTrackingUtil
import com.edmodo.app.util.slideDown
import com.edmodo.app.util.slideUp

class AddAttachmentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: AddAttachmentViewListener? = null
    private val mRootView: View
    private val pollButton: ImageButton
    private val btnAddGif: TextView

    init {
        inflate(context, R.layout.add_attachment_view, this)

        mRootView = findViewById(R.id.addAttachmentContainer)

        // Each lambda reads listener at click time, so a later setListener call also covers
        // handlers attached here.
        findViewById<View>(R.id.buttonAddNonMediaAttachment).setOnClickListener {listener?.onAddNonMediaButtonClick() }

        findViewById<View>(R.id.buttonAddMediaAttachment).setOnClickListener {listener?.onAddMediaButtonClick() }

        // Add poll.
        pollButton = findViewById(R.id.buttonAddPoll)
        pollButton.setOnClickListener {listener?.onAddPollButtonClick() }

        // Add Sketch.
        findViewById<View>(R.id.buttonAddSketch).setOnClickListener {listener?.onAddSketchButtonClick()  }

        // Dot visibility is decided once, at construction; a later change in SketchTrackingUtil's
        // answer shows only in a newly built view.
        val highlightDot = findViewById<View>(R.id.highlightDot)
        if (SketchTrackingUtil.shouldHighlightComposerIconOption()) {
            highlightDot.visibility = View.VISIBLE
        } else {
            highlightDot.visibility = View.GONE
        }

        // No click handler is set here, so the GIF button stays inert until showGifAttachment or
        // disableGifAttachment assigns one.
        btnAddGif = findViewById(R.id.buttonAddGif)
    }

    fun setListener(listener: AddAttachmentViewListener) {
        this.listener = listener
    }
    fun togglePollButtonVisibility(shouldShow: Boolean ) {
        if (shouldShow) {
            pollButton.visibility = View.VISIBLE
        } else {
            pollButton.visibility = View.GONE
        }
    }

    fun toggleVisibility(isVisible: Boolean) {
        if (isVisible) {
            // The slide animation is started before the visibility flip.
            slideUp(mRootView)
            mRootView.visibility = View.VISIBLE
        } else {
            slideDown(mRootView)
            mRootView.visibility = View.GONE
        }
    }

    fun showGifAttachment() {
        btnAddGif.setOnClickListener { listener?.onAddGifButtonClick() }
        btnAddGif.visibility = View.VISIBLE
    }

    fun hideGifAttachment() {
        btnAddGif.setOnClickListener(null)
        btnAddGif.visibility = View.GONE
    }

    /*
     * Greys out a visible GIF button; clicking it then shows a tooltip instead of adding a GIF.
     */
    fun disableGifAttachment() {
        // Does nothing while the button is hidden, so showGifAttachment must run first. The grey
        // background and tooltip handler replace the handler showGifAttachment set.
        if (btnAddGif.visibility == View.VISIBLE) {
            btnAddGif.setBackgroundResource(R.drawable.ic_gif_disable_gray)
            btnAddGif.setOnClickListener{
                (context as? BaseActivity<*>)?.requestNotAutoHideKeyboard()
                onDisableGifAttachmentClick(btnAddGif, Edmodo.getStringById(R.string.gif_disable_tooltips))
            }
        }
    }

    private fun onDisableGifAttachmentClick(anchorView: View?, audiences: String?) {
        // Tooltip shows only with an anchor and non-empty text. It uses 12sp text at most 60%
        // wide, never auto-hides, closes on an outside touch and fades over 250 ms.
        if (anchorView != null && !audiences.isNullOrEmpty()) {
            ViewTooltip
                .on(anchorView)
                .canceledOnTouchOutside(true)
                .adjustPositionAutomatically(true)
                .textSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                .text(audiences)
                .maxWidth(0.6f)
                .autoHide(false, 0L)
                .color(ContextCompat.getColor(context, R.color.black))
                .animation(ViewTooltip.FadeTooltipAnimation(250L))
                .show()
        }
    }
    interface AddAttachmentViewListener {
        fun onAddSketchButtonClick()
        fun onAddPollButtonClick()
        fun onAddNonMediaButtonClick()
        fun onAddMediaButtonClick()
        fun onAddGifButtonClick()
    }
}
