/*
 * A writing-tool button that reads an opacity value from its XML attributes once at construction
 * and exposes it read-only.
 */
package com.edmodo.app.page.stream.composer.view

import android.content.Context
import android.util.AttributeSet

import com.edmodo.androidlibrary.R
import com.edmodo.app.widget.WritingToolButton

class PenTypeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WritingToolButton(context, attrs, defStyleAttr) {

  var opacity = 0
    private set

  init {
    val array = context.obtainStyledAttributes(attrs, R.styleable.PenTypeButton)
    // Falls back to 255 when the layout sets no opacity attribute.
    this.opacity = array.getInt(R.styleable.PenTypeButton_opacity, 255)
    array.recycle()
  }
}
