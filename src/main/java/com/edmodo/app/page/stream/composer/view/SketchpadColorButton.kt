/*
 * A sketchpad tool-panel button that shows a color swatch: during setup it reads a color resource
 * from XML and tints the inherited icon with it, and whenever selection changes it resizes the
 * icon to one of two dimension resources. The parent's init runs first, so the icon view already
 * exists before it is tinted or resized.
 */
package com.edmodo.app.page.stream.composer.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.edmodo.androidlibrary.R
import com.edmodo.library.ui.util.UiUtil

class SketchpadColorButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SketchpadToolPanelButton(context, attrs, defStyleAttr) {

  @ColorRes
  var colorResId: Int = 0
    private set

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    val lp = mIconView?.layoutParams as? FrameLayout.LayoutParams

    val dimensionId = if (selected) R.dimen.color_circle_size_selected else R.dimen.color_circle_size
    val dimension = UiUtil.getDimenInPixels(context, dimensionId)
    // Width and height get the same value, so the icon keeps equal sides in both the selected and
    // unselected sizes.
    lp?.height = dimension
    lp?.width = dimension
    mIconView?.layoutParams = lp
  }

  override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    super.init(context, attrs, defStyleAttr)

    val array = context.obtainStyledAttributes(attrs, R.styleable.SketchpadColorButton, defStyleAttr, 0)
    // Falls back to black when the layout gives no color attribute.
    this.colorResId = array.getResourceId(R.styleable.SketchpadColorButton_edmodo_color, R.color.black)
    array.recycle()
    mIconView?.let {
      ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(ContextCompat.getColor(context, colorResId)))
    }
  }
}
