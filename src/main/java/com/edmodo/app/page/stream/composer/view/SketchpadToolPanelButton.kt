/*
 * A FrameLayout button for the sketchpad tool panel: it inflates an icon layout into itself, loads
 * its icon from XML, and paints its background dark gray while pressed or selected and transparent
 * otherwise. The constructor runs the overridable init, so subclasses extend setup by calling
 * super first. Recoloring only happens when the background is a GradientDrawable.
 */
package com.edmodo.app.page.stream.composer.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.edmodo.androidlibrary.R

open class SketchpadToolPanelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

  @JvmField
  protected var mIconView: ImageView? = null

  init {
    init(context, attrs, defStyleAttr)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN ->
        // Change button background color to dark gray when user presses button
        setBackgroundColor(true)
      else -> isSelected = this.isSelected
    }
    return super.onTouchEvent(event)
  }

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    setBackgroundColor(selected)
  }

  protected open fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    inflate(context, R.layout.sketchpad_toolpanel_button, this)

    // mutate gives this view its own drawable state, so recoloring it does not change other users
    // of the same resource.
    this.background = ContextCompat.getDrawable(context, R.drawable.bg_sketchpad_toolpanel_button)?.mutate()

    mIconView = findViewById(R.id.imageviewIcon)

    val array = context.obtainStyledAttributes(attrs, R.styleable.SketchpadToolPanelButton)

    array.getDrawable(R.styleable.SketchpadToolPanelButton_icon)?.let {
      mIconView?.setImageDrawable(it)
    }

    array.recycle()
  }

  private fun setBackgroundColor(pressedOrSelected: Boolean) {
    val colorId = if (pressedOrSelected) R.color.sketchpad_toolpanel_dark_gray else android.R.color.transparent
    val color = ContextCompat.getColor(context, colorId)
    val bg = this.background as? GradientDrawable
    bg?.setColor(color)
  }
}
