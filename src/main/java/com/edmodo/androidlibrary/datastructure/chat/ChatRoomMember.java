/*
 * Links a user to a chat room with a last-seen time, and passes the link through a Parcel whose
 * write and read orders mirror each other. Only the id and user have getters.
 */
package com.edmodo.androidlibrary.datastructure.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.Date;

public class ChatRoomMember implements Parcelable {

    public final static Creator<ChatRoomMember> CREATOR = new Creator<ChatRoomMember>() {
        @Override
        public ChatRoomMember createFromParcel(Parcel in) {
            return new ChatRoomMember(in);
        }

        @Override
        public ChatRoomMember[] newArray(int size) {
            return new ChatRoomMember[size];
        }
    };

    private final long mId;
    private final long mChatRoomId;
    private final Date mLastSeenAt;
    private final User mUser;

    public ChatRoomMember (long id, long chatRoomId, Date lastSeenAt, User user) {
        mId         = id;
        mChatRoomId = chatRoomId;
        mLastSeenAt = lastSeenAt;
        mUser       = user;
    }

    /**
     * Reads in writeToParcel's order. The Date travels through Java serialization, so a null
     * last-seen time round trips as null.
     */
    private ChatRoomMember (Parcel in) {
        mId         = in.readLong();
        mChatRoomId = in.readLong();
        mLastSeenAt = (Date) in.readSerializable();
        mUser       = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mChatRoomId);
        dest.writeSerializable(mLastSeenAt);
        dest.writeParcelable(mUser, flags);
    }

    public long getId() {
        return mId;
    }

    public User getUser() {
        return mUser;
    }

}
