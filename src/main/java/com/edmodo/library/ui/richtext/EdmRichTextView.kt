/*
 * Shows rich text in stages. setRichText starts an EdmRichTextTask with this view as its Callback.
 * The task hands the converted text to onCreateSpanned and afterCreateSpanned, and asks for each
 * image through postDrawableFromUrl. Each image is loaded with Glide, scaled by fitWidth and given
 * to its placeholder, and then the text is set again so the new sizes are laid out. Only the
 * latest task counts: a new call or detaching cancels the one before.
 */
package com.edmodo.library.ui.richtext

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.edmodo.library.ui.richtext.core.EdmRichTextTask
import com.edmodo.library.ui.richtext.core.callback.IRichTextLoader
import com.edmodo.library.ui.richtext.getter.LaTeXDrawable
import com.edmodo.library.ui.richtext.span.AlignImageSpan
import com.edmodo.library.ui.richtext.span.ClickableImageSpan
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.glide.EdmLaTeXModel

/**
 * Text view for HTML with images and LaTeX formulas ($...$): the HTML is converted off the main
 * thread, images and formulas are loaded afterwards, scaled down to the view's width. Tapping a
 * formula reports it to the LaTeX click listener; tapping an image shows it large.
 */
class EdmRichTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), EdmRichTextTask.Callback {

    /**
     * The task of the latest setRichText call, kept so it can be cancelled.
     */
    private var task: EdmRichTextTask? = null
    private var config: Config? = null
    private var latexClickListener: EdmLaTeXClickListener? = null

    /**
     * Kept here because the task holds its listener weakly.
     */
    private val formulaClickListener = object : ClickableImageSpan.OnClickListener {
        // Looks up the listener when tapped, so a listener set after setRichText still receives
        // taps.
        override fun onLatexClick(view: View, url: String) {
            latexClickListener?.onLatexClick(view, url)
        }
    }

    fun setLatexClickListener(listener: EdmLaTeXClickListener?) {
        latexClickListener = listener
    }

    fun setTextColorResource(@ColorRes colorResId: Int) {
        setTextColor(ContextCompat.getColorStateList(context, colorResId))
    }

    fun setRichText(html: String?) {
        setRichText(Config.Builder().html(html).build())
    }

    /**
     * Shows the HTML once converted; until then the view is empty.
     */
    fun setRichText(config: Config) {
        // Stops the previous conversion so its late result cannot overwrite the new text.
        task?.cancelSubscribe()
        this.config = config
        // Clears the old content until afterCreateSpanned delivers the new text.
        text = null
        // Needed for the clickable spans in the converted text to receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        task = EdmRichTextTask(context, config.html, formulaClickListener, this, AlignImageSpan.ALIGN_CENTER).also {
            it.subscribe()
        }
    }

    /**
     * Null when no load callback is set, so the task keeps its own result.
     */
    override fun onCreateSpanned(spanned: Spanned): Spanned? = config?.loadCallback?.onCreateSpanned(spanned)

    override fun afterCreateSpanned(spanned: Spanned) {
        // The text is shown before the callback runs, so the callback sees it on screen.
        text = spanned
        config?.loadCallback?.afterCreateSpanned(spanned)
    }

    override fun postDrawableFromUrl(loader: IRichTextLoader) {
        // Posted to the view's thread, so the Glide request and the read of the view's paint
        // happen there.
        post {
            val model: Any = if (loader is LaTeXDrawable) {
                // A formula is loaded through a model built from its text, a copy of this view's
                // paint and a transparent background.
                EdmLaTeXModel(loader.formula, TextPaint(paint), Color.TRANSPARENT)
            } else {
                loader.source
            }
            // Glide.with(this) ties the request to this view.
            Glide.with(this).load(ImageUtil.glideModel(context, model)).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    fitWidth(resource)
                    loader.onImageLoaded(resource)
                    // Lays the text out again for the image's new size.
                    text = text
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }

    private fun fitWidth(image: Drawable) {
        // Before layout the width is 0, so the screen width is used instead. Example: width 1080
        // with padding 40 and 40 gives 1000.
        val maxWidth = (if (width > 0) width else resources.displayMetrics.widthPixels) - paddingLeft - paddingRight
        var imageWidth = image.intrinsicWidth
        var imageHeight = image.intrinsicHeight
        // Scales only when the image is wider than the room and the room is at least 1 pixel.
        // Example: a 2000 x 500 image in a 1000-pixel room becomes 1000 x 250; an 800-pixel image
        // is left as it is.
        if (maxWidth in 1 until imageWidth) {
            imageHeight = imageHeight * maxWidth / imageWidth
            imageWidth = maxWidth
        }
        // Intrinsic sizes can be -1 for images without a size, so the bounds are floored at 0.
        image.setBounds(0, 0, imageWidth.coerceAtLeast(0), imageHeight.coerceAtLeast(0))
    }

    override fun onDetachedFromWindow() {
        // Keeps a finished conversion from setting text on a view that has left the window.
        task?.cancelSubscribe()
        super.onDetachedFromWindow()
    }

    /**
     * What to show and whom to tell once it is ready.
     */
    class Config private constructor(val html: String?, val loadCallback: EdmRichTextLoadCallbackAdapter?) {

        class Builder {
            private var html: String? = null
            private var loadCallback: EdmRichTextLoadCallbackAdapter? = null

            fun html(html: String?): Builder = apply { this.html = html }

            fun loadCallback(callback: EdmRichTextLoadCallbackAdapter?): Builder = apply { loadCallback = callback }

            fun build(): Config = Config(html, loadCallback)
        }
    }

    /**
     * Told when a formula is tapped, with the formula; does nothing unless overridden.
     */
    interface EdmLaTeXClickListener : ClickableImageSpan.OnClickListener {
        override fun onLatexClick(view: View, url: String) {}
    }

    /**
     * Told when the text is converted: [onCreateSpanned] (off the main thread) may return
     * another text to show, [afterCreateSpanned] runs once it is shown.
     */
    abstract class EdmRichTextLoadCallbackAdapter {
        open fun onCreateSpanned(spanned: Spanned): Spanned? = null

        open fun afterCreateSpanned(finalResult: Spanned) {}
    }
}
