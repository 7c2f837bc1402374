/*
 * Holds one graded result: score and total as strings, the grading time, the grader and submitter
 * users, and the task item and standalone grade it refers to, parcelled for passing between
 * Android components. The public constructor sets every field once. The private Parcel constructor
 * rebuilds the same fields in the order writeToParcel writes them, and CREATOR exposes that
 * constructor to the framework.
 */
package com.edmodo.androidlibrary.datastructure.grades;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.TaskItem;

import java.util.Date;

public class Grade implements Parcelable {

    /**
     * Score and total are stored as given, with no numeric parsing, so values such as "8" and "10"
     * come back exactly as passed in.
     */
    private final String mScore;
    private final String mTotal;
    private final Date mGradedAt;
    private final User mGrader;
    private final User mSubmitter;
    private final TaskItem mTaskItem;
    private final StandaloneGrade mStandaloneGrade;

    public Grade(
            String score,
            String total,
            Date gradedAt,
            User grader,
            User submitter,
            TaskItem taskItem,
            StandaloneGrade standaloneGrade) {
        mScore = score;
        mTotal = total;
        mGradedAt = gradedAt;
        mGrader = grader;
        mSubmitter = submitter;
        mTaskItem = taskItem;
        mStandaloneGrade = standaloneGrade;
    }

    /**
     * Each read matches a write in writeToParcel at the same position: two strings, the serialized
     * Date, then four parcelables, each resolved with its own class loader.
     */
    private Grade(Parcel parcel) {
        mScore = parcel.readString();
        mTotal = parcel.readString();
        mGradedAt = (Date) parcel.readSerializable();
        mGrader = parcel.readParcelable(User.class.getClassLoader());
        mSubmitter = parcel.readParcelable(User.class.getClassLoader());
        mTaskItem = parcel.readParcelable(TaskItem.class.getClassLoader());
        mStandaloneGrade = parcel.readParcelable(StandaloneGrade.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mScore);
        dest.writeString(mTotal);
        // Date is not Parcelable, so it goes through Java serialization, and the constructor casts
        // the result of readSerializable back to Date.
        dest.writeSerializable(mGradedAt);
        dest.writeParcelable(mGrader, flags);
        dest.writeParcelable(mSubmitter, flags);
        dest.writeParcelable(mTaskItem, flags);
        dest.writeParcelable(mStandaloneGrade, flags);
    }

    public static final Creator<Grade> CREATOR = new Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel source) {
            return new Grade(source);
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };
    
    // Getters
    public String getScore() {
        return mScore;
    }

    public String getTotal() {
        return mTotal;
    }

    public Date getGradedAt() {
        return mGradedAt;
    }

    public User getSubmitter() {
        return mSubmitter;
    }

    public TaskItem getTaskItem() {
        return mTaskItem;
    }

    public StandaloneGrade getStandaloneGrade() {
        return mStandaloneGrade;
    }
}
