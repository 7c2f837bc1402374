/*
 * Pairs one student's assignment submission with that student's grade and carries both across
 * Parcels. isGraded only tests whether a grade object is present, so an ungraded pair is one built
 * without a grade.
 */
package com.edmodo.androidlibrary.datastructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.assignments.AssignmentSubmission;
import com.edmodo.androidlibrary.datastructure.grades.Grade;

public class SubmissionAndGrade implements Parcelable {

    private final AssignmentSubmission mAssignmentSubmission;
    private final Grade mGrade;

    /**
     * Contains the submission and grade information for a single student
     *
     * @param grade can be null if the assignment is not graded
     */
    public SubmissionAndGrade(AssignmentSubmission assignmentSubmission, Grade grade) {
        mAssignmentSubmission = assignmentSubmission;
        mGrade = grade;
    }

    //===================================================
    // Accessors
    //===================================================

    public AssignmentSubmission getAssignmentSubmission() {
        return mAssignmentSubmission;
    }

    public Grade getGrade() {
        return mGrade;
    }

    public boolean isGraded() {
        // True only when a Grade object exists; the grade's own contents are not checked.
        return (mGrade != null);
    }

    //===================================================
    // Parcelable
    //===================================================


    public SubmissionAndGrade(Parcel parcel) {
        mAssignmentSubmission = parcel.readParcelable(AssignmentSubmission.class.getClassLoader());
        // writeParcelable stores a null grade as a null marker and readParcelable returns null for
        // it, so isGraded gives the same answer after a round trip.
        mGrade = parcel.readParcelable(Grade.class.getClassLoader());
    }

    public static final Parcelable.Creator<SubmissionAndGrade> CREATOR = new Parcelable.Creator<SubmissionAndGrade>() {
        @Override
        public SubmissionAndGrade createFromParcel(Parcel parcel) {
            return new SubmissionAndGrade(parcel);
        }

        @Override
        public SubmissionAndGrade[] newArray(int size) {
            return new SubmissionAndGrade[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The submission is written before the grade, matching the reads in the Parcel
        // constructor.
        dest.writeParcelable(mAssignmentSubmission, flags);
        dest.writeParcelable(mGrade, flags);
    }
}
