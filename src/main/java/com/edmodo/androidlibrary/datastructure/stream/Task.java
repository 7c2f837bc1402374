/*
 * Immutable stream content describing a task with a title, due date, metadata, its class,
 * category, description and status. The public constructor and the parcel constructor fill the
 * same fields. writeToParcel and the private Parcel constructor must keep the same field order,
 * because a parcel is read back by position. getCategory is the one accessor that changes its
 * value, capitalising the first letter, and getContentType tags the content as ApiTypes.TASK.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.ApiTypes;

import java.util.Date;

/**
 * Represents a task in people stream.
 */
public class Task implements MessageContent {

    private final long mId;
    private final String mTitle;
    private final Date mDueDate;

    private final MessageMetaData mMessageMetaData;

    private final TaskClass mTaskClass;
    private final String mCategory;
    private final String mDescription;
    private final String mStatus;

    public Task(long id, String title, Date dueDate, MessageMetaData messageMetaData,
            TaskClass taskClass, String category, String description, String status) {
        mId = id;
        mTitle = title;
        mDueDate = dueDate;
        mMessageMetaData = messageMetaData;
        mTaskClass = taskClass;
        mCategory = category;
        mDescription = description;
        mStatus = status;
    }

    /**
     * Used only by CREATOR. It reads fields in exactly the order writeToParcel writes them, so
     * adding or moving a field means changing both methods.
     */
    private Task(Parcel in) {
        mId = in.readLong();
        mTitle = in.readString();
        mDueDate = (Date) in.readSerializable();
        // The class loader lets the parcel create the nested MessageMetaData and TaskClass
        // instances.
        mMessageMetaData = in.readParcelable(MessageMetaData.class.getClassLoader());
        mTaskClass = in.readParcelable(TaskClass.class.getClassLoader());
        mCategory = in.readString();
        mDescription = in.readString();
        mStatus = in.readString();
    }

    @Override
    public String getContentText() {
        return mTitle;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mTitle);
        out.writeSerializable(mDueDate);
        out.writeParcelable(mMessageMetaData, flags);
        out.writeParcelable(mTaskClass, flags);
        out.writeString(mCategory);
        out.writeString(mDescription);
        out.writeString(mStatus);
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Date getDueDate() {
        return mDueDate;
    }

    public TaskClass getTaskClass() {
        return mTaskClass;
    }

    /**
     * This method will take the first char and format it to capital form.
     *
     * @return category string with capital first char.
     */
    public String getCategory() {
        // A null or empty category is returned unchanged, which keeps substring from failing on
        // it.
        if (TextUtils.isEmpty(mCategory) || mCategory.length() < 1) {
            return mCategory;
        }

        // Only the first character is upper-cased, using the default locale, and the rest is left
        // as it is; for example "homework" becomes "Homework" and "hW" becomes "HW".
        String firstChar = mCategory.substring(0, 1);
        return firstChar.toUpperCase() + mCategory.substring(1);
    }

    public String getDescription() {
        return mDescription;
    }

    public String getStatus() {
        return mStatus;
    }

    public MessageMetaData getMessageMetaData() {
        return mMessageMetaData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    @Override
    public int getContentType() {
        return ApiTypes.TASK;
    }
}
