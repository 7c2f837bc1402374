/*
 * Shows a stream message's body as markdown-rendered text with clickable spans, built from a list
 * of LinkifiedRule objects. setMessage stores the message, adds or removes the hashtag rule, then
 * renders the content through setupMarkwon, which runs LinkUtil.linkifyString with every current
 * rule. Taps on spans go to the StreamItemBodyTextClickListener. A long press copies the raw
 * content and sets a flag so the tap that follows does not also count as a body click. On its
 * first measure, if no max line count is set yet, the view picks one from the collapse setting and
 * whether the message has attachments.
 */
package com.edmodo.app.page.stream.list.view

import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.app.util.HashtagUtil
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedRule
import com.edmodo.app.util.setupMarkwon
import com.edmodo.app.util.ToastUtil
import com.edmodo.app.widget.ExpandableTextView
import java.util.regex.Pattern

class StreamContentTextView(context: Context, attributeSet: AttributeSet?, defStyle: Int) : ExpandableTextView(context, attributeSet, defStyle) {

    companion object {
        private const val MAX_LINES_HAS_ATTACHMENTS = 3
        private const val MAX_LINES_TEXT_ONLY = 9
    }

    /**
     * Rules are passed to LinkUtil.linkifyString in the order they were added; addBodyTextRule
     * keeps the same instance from being added twice.
     */
    private val linkifiedRules: MutableList<LinkifiedRule> = ArrayList()
    private var mMessage: Message? = null
    private var mCallback: StreamItemBodyTextClickListener? = null
    private var mCollapseTooLongBodyText: Boolean = false
    private var hashTagLinkRule: LinkifiedRule? = null

