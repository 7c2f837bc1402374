/*
 * A message footer button whose only customization is its icon: the one- and two-argument
 * constructors fill defaults and delegate to the three-argument one.
 */
package com.edmodo.app.page.stream.views

import android.content.Context
import android.util.AttributeSet

import com.edmodo.androidlibrary.R

class AddToPlanButton : BaseMessageFooterButton {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getIconResId() = R.drawable.ic_svg_assignmentcenter
}
