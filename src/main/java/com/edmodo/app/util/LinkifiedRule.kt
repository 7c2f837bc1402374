/*
 * Pairs a regex pattern with link styling (color resource, bold, underline) and a listener that
 * receives the tapped text; accept lets subclasses reject individual matches.
 */
package com.edmodo.app.util

import android.view.View
import androidx.annotation.ColorRes
import java.util.regex.Pattern

open class LinkifiedRule(
    open val pattern: Pattern?,
    @ColorRes var linkColorRes: Int,
    val isBold: Boolean,
    val isUnderline: Boolean,
    val onTextClickClickListener: OnTextClickClickListener?
) {
    constructor(
        pattern: Pattern,
        onClickListener: OnTextClickClickListener?
    ) : this(pattern, LinkUtil.COLOR_LINK, true, false, onClickListener)

    @JvmOverloads
    constructor(
        pattern: Pattern,
        @ColorRes linkColorRes: Int,
        bold: Boolean = false,
        onClickListener: OnTextClickClickListener? = null
    ) : this(pattern, linkColorRes, bold, false, onClickListener)

    /**
     * The default accepts every match; only overriding rules filter.
     */
    open fun accept(text: String) = true

    interface OnTextClickClickListener {
        fun onTextClick(v: View?, text: String?)
    }
}
