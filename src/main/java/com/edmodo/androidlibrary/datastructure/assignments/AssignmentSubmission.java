/*
 * Immutable record of one submission: its id, the creating user, submission time, text content,
 * the id of the assignment it belongs to, its attachments and an optional grade. It is parcelled
 * field by field, with the user, attachments and grade as nested Parcelables and the time as a
 * serialized Date.
 */
package com.edmodo.androidlibrary.datastructure.assignments;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.Date;

public class AssignmentSubmission implements Parcelable
{

    private final long mId;
    private final User mCreator;
    private final Date mSubmittedAt;
    private final String mContent;
    /**
     * Kept as an id only; Assignment holds the submission object, not the other way round.
     */
    private final long mAssignmentId;
    private final AttachmentsSet mAttachmentsSet;
    private final Grade mGrade;

    public AssignmentSubmission(long id, User creator, Date submittedAt, String content, long assignmentId, AttachmentsSet attachmentsSet, Grade grade)
    {

        this.mId = id;
        this.mCreator = creator;
        this.mSubmittedAt = submittedAt;
        this.mContent = content;
        this.mAssignmentId = assignmentId;
        this.mAttachmentsSet = attachmentsSet;
        this.mGrade = grade;
    }

    private AssignmentSubmission(Parcel in)
    {

        this.mId = in.readLong();
        this.mCreator = in.readParcelable(User.class.getClassLoader());
        // The cast must match the writeSerializable of a Date in writeToParcel; a null date reads
        // back as null.
        this.mSubmittedAt = (Date) in.readSerializable();
        this.mContent = in.readString();
        this.mAssignmentId = in.readLong();
        this.mAttachmentsSet = in.readParcelable(AttachmentsSet.class.getClassLoader());
        this.mGrade = in.readParcelable(Grade.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeLong(mId);
        dest.writeParcelable(mCreator, flags);
        // The Date goes through Java serialization rather than a plain long, which keeps null
        // possible.
        dest.writeSerializable(mSubmittedAt);
        dest.writeString(mContent);
        dest.writeLong(mAssignmentId);
        dest.writeParcelable(mAttachmentsSet, flags);
        dest.writeParcelable(mGrade, flags);
    }

    public static final Creator<AssignmentSubmission> CREATOR = new Creator<AssignmentSubmission>()
    {

        @Override
        public AssignmentSubmission createFromParcel(Parcel in)
        {

            return new AssignmentSubmission(in);
        }

        @Override
        public AssignmentSubmission[] newArray(int size)
        {

            return new AssignmentSubmission[size];
        }
    };

    public long getId()
    {

        return this.mId;
    }

    public long getAssignmentId()
    {

        return this.mAssignmentId;
    }

    public Date getSubmittedAt()
    {

        // Assignment.isLate calls after on this value, so it must be non-null for any submission
        // attached to an assignment.
        return this.mSubmittedAt;
    }

    public User getCreator()
    {

        return this.mCreator;
    }

    public String getContent()
    {

        return mContent;
    }

    public AttachmentsSet getAttachmentsSet()
    {

        return mAttachmentsSet;
    }

    public Grade getGrade()
    {

        return this.mGrade;
    }
}
