/*
 * Holds per-item metadata for a stream entry and carries it between Android components as a
 * Parcelable: the creator, attachments and recipients, the loaded replies with a separate total
 * reply count, reaction state, the creation time, and moderation and public flags. The private
 * Parcel constructor, reached through CREATOR, reads the fields in exactly the order writeToParcel
 * writes them, so adding or reordering a field means changing both methods together. Replies are
 * nested Reply parcelables read back through Reply.CREATOR. After construction, setters exist only
 * for attachments, the reply list, both counts, the reaction id and the user-reacted flag.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.RecipientList;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Metadata about a specific stream item, ie. its creator, replies, reactions, etc.
 */
public final class MessageMetaData implements Parcelable {

    private User mCreator;
    private AttachmentsSet mAttachments;
    private RecipientList mRecipients;
    /**
     * The replies held on this item can be fewer than the total, since mTotalReplyCount is stored
     * separately and nothing here keeps the two in step.
     */
    private List<Reply> mReplies;
    private int mTotalReplyCount;
    private int mReactionCount;
    private String mReactionId;
    private boolean mUserReacted;
    private Date mCreatedAt;
    private boolean mIsModerated;
    private boolean mIsPublic;

    /**
     * Leaves every reference field null, both counts at zero and every flag false.
     */
    public MessageMetaData() {}

    public MessageMetaData(User creator, AttachmentsSet attachments, RecipientList recipients, List<Reply> replies,
                           int totalReplyCount, int reactionCount, String reactionId, boolean userReacted, Date createdAt, boolean isModerated, boolean isPublic) {
        mCreator = creator;
        mAttachments = attachments;
        mRecipients = recipients;
        mReplies = replies;
        mTotalReplyCount = totalReplyCount;
        mReactionCount = reactionCount;
        mReactionId = reactionId;
        mUserReacted = userReacted;
        mCreatedAt = createdAt;
        mIsModerated = isModerated;
        mIsPublic = isPublic;
    }


    private MessageMetaData(Parcel in) {
        mCreator = in.readParcelable(User.class.getClassLoader());
        mAttachments = in.readParcelable(AttachmentsSet.class.getClassLoader());
        mRecipients = in.readParcelable(RecipientList.class.getClassLoader());
        // A fresh list is needed because readTypedList fills the list it is given, and a reply
        // list written as null comes back as an empty list rather than null.
        mReplies = new ArrayList<>();
        in.readTypedList(mReplies, Reply.CREATOR);
        mTotalReplyCount = in.readInt();
        mReactionCount = in.readInt();
        mReactionId = in.readString();
        // Each boolean was written as an int, so it is read with readInt and converted back
        // through TypeUtil at the same position where it was written.
        mUserReacted = TypeUtil.toBoolean(in.readInt());
        // The cast is needed because readSerializable returns a Serializable, and a null date
        // written by writeSerializable reads back as null.
        mCreatedAt = (Date) in.readSerializable();
        mIsModerated = TypeUtil.toBoolean(in.readInt());
        mIsPublic = TypeUtil.toBoolean(in.readInt());
    }

    public static final Creator<MessageMetaData> CREATOR = new Creator<MessageMetaData>() {
        @Override
        public MessageMetaData createFromParcel(Parcel in) {
            return new MessageMetaData(in);
        }

        @Override
        public MessageMetaData[] newArray(int size) {
            return new MessageMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor field by field, because a parcel has no
        // field names and any mismatch shifts every later read.
        dest.writeParcelable(mCreator, flags);
        dest.writeParcelable(mAttachments, flags);
        dest.writeParcelable(mRecipients, flags);
        dest.writeTypedList(mReplies);
        dest.writeInt(mTotalReplyCount);
        dest.writeInt(mReactionCount);
        dest.writeString(mReactionId);
        dest.writeInt(TypeUtil.toInt(mUserReacted));
        dest.writeSerializable(mCreatedAt);
        dest.writeInt(TypeUtil.toInt(mIsModerated));
        dest.writeInt(TypeUtil.toInt(mIsPublic));
    }

    public User getCreator() {
        return mCreator;
    }

    public AttachmentsSet getAttachments() {
        return mAttachments;
    }

    public void setAttachments(AttachmentsSet attachments) {
        mAttachments = attachments;
    }

    public RecipientList getRecipients() {
        return mRecipients;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up in this object.
     */
    public List<Reply> getReplies() {
        return mReplies;
    }

    public int getTotalReplyCount() {
        return mTotalReplyCount;
    }

    public int getReactionCount() {
        return mReactionCount;
    }

    public String getReactionId() {
        return mReactionId;
    }

    public void setTotalReplyCount(int totalReplyCount) {
        mTotalReplyCount = totalReplyCount;
    }

    public void setReactionCount(int reactionCount) {
        mReactionCount = reactionCount;
    }

    public void setReactionId(String reactionId) {
        mReactionId = reactionId;
    }

    public void setReplies(List<Reply> replies) {
        mReplies = replies;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setUserReacted(boolean userReacted) {
        mUserReacted = userReacted;
    }

    public boolean getUserReacted() {
        return mUserReacted;
    }

    public boolean isModerated() {
        return mIsModerated;
    }

    public boolean isPublic() {
        return mIsPublic;
    }
}
