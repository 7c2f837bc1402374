/*
 * A chat room: id, type, title, visibility, read-only flag, creator, unread count, recent messages
 * and observed user ids, passed between components through a Parcel. Static helpers turn the
 * server's type and visibility strings into private int codes and, unlike
 * ChatMessage.getTypeInteger, throw on anything unrecognised. writeToParcel and the Parcel
 * constructor follow the same field order.
 */
package com.edmodo.androidlibrary.datastructure.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRoom implements Parcelable {

    public static final Parcelable.Creator<ChatRoom> CREATOR = new Parcelable.Creator<ChatRoom>() {
        @Override
        public ChatRoom createFromParcel(Parcel in) {
            return new ChatRoom(in);
        }

        @Override
        public ChatRoom[] newArray(int size) {
            return new ChatRoom[size];
        }
    };
    private static final String TYPE_STRING_CHANNEL = "channel";
    private static final String TYPE_STRING_DIRECT_MESSAGE = "direct_message";
    /**
     * Codes returned by getTypeInteger; in this class mType is otherwise only parcelled.
     */
    private static final int TYPE_DIRECT_MESSAGE = 0;
    private static final int TYPE_CHANNEL        = 1;
    /**
     * Visibility codes are separate from the type codes. isVisible tests only for HIDDEN, so any
     * value other than 11 counts as visible.
     */
    private static final int VISIBLE = 10;
    private static final int HIDDEN = 11;
    private final long            mId;
    private final int             mType;
    private final String          mTitle;
    private final int mVisibility;
    private final boolean         mReadOnly;
    private final long            mCreatorId;
    private final int             mUnreadMessageCount;
    private List<ChatMessage>     mLastMessages;
    /**
     * Created here and filled by copying in the constructor, so later changes to the caller's list
     * do not show through. The list returned by getObservedUserIds is this same instance, so
     * changes made through it do.
     */
    private List<Long>            mObservedUserIds = new ArrayList<>();

    public ChatRoom(long id, int type, String title, int visibility, boolean readOnly, long creatorId, int unreadMessageCount, List<ChatMessage> lastMessages, List<Long> observedUserIds) {
        mId                  = id;
        mType                = type;
        mTitle               = title;
        mVisibility          = visibility;
        mReadOnly            = readOnly;
        mCreatorId           = creatorId;
        mUnreadMessageCount  = unreadMessageCount;
        mLastMessages        = lastMessages;
        // observedUserIds must be non-null, or addAll throws NullPointerException.
        mObservedUserIds.addAll(observedUserIds);
    }

    /**
     * The field initializer runs before this body, so readList below fills a list that already
     * exists.
     */
    private ChatRoom (Parcel in) {
        mId                  = in.readLong();
        mType                = in.readInt();
        mTitle               = in.readString();
        mVisibility          = in.readInt();
        // The boolean travels as an int through TypeUtil, mirrored by TypeUtil.toInt in
        // writeToParcel.
        mReadOnly            = TypeUtil.toBoolean(in.readInt());
        mCreatorId           = in.readLong();
        mUnreadMessageCount  = in.readInt();

        // Each entry is rebuilt through ChatMessage.CREATOR, so it comes back as a plain
        // ChatMessage.
        mLastMessages = in.createTypedArrayList(ChatMessage.CREATOR);
        in.readList(mObservedUserIds, null);
    }

    /**
     * Matching is exact and case-sensitive: "visible" gives 10, "hidden" gives 11, and "Visible"
     * throws.
     */
    public static int getVisibilityInt(String visibility) {
        switch (visibility) {
            case "visible":
                return VISIBLE;
            case "hidden":
                return HIDDEN;
            default:
                throw new IllegalArgumentException("Unexpected visibility string. Found: " + visibility + ". Should be either visible or hidden");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeString(mTitle);
        dest.writeInt(mVisibility);
        dest.writeInt(TypeUtil.toInt(mReadOnly));
        dest.writeLong(mCreatorId);
        dest.writeInt(mUnreadMessageCount);

        // Both lists must keep this order, matching the reads in the Parcel constructor.
        dest.writeTypedList(mLastMessages);
        dest.writeList(mObservedUserIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * "direct_message" gives 0 and "channel" gives 1. Any other string throws, and a null string
     * throws NullPointerException from the switch.
     */
    public static int getTypeInteger (String s) {
        switch (s) {
            case TYPE_STRING_DIRECT_MESSAGE:
                return TYPE_DIRECT_MESSAGE;
            case TYPE_STRING_CHANNEL:
                return TYPE_CHANNEL;
            default:
                throw new IllegalArgumentException("Unrecognized chat-room type: " + s);
        }
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public List<ChatMessage> getLastMessages() {
        return mLastMessages;
    }

    public boolean isVisible() {
        return mVisibility != HIDDEN;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setLastMessages (List<ChatMessage> lastMessages) {
        mLastMessages = lastMessages;
    }

    public List<Long> getObservedUserIds () {
        return mObservedUserIds;
    }
}
