/*
 * A chat message that is either plain text or a single attachment-backed item, passed between
 * Android components through a Parcel. Server type strings map to int constants through
 * getTypeInteger and back through getTypeString. getAttachment picks the first entry of the
 * attachment-set list that matches the type. Equality and hashing use only the id. writeToParcel
 * and the Parcel constructor share one field order, and UnsentChatMessage appends its own data
 * after it.
 */
package com.edmodo.androidlibrary.datastructure.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.AttachmentsSet;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.library.core.LogUtil;

import java.util.Date;

public class ChatMessage implements Parcelable {

    /**
     * Tag passed to LogUtil when an unknown type string is logged.
     */
    private static final Class  CLASS                = ChatMessage.class;
    public static final int TYPE_TEXT  = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FILE  = 2;
    public static final int TYPE_LINK  = 3;
    public static final int TYPE_EMBED = 4;
    /**
     * getTypeString has no string for this value and throws if given it.
     */
    public static final int TYPE_UNKNOWN = 5; // Used for unrecognized type strings
    private final long          mId;
    /**
     * The only mutable field, changed through setRoomId. It takes no part in equals or hashCode.
     */
    private       long          mRoomId;
    private final int           mType;
    private final String        mText; // Used for text messages
    private final AttachmentsSet mAttachmentsSet; // Used for image, file, link and embed messages
    private final Date mCreatedAt;
    private final User          mCreator;
    public static final Creator<ChatMessage> CREATOR  = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public interface ChatMessageAttachment extends Attachable{
        String getFileTypeDisplayString();
        String getThumbUrl();
    }

    /**
     * Text message: the type is fixed to TYPE_TEXT and there is no attachment set.
     */
    public ChatMessage(long id, long roomId, String text, Date createdAt, User creator){
        mId             = id;
        mRoomId         = roomId;
        mType           = TYPE_TEXT;
        mText           = text;
        mAttachmentsSet = null;
        mCreatedAt      = createdAt;
        mCreator        = creator;
    }

    /**
     * Leaves both text and attachment set null. UnsentChatMessage uses this constructor and
     * overrides getAttachment to return its own attachment.
     */
    public ChatMessage (long id, long roomId, int type, Date createdAt, User creator) {
        mId             = id;
        mRoomId         = roomId;
        mType           = type;
        mText           = null;
        mAttachmentsSet = null;
        mCreatedAt      = createdAt;
        mCreator        = creator;
    }

    public ChatMessage(long id, long roomId, int type, AttachmentsSet attachmentsSet, Date createdAt, User creator){
        mId             = id;
        mRoomId         = roomId;
        mType           = type;
        mText           = null;
        mAttachmentsSet = attachmentsSet;
        mCreatedAt      = createdAt;
        mCreator        = creator;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. Null text, date or creator come back as null.
     */
    protected ChatMessage(Parcel in) {
        mId              = in.readLong();
        mRoomId          = in.readLong();
        mType            = in.readInt();
        mText            = in.readString();
        mAttachmentsSet  = in.readParcelable(AttachmentsSet.class.getClassLoader());
        mCreatedAt       = (Date) in.readSerializable();
        mCreator         = in.readParcelable(User.class.getClassLoader());
    }

    /**
     * Unknown strings do not throw. They are reported through logException and LogUtil, then yield
     * TYPE_UNKNOWN so parsing can go on; for example "video" gives 5. A null string throws
     * NullPointerException from the String switch.
     */
    public static int getTypeInteger (String type) {
        switch (type) {
            case "text":
                return TYPE_TEXT;
            case "image":
                return TYPE_IMAGE;
            case "file":
                return TYPE_FILE;
            case "link":
                return TYPE_LINK;
            case "embed":
                return TYPE_EMBED;
            default:
                BaseEdmodoContext.logException(new IllegalArgumentException("Unknown message type: " + type));
                LogUtil.e(CLASS, "Unknown message type: " + type);
                return TYPE_UNKNOWN;
        }
    }

    /**
     * Inverse of getTypeInteger for codes 0 to 4 only. TYPE_UNKNOWN (5) or any other int throws,
     * so the round trip fails for unknown messages.
     */
    public static String getTypeString (int type) {
        switch (type) {
            case TYPE_TEXT:
                return "text";
            case TYPE_IMAGE:
                return "image";
            case TYPE_FILE:
                return "file";
            case TYPE_LINK:
                return "link";
            case TYPE_EMBED:
                return "embed";
            default:
                throw new IllegalArgumentException("Unknown message type: " + type);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ChatMessage) {
            ChatMessage that = (ChatMessage) obj;
            // Only ids are compared, so messages differing in room, type or text are still equal,
            // and an UnsentChatMessage equals a ChatMessage with the same id.
            return that.getId() == mId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves. For example, id 2^32
        // + 5 gives 1 ^ 5 = 4. Equal ids therefore give equal hashes, consistent with equals.
        return (int)(mId ^ (mId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor, and subclasses write their extra data after
        // this.
        dest.writeLong(mId);
        dest.writeLong(mRoomId);
        dest.writeInt(mType);
        dest.writeString(mText);
        dest.writeParcelable(mAttachmentsSet, flags);
        dest.writeSerializable(mCreatedAt);
        dest.writeParcelable(mCreator, flags);
    }

    public User getCreator () {
        return mCreator;
    }

    public String getText() {
        return mText;
    }

    /**
     * Returns the message's attachment, or null for text and unknown messages.
     */
    public ChatMessageAttachment getAttachment () {
        // Takes the first entry of the list that matches the type: image and file both read the
        // files list. This needs a non-null attachment set, a non-empty list and an entry
        // implementing ChatMessageAttachment; otherwise it throws NullPointerException,
        // IndexOutOfBoundsException or ClassCastException.
        switch (mType) {
            case ChatMessage.TYPE_TEXT:
            case ChatMessage.TYPE_UNKNOWN:
                return null;
            case ChatMessage.TYPE_IMAGE:
            case ChatMessage.TYPE_FILE:
                return (ChatMessageAttachment) mAttachmentsSet.getFiles().get(0);
            case ChatMessage.TYPE_LINK:
                return (ChatMessageAttachment) mAttachmentsSet.getLinks().get(0);
            case ChatMessage.TYPE_EMBED:
                return (ChatMessageAttachment) mAttachmentsSet.getEmbeds().get(0);
            default:
                throw new IllegalArgumentException("Unexpected chat message type: " + mType);
        }
    }

    public AttachmentsSet getAttachmentsSet () {
        return mAttachmentsSet;
    }

    public Date getCreatedAt () {
        return mCreatedAt;
    }

    public long getCreatorId () {
        // Dereferences mCreator, as getCreatorAvatarUrl does, so both need a non-null creator.
        return mCreator.getId();
    }

    public int getType () {
        return mType;
    }

    public long getId () {
        return mId;
    }

    public long getRoomId () {
        return mRoomId;
    }

    public String getCreatorAvatarUrl () {
        return mCreator.getSmallAvatar();
    }

    /**
     * Moving a message to another room leaves its equality and hash unchanged, since both depend
     * on the id alone.
     */
    public void setRoomId (long roomId) {
        mRoomId = roomId;
    }
}
