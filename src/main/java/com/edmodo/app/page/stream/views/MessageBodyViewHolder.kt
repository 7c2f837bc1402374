/*
 * Binds one message body in a recycler row by forwarding each IMessageBody call to a single text
 * view. That view is looked up once, at construction, so the row inflated from LAYOUT_ID must
 * contain textViewMessageBody. setBody renders the message and also tags the view with its id, or
 * with null when the message is null.
 */
package com.edmodo.app.page.stream.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.util.LinkifiedRule

class MessageBodyViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView), IMessageBody {
    private val mMessageBodyTextView: StreamContentTextView

    override fun getRootView(): View {
        return mMessageBodyTextView
    }

    override fun setBody(message: Message?) {
        mMessageBodyTextView.setMessage(message)
        mMessageBodyTextView.tag = message?.id
    }

    /**
     * A null rule is skipped; rules added on earlier binds of this recycled holder are not cleared
     * here.
     */
    override fun setKeywordRule(keywordRule: LinkifiedRule?) {
        if (keywordRule != null) {
            mMessageBodyTextView.addBodyTextRule(keywordRule)
        }
    }

    override fun setStreamItemBodyTextClickListener(
        listener: StreamContentTextView.StreamItemBodyTextClickListener?
    ) {
        mMessageBodyTextView.setStreamItemBodyTextClickListener(listener)
    }

    override fun setCollapseTooLongBodyText(collapseTooLongBodyText: Boolean) {
        mMessageBodyTextView.setCollapseTooLongBodyText(collapseTooLongBodyText)
    }

    init {
        mMessageBodyTextView = itemView.findViewById(R.id.textViewMessageBody)
    }

    companion object {
        /**
         * Layout whose inflated view this holder expects as itemView.
         */
        val LAYOUT_ID = R.layout.lib_message_body
    }
}
