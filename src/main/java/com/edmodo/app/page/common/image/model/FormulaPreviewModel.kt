/*
 * Renders the LaTeX source of a Formula attachment as a preview image. loadImage wraps the LaTeX
 * text, together with a paint built by createFormulaPaint, in an EdmLaTeXModel. It then hands that
 * model to ImageUtil with the default drawable, FIT_CENTER scaling and the loading listener. An
 * attachment that is not a Formula, or a container without an image view, leaves the view
 * untouched and calls no listener.
 */
package com.edmodo.app.page.common.image.model

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.widget.ImageView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Formula
import com.edmodo.app.page.common.image.ImagePreviewFragment
import com.edmodo.library.ui.util.UiUtil
import com.edmodo.app.widget.MediaPreviewImageView
import com.edmodo.library.ui.util.ImageUtil
import com.edmodo.library.ui.util.glide.EdmLaTeXModel

class FormulaPreviewModel(override val attachment: Attachable,
                     val context: Context?,
                     private val imageContainer: MediaPreviewImageView,
                     private val imageLoadingListener: ImagePreviewFragment.ImageLoadingWrapper? = null) : ImagePreviewModel {

    override fun loadImage() {
        (attachment as? Formula)?.let { formula ->
            imageContainer.imageView?.let { imageView ->
                imageContainer.showLoading()
                ImageUtil.loadImage(
                        context,
                        EdmLaTeXModel(formula.latex, createFormulaPaint(context), -1),
                        getDrawableDefaultImage(),
                        ImageView.ScaleType.FIT_CENTER,
                        imageView,
                        imageLoadingListener)
            }
        }
    }

    /**
     * Text is black and sized from the font_label dimension. Without a context the density falls
     * back to 1.0.
     */
    private fun createFormulaPaint(context: Context?): TextPaint {
        return TextPaint().apply {
            color = Color.BLACK
            textSize = UiUtil.getDimenInPixels(context, R.dimen.font_label).toFloat()
            density = context?.resources?.displayMetrics?.density ?: 1.0f
        }
    }
}
