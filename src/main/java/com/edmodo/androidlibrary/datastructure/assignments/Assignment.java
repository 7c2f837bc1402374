/*
 * Models one assignment as a TaskItem, with a title, description, creation date, turned-in count,
 * lock-after-due flag, and an optional submission and grade. The submission drives isSubmitted and
 * isLate, and when one is given the constructor also copies its time into the parent. Parcelling
 * writes the parent's fields first, then this class's fields in a fixed order that the Parcel
 * constructor reads back identically.
 */
package com.edmodo.androidlibrary.datastructure.assignments;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.grades.Grade;
import com.edmodo.androidlibrary.datastructure.stream.MessageMetaData;
import com.edmodo.androidlibrary.datastructure.stream.TaskItem;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;

/**
 * Assignment structure.
 */
public class Assignment extends TaskItem implements Attachable, LongIdentifiable
{

    private final long mId;
    private final String mTitle;
    private final String mDescription;
    private final Date mCreatedAt;
    private final int mTurnedInCount;
    private final boolean mLockAfterDue;
    private AssignmentSubmission mSubmission;
    /**
     * The public constructor does not set this, so it stays null until setGrade is called or a
     * parcel supplies one.
     */
    private Grade mGrade;

    public Assignment(long id, String title, String description, Date createdAt, Date dueAt, int turnedInCount, boolean lockAfterDue, MessageMetaData metaData, AssignmentSubmission submission)
    {
        // The due date goes to the parent; the third argument is passed as null.
        super(metaData, dueAt, null);
        mId = id;
        mTitle = title;
        mDescription = description;
        mCreatedAt = createdAt;
        mTurnedInCount = turnedInCount;
        mLockAfterDue = lockAfterDue;
        mSubmission = submission;
        // With no submission, neither parent setter is called.
        if (mSubmission != null)
        {
            setIsSubmitted(true);
            setSubmittedAt(mSubmission.getSubmittedAt());
        }
    }

    private Assignment(Parcel in)
    {

        // The parent's fields come first in the parcel, so super(in) must run before any field
        // here is read, mirroring writeToParcel.
        super(in);
        mId = in.readLong();
        mTitle = in.readString();
        mDescription = in.readString();
        mCreatedAt = (Date) in.readSerializable();
        mTurnedInCount = in.readInt();
        // The lock flag travels as an int through TypeUtil, matching TypeUtil.toInt in
        // writeToParcel.
        mLockAfterDue = TypeUtil.toBoolean(in.readInt());
        mSubmission = in.readParcelable(AssignmentSubmission.class.getClassLoader());
        mGrade = in.readParcelable(Grade.class.getClassLoader());
    }

    @Override
    public int getContentType()
    {

        return ApiTypes.ASSIGNMENT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        super.writeToParcel(dest, flags);

        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeSerializable(mCreatedAt);
        dest.writeInt(mTurnedInCount);
        dest.writeInt(TypeUtil.toInt(mLockAfterDue));
        dest.writeParcelable(mSubmission, flags);
        dest.writeParcelable(mGrade, flags);
    }

    public static final Creator<Assignment> CREATOR = new Creator<Assignment>()
    {

        @Override
        public Assignment createFromParcel(Parcel in)
        {

            return new Assignment(in);
        }

        @Override
        public Assignment[] newArray(int size)
        {

            return new Assignment[size];
        }
    };

    @Override
    public int hashCode()
    {

        // The cast keeps only the low 32 bits of the id, so for example ids 1 and 4294967297 give
        // the same hash.
        return (int) mId;
    }

    @Override
    public String getTitle()
    {

        return mTitle;
    }

    @Override
    public long getId()
    {

        return mId;
    }

    @Override
    public String getContentText()
    {

        return this.mDescription;
    }

    @Override
    public boolean isSubmitted()
    {

        // Answered from the submission field, so a later setSubmission(null) makes this false.
        return this.mSubmission != null;
    }

    @Override
    public boolean isLate()
    {

        Date dueDate = getDueAt();
        // With a submission, late means its time falls after the due date: due at noon and
        // submitted at 12:05 gives true, while 11:55 or exactly noon gives false. Without a
        // submission, the result is DateUtil.isBeforeCurrentDate of the due date.
        if (mSubmission != null)
        {
            return mSubmission.getSubmittedAt().after(dueDate);
        }
        else
        {
            return DateUtil.isBeforeCurrentDate(dueDate);
        }
    }

    public Date getCreatedAt()
    {

        return this.mCreatedAt;
    }

    public boolean isLockedAfterDue()
    {

        return this.mLockAfterDue;
    }

    public void setSubmission(AssignmentSubmission submission)
    {

        // Only this field changes. isSubmitted and isLate read it directly, while the values
        // passed to setIsSubmitted and setSubmittedAt in the constructor are left as they were.
        this.mSubmission = submission;
    }

    public AssignmentSubmission getSubmission()
    {

        return this.mSubmission;
    }

    public void setGrade(Grade grade)
    {

        this.mGrade = grade;
    }

    public Grade getGrade()
    {

        return this.mGrade;
    }

    public String getDescription()
    {

        return this.mDescription;
    }
}
