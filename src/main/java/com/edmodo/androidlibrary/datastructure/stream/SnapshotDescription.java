/*
 * Describes a snapshot task on top of the metadata and dates held by TaskItem: a string id, a
 * title, a completed count and ids, standards, group ids, a level and a subject. As MessageContent
 * its text is the title. Parceling is layered, with TaskItem's part written and read first and
 * this class's fields following in a fixed order.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.ApiTypes;

import java.util.Date;
import java.util.List;

public class SnapshotDescription extends TaskItem implements MessageContent {

    private final String mId;
    private final String mTitle;
    private int mCompletedCount;
    private String[] mStandards;
    private String[] mGroupIds;
    private final List<Long> mCompletedIds;
    private String mLevel;
    private String mSubject;

    public SnapshotDescription(String id, MessageMetaData metaData, Date date, Date createdDate,
                               String title, int completedCount, String[] standards, String[] groupIds,
                               List<Long> completedIds, String level, String subject) {
        super(metaData, date, createdDate);
        mId = id;
        mTitle = title;
        mCompletedCount = completedCount;
        mStandards = standards;
        mGroupIds = groupIds;
        mCompletedIds = completedIds;
        mLevel = level;
        mSubject = subject;
    }

    private SnapshotDescription(Parcel in) {
        // Must come first, because the superclass reads its own fields from the start of the
        // parcel and this class's fields follow them.
        super(in);
        mId = in.readString();
        mTitle = in.readString();
        mCompletedCount = in.readInt();
        // createStringArray returns a new array, or null when null was written.
        mStandards = in.createStringArray();
        mGroupIds = in.createStringArray();
        // readArrayList rebuilds the list that writeList wrote, loading each Long with the given
        // class loader, and a null list reads back as null.
        mCompletedIds = in.readArrayList(Long.class.getClassLoader());
        mLevel = in.readString();
        mSubject = in.readString();
    }

    public static final Creator<SnapshotDescription> CREATOR = new Creator<SnapshotDescription>() {
        @Override
        public SnapshotDescription createFromParcel(Parcel in) {
            return new SnapshotDescription(in);
        }

        @Override
        public SnapshotDescription[] newArray(int size) {
            return new SnapshotDescription[size];
        }
    };

    @SuppressWarnings("boxing")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Runs before any field here is written, so that the layout matches the Parcel
        // constructor, which reads the superclass part first.
        super.writeToParcel(dest, flags);
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeInt(mCompletedCount);
        dest.writeStringArray(mStandards);
        dest.writeStringArray(mGroupIds);
        dest.writeList(mCompletedIds);
        dest.writeString(mLevel);
        dest.writeString(mSubject);
    }

    @Override
    public int getContentType() {
        return ApiTypes.SNAPSHOT_MESSAGE;
    }

    @Override
    public String getContentText() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getCompletedCount() {
        return mCompletedCount;
    }

    public String[] getStandards() {
        return mStandards;
    }

    public String[] getGroupIds() {
        return mGroupIds;
    }

    public List<Long> getCompletedIds() {
        return mCompletedIds;
    }

    public String getLevel() {
        return mLevel;
    }

    public String getSubject() {
        return mSubject;
    }
}
