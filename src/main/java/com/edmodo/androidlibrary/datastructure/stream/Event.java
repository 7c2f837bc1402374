/*
 * Message content for an event: an id, a description that doubles as its content text, start, end
 * and optional present-at times, the message metadata and a dismissed flag. All fields cross
 * Parcels in a fixed order, the dates as serialized objects so null dates survive the trip.
 */
package com.edmodo.androidlibrary.datastructure.stream;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.ApiTypes;
import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.Date;

/**
 * Defines an event item
 */
public class Event implements MessageContent {
    private final long mId;
    private final String mDescription;
    private final Date mStartsAt;
    private final Date mEndsAt;
    private MessageMetaData mMessageMetaData;
    private boolean mDismissed;
    /**
     * Null until setPresentAt is called; the main constructor does not set it.
     */
    private Date mPresentAt;

    public Event(long id, String description,
                 Date startsAt, Date endsAt,
                 MessageMetaData messageMetaData,
                 boolean dismissed) {
        mId = id;
        mDescription = description;
        mStartsAt = startsAt;
        mEndsAt = endsAt;
        mMessageMetaData = messageMetaData;
        mDismissed = dismissed;
    }

    /**
     * Copies references, so the copy shares the Date objects and metadata with the source;
     * mDismissed is not copied and stays false.
     */
    public Event(Event eventToCopy) {
        mId = eventToCopy.getId();
        mDescription = eventToCopy.getDescription();
        mStartsAt = eventToCopy.getStartsAt();
        mEndsAt = eventToCopy.getEndsAt();
        mPresentAt = eventToCopy.getPresentAt();
        mMessageMetaData = eventToCopy.getMessageMetaData();
    }

    public long getId() {
        return mId;
    }

    public void setPresentAt(Date presentAt) {
        mPresentAt = presentAt;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Needs non-null metadata.
     */
    public User getCreator() {
        return mMessageMetaData.getCreator();
    }

    public Date getPresentAt() {
        return mPresentAt;
    }

    public MessageMetaData getMessageMetaData() {
        return mMessageMetaData;
    }

    public Date getStartsAt() {
        return mStartsAt;
    }

    public Date getEndsAt() {
        return mEndsAt;
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    @Override
    public String getContentText() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getContentType() {
        return ApiTypes.EVENT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mDescription);
        // writeSerializable accepts null and readSerializable returns it, so unset dates
        // round-trip.
        dest.writeSerializable(mStartsAt);
        dest.writeSerializable(mEndsAt);
        dest.writeSerializable(mPresentAt);
        dest.writeParcelable(mMessageMetaData, flags);
        // The flag goes as 1 or 0; reading treats only 1 as true.
        dest.writeInt((mDismissed) ? 1 : 0);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    private Event(Parcel parcel) {
        mId = parcel.readLong();
        mDescription = parcel.readString();
        mStartsAt = (Date) parcel.readSerializable();
        mEndsAt = (Date) parcel.readSerializable();
        mPresentAt = (Date) parcel.readSerializable();
        mMessageMetaData = parcel.readParcelable(MessageMetaData.class.getClassLoader());
        mDismissed = parcel.readInt() == 1;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
