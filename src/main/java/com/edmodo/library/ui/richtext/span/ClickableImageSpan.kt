/*
 * Handles taps on an inline image inside rich text. A LaTeX drawable passes its formula text to a
 * listener, while a URL drawable opens a full-screen dialog that loads the image with Glide. The
 * context used on tap is read through a weak reference, so a cleared reference makes the tap do
 * nothing. Any other drawable type is ignored.
 */
package com.edmodo.library.ui.richtext.span

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.edmodo.library.ui.R
import com.edmodo.library.ui.richtext.getter.LaTeXDrawable
import com.edmodo.library.ui.richtext.getter.UrlDrawable
import java.lang.ref.WeakReference

class ClickableImageSpan @JvmOverloads constructor(
    context: Context?,
    private val url: String?,
    private val drawable: Drawable,
    private val onLatexClickListener: OnClickListener?,
    private val contextRef: WeakReference<Context?> = WeakReference(context),
    private val onLatexClickListenerRef: WeakReference<OnClickListener?> = WeakReference(onLatexClickListener)
) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (drawable is LaTeXDrawable) {
            val listener = onLatexClickListenerRef.get()
            listener?.onLatexClick(widget, url?.replaceFirst("latex://", "") ?: "")
        } else if (drawable is UrlDrawable) {
            contextRef.get()?.run {
                showImageDialog(this, url)
            }
        }
    }

    private fun showImageDialog(context: Context, url: String?) {
        val dialog = Dialog(context, R.style.Edm_Dialog)
        // The window's padding is removed and it is stretched to match the parent in both
        // directions, which makes the viewer full-screen.
        dialog.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
        }
        dialog.setContentView(R.layout.edm_span_dialog_layout)
        val ivDialogContent = dialog.findViewById<View>(R.id.edmImageviewDialogContent) as ImageView
        // If the image fails to load, the error drawable is shown instead.
        val requestOptions = RequestOptions().error(R.drawable.edm_svg_ic_error_image_source)
        Glide.with(context).load(url).apply(requestOptions).into(ivDialogContent)
        (dialog.findViewById<View>(R.id.edmContainerRelative) as RelativeLayout).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    interface OnClickListener {
        fun onLatexClick(view: View, url: String)
    }
}
