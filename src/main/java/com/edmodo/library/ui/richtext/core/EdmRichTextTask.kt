/*
 * Turns an HTML string into a Spanned inside a coroutine and hands it to a Callback, delivering
 * the final result through withUI. subscribe either parses with local drawables or runs
 * generateSpanned. generateSpanned applies ConvertManager pre-processing, parses with
 * HtmlTagHandler, replaces image spans with aligned clickable ones, colours links and calls
 * ConvertManager post-processing. Context, callback and click listener are held weakly, so a
 * collected owner simply receives nothing. compositeJob tracks the running work for isLoading and
 * cancelSubscribe.
 */
package com.edmodo.library.ui.richtext.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan

import com.edmodo.library.core.kotlin.launchIO
import com.edmodo.library.core.kotlin.withUI
import com.edmodo.library.ui.richtext.convert.ConvertManager
import com.edmodo.library.ui.richtext.core.callback.IRichTextLoader
import com.edmodo.library.ui.richtext.core.module.EdmLaTeXSupport
import com.edmodo.library.ui.richtext.getter.LocalImageGetter
import com.edmodo.library.ui.richtext.getter.UrlImageGetter
import com.edmodo.library.ui.richtext.span.AlignImageSpan
import com.edmodo.library.ui.richtext.span.ClickableImageSpan

import java.lang.ref.WeakReference

import kotlinx.coroutines.Job

/**
 * The last four parameters default from ctx, taskCallback and latexClickListener; only appContext
 * is held strongly.
 */
class EdmRichTextTask(ctx: Context,
                      private val html: String?,
                      latexClickListener: ClickableImageSpan.OnClickListener,
                      taskCallback: EdmRichTextTask.Callback,
                      private val imgAlign: Int,
                      private val useLocalDrawables: Boolean = false,
                      private val appContext: Context = ctx.applicationContext,
                      private val context: WeakReference<Context> = WeakReference(ctx),
                      private val callback: WeakReference<Callback> = WeakReference(taskCallback),
                      private val onLatexClickListener: WeakReference<ClickableImageSpan.OnClickListener> = WeakReference(latexClickListener)) {
    private var compositeJob: Job? = null

    /**
     * False before subscribe and once the job has completed or been cancelled.
     */
    val isLoading: Boolean
        get() = compositeJob?.isActive ?: false

    private fun generateSpanned(htmlContent: String): Spanned {
        EdmLaTeXSupport.init(appContext)

        val sourceHtmlContent: String = ConvertManager.preProcess(htmlContent)

        val spanned: Spanned = Html.fromHtml(
                sourceHtmlContent,
                UrlImageGetter(object : UrlImageGetter.Callback {
                    override fun loadImage(loader: IRichTextLoader) {
                        callback?.get()?.postDrawableFromUrl(loader)
                    }
                }),
                HtmlTagHandler()
        )

        spanned.getSpans(0, spanned.length, ImageSpan::class.java).forEach { imageSpan: ImageSpan ->
            val spanFirst: Int = spanned.getSpanStart(imageSpan)
            val spanLast: Int = spanned.getSpanEnd(imageSpan)
            // The cast needs fromHtml's result to be mutable; a ClassCastException would reach
            // subscribe's catch and yield plain text.
            val spanned = spanned as Spannable
            val drawable: Drawable = imageSpan.drawable
            val imgUrl: String? = imageSpan.source

            spanned.removeSpan(imageSpan)
            spanned.setSpan(AlignImageSpan(drawable, imageSpan.source ?: "", imgAlign), spanFirst, spanLast, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Both spans cover the same range: AlignImageSpan carries the drawable with imgAlign,
            // and ClickableImageSpan gets the url. The context and listener may be null if already
            // collected.
            spanned.setSpan(ClickableImageSpan(context.get(), imgUrl, drawable, onLatexClickListener.get()), spanFirst, spanLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        spanned.getSpans(0, spanned.length, URLSpan::class.java)?.takeUnless { it.isEmpty() }?.forEach { urlSpan: URLSpan ->
            val spanFirst: Int = spanned.getSpanStart(urlSpan)
            val spanLast: Int = spanned.getSpanEnd(urlSpan)
            val spanned = spanned as Spannable

            // Links get opaque blue text, ARGB 0xFF0000FF, on top of their URLSpan.
            spanned.setSpan(ForegroundColorSpan(0xFF0000FF.toInt()), spanFirst, spanLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The returned Spanned is fromHtml's own. The zero-width space only lands in it when
        // sufProcess hands back that same SpannableStringBuilder.
        ConvertManager.sufProcess(spanned).also { newSpanned: Spanned? ->
            if (newSpanned is SpannableStringBuilder) {
                newSpanned.append("\u200B")
            }
        }
        return spanned
    }

    fun subscribe() {
        compositeJob = launchIO {
            val htmlContent: String = html ?: ""
            val spanned: Spanned = try {
                // Parses the raw html directly, so this path skips ConvertManager processing, span
                // rewriting and link colouring.
                if (useLocalDrawables) {
                    val localImgGetter = LocalImageGetter(appContext)

                    Html.fromHtml(html, localImgGetter, HtmlTagHandler())
                } else {
                    generateSpanned(htmlContent)
                }
            } catch (e: Exception) {
                SpannedString(htmlContent)
            }
            // onCreateSpanned runs before the switch to withUI; a null result or a collected
            // callback keeps the original Spanned.
            val newSpanned: Spanned = callback.get()?.onCreateSpanned(spanned) ?: spanned
            withUI {
                callback.get()?.afterCreateSpanned(newSpanned)
            }
        }
    }

    fun cancelSubscribe() {
        // Only an active job is cancelled and cleared; a finished one stays referenced, but
        // isLoading already reports false.
        if (compositeJob?.isActive == true) {
            compositeJob?.cancel()
            compositeJob = null
        }
    }

    /**
     * Within this task, onCreateSpanned and postDrawableFromUrl are called from subscribe's
     * coroutine; only afterCreateSpanned goes through withUI.
     */
    public interface Callback {
        fun onCreateSpanned(spanned: Spanned): Spanned?
        fun afterCreateSpanned(spanned: Spanned)
        fun postDrawableFromUrl(loader: IRichTextLoader)
    }
}