    private var mOriginalText: CharSequence? = null
    private var mHasAttachments: Boolean = false
    /**
     * Set by a long press and cleared by the next whole-text tap, so the tap that ends a long
     * press is swallowed instead of reporting a body click.
     */
    private var mLongClicking: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, android.R.attr.textViewStyle)

    init {
        // The pattern ".+" matches any non-empty run of text, so a tap on plain text reports the
        // message to the callback.
        addBodyTextRule(LinkifiedRule(Pattern.compile(".+"), 0, false,
                object : LinkifiedRule.OnTextClickClickListener {
                    override fun onTextClick(v: View?, text: String?) {
                        if (mLongClicking) {
                            mLongClicking = false
                        } else {
                            val message = mMessage
                            if (message != null) {
                                mCallback?.apply {
                                    onBodyTextClicked(message)
                                }
                            }
                        }
                    }
                }))

        // URL rule: the accept override skips any link that LinkUtil.isIgnoreLink flags, and
        // YouTube links are rewritten to their no-cookie form before the callback sees them.
        addBodyTextRule(object: LinkifiedRule(Patterns.WEB_URL, R.color.core_blue, false,
                true, object: LinkifiedRule.OnTextClickClickListener {
            override fun onTextClick(v: View?, text: String?) {
                var clickedLink = text
                if (AttachmentsUtil.isYoutubeUrl(clickedLink)) {
                    clickedLink = AttachmentsUtil.getNoCookieYoutubeUrl(clickedLink)
                }
                if (clickedLink == null) clickedLink = ""
                if (v != null) {
                    mCallback?.apply {
                        // The custom tab opens only when the callback returns true; with no
                        // callback or a null view, nothing happens.
                        if (onBodyLinkClicked(clickedLink)) {
                            BrowserUtil.launchEdmodoCustomTab(v.context, clickedLink)
                        }
                    }
                }
            }
        }){
            override fun accept(text: String): Boolean {
                return !LinkUtil.isIgnoreLink(text)
            }
        })

        setOnLongClickListener {
            mLongClicking = true

            // Copies mOriginalText, the raw content before markdown rendering, not the styled text
            // on screen.
            DeviceUtil.copyToClipboard(mOriginalText)
            ToastUtil.showLong(R.string.message_copied_to_clipboard)

            return@setOnLongClickListener true
        }

        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setStreamItemBodyTextClickListener(callback: StreamItemBodyTextClickListener?) {
        mCallback = callback
    }

    fun setCollapseTooLongBodyText(isCollapseTooLongBodyText: Boolean) {
        mCollapseTooLongBodyText = isCollapseTooLongBodyText
    }

    /**
     * A null message renders empty text and counts as having no attachments.
     */
    fun setMessage(message: Message?) {
        mMessage = message

        // This runs before rendering because finallySetText reads linkifiedRules, which this call
        // changes.
        setHashTagLinkRule()
        mOriginalText = message?.contentText ?: ""
        // Counts as having attachments whenever the attachments object is non-null, even if it
        // holds no items.
        mHasAttachments = mMessage?.attachments != null
        
        finallySetText(mOriginalText)
    }

    /**
     * Sets the message and then applies the given max line count.
     */
    fun setMessage(message: Message, maxLine: Int) {
        mMessage = message

        setHashTagLinkRule()
        mOriginalText = message.contentText ?: ""
        mHasAttachments = mMessage?.attachments != null

        finallySetText(mOriginalText)

        // Set after rendering; onMeasure only fills in mMaxLine while it is 0, so any non-zero
        // value given here is kept.
        mMaxLine = maxLine
    }

    private fun setHashTagLinkRule() {
        val message = mMessage
        if (message != null && message.canRenderHashTag) {
            // Built once and reused, so on later binds the contains check in addBodyTextRule finds
            // the same instance and skips it.
            if (hashTagLinkRule == null) {
                hashTagLinkRule = LinkifiedRule(HashtagUtil.hashtagPattern, R.color.hashtag_color, false,
                        object : LinkifiedRule.OnTextClickClickListener {
                            override fun onTextClick(v: View?, text: String?) {
                                val hashtag = text ?: ""

                                mMessage?.let { currentMessage ->
                                    mCallback?.apply {
                                        onHashtagClicked(currentMessage, hashtag)
                                    }
                                }
                            }
                        })
            }
            hashTagLinkRule?.let { addBodyTextRule(it) }
        } else {
            // Passing a rule that was never created is a no-op.
            removeBodyTextRule(hashTagLinkRule)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a message and collapsing off, the text is expanded with no line limit. Otherwise an
        // unset limit becomes 3 with attachments and 9 without. For example, a text-only message
        // with collapsing on gets 9.
        if (!mMeasured) {
            if (mMessage != null && !mCollapseTooLongBodyText) {
                mExpand = true
                if (mMaxLine == 0) mMaxLine = Integer.MAX_VALUE
            } else {
                if (mMaxLine == 0) {
                    mMaxLine = if (mHasAttachments) MAX_LINES_HAS_ATTACHMENTS else MAX_LINES_TEXT_ONLY
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun addBodyTextRule(rule: LinkifiedRule) {
        if (!linkifiedRules.contains(rule)) {
           linkifiedRules.add(rule)
        }
    }

    fun removeBodyTextRule(rule: LinkifiedRule?) {
        rule?.apply {
            linkifiedRules.remove(rule)
        }
    }

    private fun finallySetText(text: CharSequence?) {
        // Null or empty text skips markdown rendering and the rules entirely.
        if (text == null || text.isEmpty()) {
            super.setText("")
            return
        }
        
        this.setupMarkwon(text.toString(), {spannable ->
            LinkUtil.linkifyString(spannable, *linkifiedRules.toTypedArray()) as Spannable
        }, webLinkClickable = false)
    }

    override fun onSaveOriginText(text: CharSequence?) {
        // Only text that matches what is shown and ends with a non-blank mMore is ignored; any
        // other text goes to the superclass.
        if (TextUtils.equals(text, getText()) && text != null) {
            val ellipsize = mMore
            if (ellipsize != null && !ellipsize.isBlank() && text.endsWith(ellipsize)) {
                // The text already ends with the "more" suffix, so keep the saved original.
                return
            }
        }
        super.onSaveOriginText(text)
    }

    interface StreamItemBodyTextClickListener {

        fun onBodyLinkClicked(url: String): Boolean

        fun onBodyTextClicked(message: Message)

        /**
         * By default a hashtag tap is treated like a tap on the body.
         */
        fun onHashtagClicked(message: Message, hashtag: String) {
            onBodyTextClicked(message)
        }
    }
}
