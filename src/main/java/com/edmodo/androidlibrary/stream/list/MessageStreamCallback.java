/*
 * Declares the click events a message stream list reports beyond MessageCallback: the new-message
 * header and its photo action, plus per-message taps. BaseMessageViewHolder calls onMessageClick
 * on row taps, and MessageAttachmentsViewHolder calls onMoreAttachmentsClick.
 */
package com.edmodo.androidlibrary.stream.list;

import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.stream.detail.MessageCallback;

/**
 * Interface for the message (post/assignment/quiz/worksheet) stream UI elements.
 */
public interface MessageStreamCallback extends MessageCallback {

    void onNewMessageHeaderClick();

    void onNewMessageHeaderTakePhotoClick();

    void onMessageClick(Message message);

    void onFeedbackContainerClick(Message message);

    void onMoreAttachmentsClick(Message message);

    void onPollActionButtonClick(Message message);

}
