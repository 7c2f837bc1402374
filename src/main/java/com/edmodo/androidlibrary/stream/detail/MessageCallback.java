package com.edmodo.androidlibrary.stream.detail;

import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.Topic;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Message;
import com.edmodo.androidlibrary.datastructure.stream.PollAnswer;
import com.edmodo.androidlibrary.datastructure.stream.SnapshotDescription;
import com.edmodo.androidlibrary.datastructure.stream.TemplateMessage;

/**
 * Click and state hooks for a message row. The is... methods are queried while binding to show
 * pending states, so they should be cheap and have no side effects.
 */
public interface MessageCallback {

    /**
     * Called when a user's avatar is clicked.
     *
     * @param user User whose avatar was clicked.
     */
    void onAvatarClick(User user);

    /**
     * Called when a group is clicked.
     *
     * @param group Group to launch.
     */
    void onGroupClick(Group group);

    /**
     * Called when a community is clicked.
     *
     * @param community Community to launch.
     */
    void onCommunityClick(Community community);

    /**
     * Called when a topic is clicked.
     *
     * @param topic Topic to launch.
     */
    void onTopicClick(Topic topic);

    /**
     * Called when this message's like button is clicked.
     *
     * @param message Message associated with this like button.
     */
    void onLikeButtonClick(Message message);

    /**
     * Indicates that a request associated with this message's like button is in progress.
     *
     * @param messageId Message id to check.
     * @return True if a request is pending for that message's like button.
     */
    boolean isMessageBeingReactedTo(long messageId);

    /**
     * Called when this message's like count text has been clicked.
     *
     * @param message Not null. Message associated with the count text.
     */
    void onLikeCountTextClick(Message message);

    /**
     * Called when this message's comment button is clicked.
     *
     * @param message Message associated with this button.
     */
    void onCommentButtonClick(Message message);

    /**
     * Called when this message's share button is clicked.
     *
     * @param message Message associated with this button.
     */
    void onShareButtonClick(Message message);

    /**
     * Called when this message's menu button is clicked.
     *
     * @param message Message associated with the menu button.
     */
    void onMenuClick(Message message);

    /**
     * Indicates that an item in the media preview has been clicked.
     *
     * @param message       Message associated with the media preview.
     * @param pagerPosition The position of the item that was selected.
     */
    void onMediaPreviewItemClick(Message message, int pagerPosition);

    /**
     * Called when this message's quiz button has been clicked.
     *
     * @param message Message associated with the button.
     */
    void onQuizActionButtonClick(Message message);

    /**
     * Called when this message's assignment button has been clicked.
     *
     * @param message Message associated with the button.
     */
    void onAssignmentActionButtonClick(Message message);

    /**
     * Called when one of this message's poll vote buttons has been clicked.
     *
     * @param answer Poll answer that the button is associated with.
     */
    void onPollVoteButtonClick(PollAnswer answer);

    /**
     * Indicates whether this message's poll is in the process of being voted on.
     *
     * @return True if voting is currently in progress.
     */
    boolean isPollVotingInProgress();

    /**
     * Called when this message's Snapshot Description's button is clicked.
     *
     * @param snapshotDescription Snapshot Description linked to the clicked action button.
     */
    void onSnapshotActionButtonClick(SnapshotDescription snapshotDescription);

    /**
     * Called when this message's Template Message's button is clicked.
     *
     * @param templateMessage Template Message linked to the clicked action button.
     */
    void onTemplateMessageActionButtonClick(TemplateMessage templateMessage);
}
