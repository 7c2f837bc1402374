/*
 * Contract for the body part of a stream message view: filled from a message, set to collapse long
 * text, given a LinkifiedRule for keywords and a text click listener.
 */
package com.edmodo.app.page.stream.views

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.list.view.StreamContentTextView
import com.edmodo.app.util.LinkifiedRule

interface IMessageBody : OnGetViewHolderRootView {

    fun setBody(message: Message?)

    fun setCollapseTooLongBodyText(collapseTooLongBodyText: Boolean)

    fun setKeywordRule(keywordRule: LinkifiedRule?)

    fun setStreamItemBodyTextClickListener(listener: StreamContentTextView.StreamItemBodyTextClickListener?)

}
