/*
 * A footer button for stream messages that only supplies the share icon. Its shorter constructors
 * pass null attributes and style 0 to the three-argument form.
 */
package com.edmodo.app.page.stream.views

import android.content.Context
import android.util.AttributeSet

import com.edmodo.androidlibrary.R

class ShareButton : BaseMessageFooterButton {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getIconResId() = R.drawable.share_button
}
