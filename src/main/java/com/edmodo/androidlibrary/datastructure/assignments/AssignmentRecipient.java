/*
 * Groups a recipient user with an assignment and that user's submission, and gives the group an
 * identity based on the recipient alone. The three nested objects are written to and read from a
 * Parcel in the same order, each with its own class's loader.
 */
package com.edmodo.androidlibrary.datastructure.assignments;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;

/**
 * Links together a recipient, an assignment and the recipient's submission.
 */

public class AssignmentRecipient implements Parcelable
{

    private final User mRecipient;
    private final Assignment mAssignment;
    private final AssignmentSubmission mAssignmentSubmission;

    public AssignmentRecipient(User recipient, Assignment assignment, AssignmentSubmission assignmentSubmission)
    {

        mRecipient = recipient;
        mAssignment = assignment;
        mAssignmentSubmission = assignmentSubmission;
    }

    private AssignmentRecipient(Parcel in)
    {

        mRecipient = in.readParcelable(User.class.getClassLoader());
        mAssignment = in.readParcelable(Assignment.class.getClassLoader());
        // Any of the three may have been written as null and then reads back as null.
        mAssignmentSubmission = in.readParcelable(AssignmentSubmission.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeParcelable(mRecipient, flags);
        dest.writeParcelable(mAssignment, flags);
        dest.writeParcelable(mAssignmentSubmission, flags);
    }

    @Override
    public boolean equals(Object obj)
    {

        // Two entries are equal when their recipients share an id, whatever the assignment or
        // submission. Both recipients must be non-null here, and hashCode uses the same id, so the
        // two stay consistent in hash-based collections.
        if (obj instanceof AssignmentRecipient)
        {
            return ((AssignmentRecipient) obj).getRecipient().getId() == this.mRecipient.getId();
        }
        return false;
    }

    @Override
    public int hashCode()
    {

        // Low 32 bits of the recipient id; entries that are equal therefore always hash alike.
        return (int) mRecipient.getId();
    }

    public static final Creator<AssignmentRecipient> CREATOR = new Creator<AssignmentRecipient>()
    {

        @Override
        public AssignmentRecipient createFromParcel(Parcel source)
        {

            return new AssignmentRecipient(source);
        }

        @Override
        public AssignmentRecipient[] newArray(int size)
        {

            return new AssignmentRecipient[size];
        }
    };

    public User getRecipient()
    {

        return this.mRecipient;
    }

    public Assignment getAssignment()
    {

        return this.mAssignment;
    }

    public AssignmentSubmission getAssignmentSubmission()
    {

        return this.mAssignmentSubmission;
    }
}
