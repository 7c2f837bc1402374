/*
 * Holds one reply on a stream message, and its sub-replies are Reply objects again, which forms a
 * tree. Besides the text, creator and creation time, it carries the ids of its message and parent
 * reply, reaction and moderation state, attachments and a timeline item. Identity is by id alone:
 * equals compares only ids and hashCode is the id cast to int, so two replies with the same id but
 * different text are equal. The public Parcel constructor reads fields in the same fixed order
 * writeToParcel writes them, with sub-replies recursing through CREATOR. Only the sub-reply count
 * and list and the reaction fields have setters.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Reply implements Parcelable {
    private final long mId;
    private final String mText;
    private final User mCreator;
    private final Date mCreatedAt;
    private final long mMessageId;
    private final long mParentReplyId;
    /**
     * Holds the total sub-reply count, which is set independently of mSubReplies; nothing here
     * ties it to that list's size.
     */
    private int mTotalSubReplyCount;
    private List<Reply> mSubReplies;
    private int mNumOfReactions;
    private boolean mUserReacted;
    private String mReactionId;
    private boolean mModerated;
    private final AttachmentsSet mAttachments;
    private final TimelineItem mTimelineItem;

    public Reply(long id, String text, User creator, Date createdAt, long messageId, long parentReplyId,
                 int totalSubReplyCount, List<Reply> subReplies, int numOfReactions, boolean userReacted,
                 String reactionId, boolean isModerated, AttachmentsSet attachmentsSet, TimelineItem timelineItem) {
        mId = id;
        mText = text;
        mCreator = creator;
        mCreatedAt = createdAt;
        mMessageId = messageId;
        mParentReplyId = parentReplyId;
        mTotalSubReplyCount = totalSubReplyCount;
        mSubReplies = subReplies;
        mNumOfReactions = numOfReactions;
        mUserReacted = userReacted;
        mReactionId = reactionId;
        mModerated = isModerated;
        mAttachments = attachmentsSet;
        mTimelineItem = timelineItem;
    }

    public Reply(Parcel in) {
        mId = in.readLong();
        mText = in.readString();
        mCreator = in.readParcelable(User.class.getClassLoader());
        mCreatedAt = (Date) in.readSerializable();
        mMessageId = in.readLong();
        mParentReplyId = in.readLong();
        mTotalSubReplyCount = in.readInt();
        mSubReplies = new ArrayList<>();
        // Recurses, because each nested reply is built by this same constructor through CREATOR,
        // so a tree of any depth is read in the order writeTypedList wrote it. A null sub-reply
        // list comes back empty.
        in.readTypedList(mSubReplies, CREATOR);
        mNumOfReactions = in.readInt();
        // The booleans sit in the parcel as ints converted through TypeUtil, at the same positions
        // that writeToParcel uses.
        mUserReacted = TypeUtil.toBoolean(in.readInt());
        mReactionId = in.readString();
        mModerated = TypeUtil.toBoolean(in.readInt());
        mAttachments = in.readParcelable(AttachmentsSet.class.getClassLoader());
        // This read comes last to match the final writeParcelable call, and any new field must be
        // added at the same point in both methods.
        mTimelineItem = in.readParcelable(TimelineItem.class.getClassLoader());
    }

    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel in) {
            return new Reply(in);
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("boxing")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mText);
        dest.writeParcelable(mCreator, flags);
        dest.writeSerializable(mCreatedAt);
        dest.writeLong(mMessageId);
        dest.writeLong(mParentReplyId);
        dest.writeInt(mTotalSubReplyCount);
        dest.writeTypedList(mSubReplies);
        dest.writeInt(mNumOfReactions);
        dest.writeInt(TypeUtil.toInt(mUserReacted));
        dest.writeString(mReactionId);
        dest.writeInt(TypeUtil.toInt(mModerated));
        dest.writeParcelable(mAttachments, flags);
        dest.writeParcelable(mTimelineItem, flags);
    }

    @Override
    public int hashCode(){
        // Keeps only the low 32 bits of the id, so ids 7 and 4294967303 both hash to 7, which
        // still agrees with equals because equal ids give equal hashes.
        return (int) mId;
    }

    @Override
    public boolean equals(Object obj){
        // A null argument fails the instanceof test and returns false, while a subclass instance
        // with the same id counts as equal.
        if(obj instanceof Reply) {
            return ((Reply) obj).getId() == mId;
        } else {
            return false;
        }
    }

    public long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public User getCreator() {
        return mCreator;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public long getParentReplyId() {
        return mParentReplyId;
    }

    public int getTotalSubReplyCount() {
        return mTotalSubReplyCount;
    }

    public void setTotalSubReplyCount(int totalSubReplyCount) {
        mTotalSubReplyCount = totalSubReplyCount;
    }

    public List<Reply> getSubReplies() {
        return mSubReplies;
    }

    public void setSubReplies(List<Reply> subReplies) {
        mSubReplies = subReplies;
    }

    public int getNumOfReactions() {
        return mNumOfReactions;
    }

    public void setNumOfReactions(int numOfReactions){
        mNumOfReactions  = numOfReactions;
    }

    public boolean hasUserReacted() {
        return mUserReacted;
    }

    public void setUserReacted(boolean userReacted) {
        mUserReacted = userReacted;
    }

    public String getReactionId() {
        return mReactionId;
    }

    public void setReactionId(String reactionId) {
        mReactionId = reactionId;
    }

    public boolean isModerated() {
        return mModerated;
    }

    public AttachmentsSet getAttachments() {
        return mAttachments;
    }

    public TimelineItem getTimelineItem() {
        return mTimelineItem;
    }
}
