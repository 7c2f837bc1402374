/*
 * Binds a search result's message text into a StreamContentTextView found inside the row. The view
 * holder feeds this class the message, the text click listener, the collapse flag and the keyword
 * highlight rule. The text view itself is the body's root, so body click listeners land on it.
 */
package com.edmodo.app.page.search.view

import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.page.stream.views.IMessageBody
import com.edmodo.app.util.LinkifiedRule

class StreamResultBody(`view`: View) : IMessageBody {
    private val mTvBody: StreamContentTextView

    init {
        mTvBody = view.findViewById<StreamContentTextView>(R.id.textViewMessageBody)
    }

    /**
     * A null message leaves the previous text and tag in place. The tag records the id of the
     * message shown.
     */
    override fun setBody(message: Message?) {
        if (message != null) {
            mTvBody.setMessage(message)
            mTvBody.tag = message.id
        }
    }

    override fun setStreamItemBodyTextClickListener(listener: StreamContentTextView.StreamItemBodyTextClickListener?) {
        mTvBody.setStreamItemBodyTextClickListener(listener)
    }

    override fun setCollapseTooLongBodyText(collapseTooLongBodyText: Boolean) {
        mTvBody.setCollapseTooLongBodyText(collapseTooLongBodyText)
    }

    /**
     * A null rule is ignored. Non-null rules are added to the text view rather than replacing
     * earlier ones.
     */
    override fun setKeywordRule(keywordRule: LinkifiedRule?) {
        if (keywordRule != null) {
            mTvBody.addBodyTextRule(keywordRule)
        }
    }

    override fun getRootView(): View {
        return mTvBody
    }
}
