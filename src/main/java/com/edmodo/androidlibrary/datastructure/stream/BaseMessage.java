/*
 * Base for message-like stream items, joining an integer content type, message metadata and a
 * replaceable MessageContent payload. Most accessors forward straight to the metadata, so reply
 * counts, reactions, creator, recipients and the creation date live there, and those calls need
 * non-null metadata. The content type is written to parcels first and, on reading, picks the class
 * loader for the payload. compareTo orders messages newest first by creation date.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.quizzes.Quiz;
import com.edmodo.androidlibrary.datastructure.recipients.RecipientList;
import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for stream items which are message-like.
 */

public abstract class BaseMessage implements StreamItem, Comparable<BaseMessage> {

    protected final int mContentType;
    protected final MessageMetaData mMetaData;
    /**
     * Not final: setContent can swap the payload after construction.
     */
    private MessageContent mMessageContent;

    protected BaseMessage(int contentType, MessageContent content, MessageMetaData metaData) {
        mContentType = contentType;
        mMetaData = metaData;
        mMessageContent = content;
    }

    public MessageMetaData getMetaData() {
        return mMetaData;
    }

    public int getReplyCount() {
        return mMetaData.getTotalReplyCount();
    }

    public void setReactionId(String id) {
        mMetaData.setReactionId(id);
    }

    public void setReactionCount(int count) {
        mMetaData.setReactionCount(count);
    }

    @Override
    public boolean isMessage() {
        return true;
    }

    /**
     * Throws if no content is set, since getContent is called without a check.
     */
    public String getContentText() {
        return getContent().getContentText();
    }

    public AttachmentsSet getAttachments() {
        // Attachments come from the content when it is a TimelineItem, otherwise from the
        // metadata, and are null only when the metadata is null too.
        if (mMessageContent instanceof TimelineItem) {
            return ((TimelineItem) mMessageContent).getAttachments();
        } else if (mMetaData != null) {
            return mMetaData.getAttachments();
        } else {
            return null;
        }
    }

    public int getReactionCount() {
        return mMetaData.getReactionCount();
    }

    public int getTotalReplyCount() {
        return mMetaData.getTotalReplyCount();
    }

    public void setTotalReplyCount(int count) {
        mMetaData.setTotalReplyCount(count);
    }

    public List<Reply> getReplies() {
        return mMetaData.getReplies();
    }

    public void setReplies(List<Reply> replies) {
        mMetaData.setReplies(replies);
    }

    public User getCreator() {
        return mMetaData.getCreator();
    }

    public String getReactionId() {
        return mMetaData.getReactionId();
    }

    public RecipientList getRecipients() {
        return mMetaData.getRecipients();
    }

    public String getRecipientsString() {
        // A null recipient list gives an empty string rather than null.
        RecipientList recipientList = mMetaData.getRecipients();
        if (recipientList != null) {
            return recipientList.toString();
        } else {
            return "";
        }
    }

    public MessageContent getContent() {
        return mMessageContent;
    }

    public void setContent(MessageContent content) {
        mMessageContent = content;
    }

    public Date getCreatedAt() {
        return mMetaData.getCreatedAt();
    }

    public int getContentType() {
        return mContentType;
    }

    public void setUserReacted(boolean userReacted) {
        mMetaData.setUserReacted(userReacted);
    }

    public boolean getUserReacted() {
        return mMetaData.getUserReacted();
    }

    // Picks the class loader of the content class matching the stream item type
    private ClassLoader getContentClassLoader() {
        // Any type not listed throws IllegalArgumentException, which makes the parcel constructor
        // fail for that type.
        switch (mContentType) {
            case ApiTypes.NOTE:
                return Note.class.getClassLoader();
            case ApiTypes.CREATE_MESSAGE:
                return CreateMessageItem.class.getClassLoader();
            case ApiTypes.EVENT:
                return Event.class.getClassLoader();
            case ApiTypes.POLL:
                return Poll.class.getClassLoader();
            case ApiTypes.ASSIGNMENT:
                return Assignment.class.getClassLoader();
            case ApiTypes.QUIZ:
                return Quiz.class.getClassLoader();
            case ApiTypes.APP_MESSAGE:
                return AppMessage.class.getClassLoader();
            case ApiTypes.TIMELINE_ITEM:
                return TimelineItem.class.getClassLoader();
            case ApiTypes.SNAPSHOT_MESSAGE:
                return SnapshotDescription.class.getClassLoader();
            case ApiTypes.TASK:
                return Task.class.getClassLoader();
            default:
                throw new IllegalArgumentException("Cannot get class loader for type: "
                        + mContentType);
        }
    }

    /**
     * Protected so a subclass can supply another loader; it runs from the parcel constructor
     * before any subclass field is set, so an override cannot rely on those fields.
     */
    protected ClassLoader getMetaDataClassLoader() {
        return MessageMetaData.class.getClassLoader();
    }

    protected BaseMessage(Parcel parcel) {
        // The type is read first because getContentClassLoader switches on it below.
        mContentType = parcel.readInt();
        mMetaData = parcel.readParcelable(getMetaDataClassLoader());
        mMessageContent = parcel.readParcelable(getContentClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor: type, then metadata, then content.
        dest.writeInt(mContentType);
        dest.writeParcelable(mMetaData, flags);
        dest.writeParcelable(mMessageContent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(@NotNull BaseMessage another) {
        // The arguments are swapped to reverse the order: a message created at 10:00 compared with
        // one from 9:00 gives a negative result, so sorting puts it first. Both creation dates
        // must be non-null.
        return another.getCreatedAt().compareTo(getCreatedAt());
    }
}
