package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.RecipientList;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;

/**
 * Represents a task layout in people stream.
 */
public abstract class TaskItem implements MessageContent {


    private final Date mDueAt;
    private final MessageMetaData mMessageMetaData;

    private boolean mSubmitted;
    private Date mSubmittedAt;

    /**
     * Basic constructor
     *
     * @param messageMetaData Meta data (creator, recipients, ...), base for any stream item
     * @param dueAt Date at which this task is due
     * @param submittedAt Date at which this task has been submitted (can be null)
     */
    public TaskItem(MessageMetaData messageMetaData, Date dueAt, Date submittedAt) {
        mDueAt = dueAt;
        mMessageMetaData = messageMetaData;
        // The submitted flag starts from whether a submission date exists, but the two setters
        // later change each independently.
        mSubmitted = submittedAt != null;
        mSubmittedAt = submittedAt;
    }

    /**
     * Read order (due date, flag, submitted date, metadata) must match writeToParcel exactly.
     */
    protected TaskItem(Parcel in) {
        mDueAt = (Date) in.readSerializable();
        mSubmitted = TypeUtil.toBoolean(in.readInt());
        mSubmittedAt = (Date) in.readSerializable();
        mMessageMetaData = in.readParcelable(MessageMetaData.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(mDueAt);
        // The boolean goes through the parcel as an int through TypeUtil, and the constructor
        // decodes it the same way.
        out.writeInt(TypeUtil.toInt(mSubmitted));
        out.writeSerializable(mSubmittedAt);
        out.writeParcelable(mMessageMetaData, flags);
    }

    /**
     * Date on which the task was submitted
     *
     * @return Submitted At
     */
    public Date getSubmittedAt() {
        return mSubmittedAt;
    }

    /**
     * Define the date at which the user has submitted his task
     */
    public void setSubmittedAt(Date date) {
        mSubmittedAt = date;
    }

    /**
     * Is this task submitted
     *
     * @return true if submitted, false otherwise
     */
    public boolean isSubmitted() {
        return mSubmitted;
    }

    /**
     * Define if the task is submitted
     */
    public void setIsSubmitted(boolean submitted) {
        mSubmitted = submitted;
    }

    /**
     * Is the task or item late
     *
     * @return true if the item/task has been submitted late or isn't submitted and is late
     */
    public boolean isLate() {
        // If setIsSubmitted(true) is called while mSubmittedAt is null, this throws
        // NullPointerException; a null mDueAt throws in either branch.
        if (mSubmitted) {
            // Submitting exactly at the due instant is not late, because the comparison is strict.
            return mSubmittedAt.getTime() > mDueAt.getTime();
        } else {
            // The unsubmitted result depends on the current clock, so it can change between calls.
            return mDueAt.getTime() < System.currentTimeMillis();
        }
    }

    /**
     * Due date of the task
     *
     * @return Due date
     */
    public Date getDueAt() {
        return mDueAt;
    }

    /**
     * Convenience method to get the attachments of the task
     *
     * @return Attachments
     */
    public AttachmentsSet getAttachmentsSet() {
        return mMessageMetaData.getAttachments();
    }

    /**
     * Convenience method to get creator of the task
     *
     * @return Creator
     */
    public User getCreator() {
        return mMessageMetaData.getCreator();
    }

    /**
     * Convenience method to get recipients of the task
     *
     * @return Recipients
     */
    public RecipientList getRecipients() {
        return mMessageMetaData.getRecipients();
    }

    /**
     * Convenience method to get recipient string of the task
     *
     * @return Recipient string
     */
    public String getRecipientsString() {
        // Throws NullPointerException if the metadata holds no recipient list.
        return mMessageMetaData.getRecipients().toString();
    }

    /**
     * Get raw meta data from the task
     *
     * @return Meta data object
     */
    protected MessageMetaData getMessageMetaData() {
        return mMessageMetaData;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
