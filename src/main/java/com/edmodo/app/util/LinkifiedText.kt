/*
 * Turns one literal piece of text into a link rule. The text is regex-quoted, so characters such
 * as dots or brackets match only themselves. A plain View click listener is wrapped to fit the
 * rule's listener type. The object also serves as a CharSequence by delegating to that text.
 */
package com.edmodo.app.util

import android.view.View
import java.util.regex.Pattern

class LinkifiedText(
    val textToLink: CharSequence,
    linkColorRes: Int,
    bold: Boolean,
    underline: Boolean,
    onClickListener: View.OnClickListener?
) : LinkifiedRule(
    pattern = Pattern.compile(Pattern.quote(textToLink.toString())),
    linkColorRes = linkColorRes,
    isBold = bold,
    isUnderline = underline,
    onTextClickClickListener = onClickListener?.let {
        /**
         * The tapped text is dropped and only the view reaches the click listener; a null listener
         * yields a rule with no listener.
         */
        object : LinkifiedRule.OnTextClickClickListener {
            override fun onTextClick(v: View?, text: String?) {
                onClickListener?.onClick(v)
            }
        }
    } ), CharSequence {

    constructor(
        textToLink: CharSequence,
        onClickListener: View.OnClickListener?
            ) : this(textToLink, LinkUtil.COLOR_LINK, false, onClickListener)

    constructor(
        textToLink: CharSequence,
        linkColorRes: Int,
        bold: Boolean,
        onClickListener: View.OnClickListener?
    ) : this(textToLink, linkColorRes, bold, false, onClickListener)

    override val length: Int
        get() = textToLink.length

    override fun get(index: Int) = textToLink[index]
    override fun subSequence(startIndex: Int, endIndex: Int) = textToLink.subSequence(startIndex, endIndex)
    override fun toString() = textToLink.toString()
}
