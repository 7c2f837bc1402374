/*
 * Writes a one-line summary of a message's reactions, replies and attachments into the search
 * row's footer. Each count is rendered with its own plural string, and the pieces are joined in
 * that order. The footer root view, not the text, is what the view holder makes clickable.
 */
package com.edmodo.app.page.search.view

import android.view.View
import android.widget.TextView
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.AttachmentsSet
import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.views.IMessageFooter

class StreamResultFooter(`view`: View) : IMessageFooter {
    private val mRoot: View
    private val mTvFooter: TextView

    init {
        mRoot = view.findViewById<View>(R.id.footerRootView)
        mTvFooter = view.findViewById<TextView>(R.id.tvFooter)
    }

    override fun setFooter(message: Message?) {
        mTvFooter.text = getFooterString(message)
    }

    /**
     * Example: 3 reactions, 1 reply and no attachments give the like and comment strings only. A
     * null message yields empty text. Null or empty attachments add nothing.
     */
    private fun getFooterString(message: Message?): String {
        if (message == null) {
            return ""
        }
        val footer = StringBuilder()
        var quantity = message.numReactions
        footer.append(Edmodo.getQuantityString(R.plurals.search_footer_like, quantity, quantity))
        quantity = message.numReplies
        footer.append(Edmodo.getQuantityString(R.plurals.search_footer_comment,
                quantity, quantity))
        val attachments: AttachmentsSet? = message.attachments
        if (attachments != null) {
            quantity = attachments.allAttachments.size
            if (quantity > 0) {
                footer.append(Edmodo.getQuantityString(R.plurals.search_footer_attachment,
                        quantity, quantity))
            }
        }
        return footer.toString()
    }

    /**
     * Search rows draw no divider, so both divider calls do nothing.
     */
    override fun showFooterDivider() {
    }

    override fun hideFooterDivider() {
    }

    override fun getRootView(): View {
        return mRoot
    }
}
