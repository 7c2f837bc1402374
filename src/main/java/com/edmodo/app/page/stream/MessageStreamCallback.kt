/*
 * Click events that a message stream gets from its rows and headers, on top of MessageCallback;
 * onPendingPostHeaderClick alone has an empty default.
 */
package com.edmodo.app.page.stream

import com.edmodo.app.model.datastructure.stream.Message
import com.edmodo.app.page.stream.detail.MessageCallback

interface MessageStreamCallback : MessageCallback {

    fun onFeedbackContainerClick(message: Message?)
    fun onMessageClick(message: Message?)
    fun onMoreAttachmentsClick(message: Message?)
    fun onNewMessageHeaderClick()
    fun onNewMessageHeaderTakePhotoClick()
    fun onPendingPostHeaderClick() {}
    fun onPollActionButtonClick(message: Message?)
}
