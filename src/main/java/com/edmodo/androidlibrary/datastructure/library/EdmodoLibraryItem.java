/*
 * Represents one library entry, such as a folder, file, link, embed, assignment, quiz content,
 * note, shared item or symbolic link, with its name, URLs, position, dates, creator, owner, flags
 * and optional attached content. Items are passed around as parcels: writeToParcel and the Parcel
 * constructor must keep the same field order. The type code is read before the content so that the
 * static class-loader map can choose the loader for that content. Equality and hashing depend on
 * the id alone, and the attachment display string is chosen from the type code.
 */
package com.edmodo.androidlibrary.datastructure.library;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.datastructure.Attachable;
import com.edmodo.androidlibrary.datastructure.Embed;
import com.edmodo.androidlibrary.datastructure.File;
import com.edmodo.androidlibrary.datastructure.Folder;
import com.edmodo.androidlibrary.datastructure.Link;
import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.assignments.Assignment;
import com.edmodo.androidlibrary.datastructure.chat.ChatMessage;
import com.edmodo.androidlibrary.datastructure.quizzes.QuizContent;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.datastructure.stream.Note;
import com.edmodo.androidlibrary.util.FileUtil;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EdmodoLibraryItem
        implements ChatMessage.ChatMessageAttachment, LongIdentifiable {

    /**
     * Type codes stored in mType; each one selects both the content class loader used when
     * unparcelling and the display string.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_LINK = 2;
    public static final int TYPE_EMBED = 3;
    public static final int TYPE_ASSIGNMENT = 4;
    public static final int TYPE_QUIZ_CONTENT = 5;
    public static final int TYPE_NOTE = 6;
    public static final int TYPE_SHARED_ITEM = 7;
    public static final int TYPE_SYM_LINK = 8;
    /**
     * TYPE_UP_ONE_LEVEL has no entry in sContentClassLoaders, so a map lookup for it yields null,
     * and its display string falls to the generic default.
     */
    public static final int TYPE_UP_ONE_LEVEL = 9;

    public static final Creator<EdmodoLibraryItem> CREATOR = new Creator<EdmodoLibraryItem>() {
        @Override
        public EdmodoLibraryItem createFromParcel(Parcel in) {
            return new EdmodoLibraryItem(in);
        }

        @Override
        public EdmodoLibraryItem[] newArray(int size) {
            return new EdmodoLibraryItem[size];
        }
    };

    /**
     * Maps each type code to the class loader used to rebuild mContent from a parcel; shared items
     * and symbolic links map to this class's own loader. It is filled once in the static block and
     * read only by the Parcel constructor.
     */
    private static Map<Integer, ClassLoader> sContentClassLoaders = new HashMap<Integer, ClassLoader>();
    static {
        sContentClassLoaders.put(TYPE_FOLDER, Folder.class.getClassLoader());
        sContentClassLoaders.put(TYPE_FILE, File.class.getClassLoader());
        sContentClassLoaders.put(TYPE_LINK, Link.class.getClassLoader());
        sContentClassLoaders.put(TYPE_EMBED, Embed.class.getClassLoader());
        sContentClassLoaders.put(TYPE_ASSIGNMENT, Assignment.class.getClassLoader());
        sContentClassLoaders.put(TYPE_QUIZ_CONTENT, QuizContent.class.getClassLoader());
        sContentClassLoaders.put(TYPE_NOTE, Note.class.getClassLoader());
        sContentClassLoaders.put(TYPE_SHARED_ITEM, EdmodoLibraryItem.class.getClassLoader());
        sContentClassLoaders.put(TYPE_SYM_LINK, EdmodoLibraryItem.class.getClassLoader());
    }

    // Edmodo Library item
    private long mId;                   /* Id of this library item. */
    /**
     * Display name; it is also returned as the attachment title and, for TYPE_FILE, is the source
     * of the file type string.
     */
    private String mName;
    private String mResourceUrl;
    private String mThumbUrl;
    private int mType;                  /* Type of this library item. */
    private int mPosition;              /* Position of this library item in the library. */
    private Date mCreationDate;         /* The date when this library item was created. */
    private Date mModificationDate;     /* The date when this library item was modified. */
    private User mCreator;              /* The creator of this library item. */
    private long mOwnerId;              /* Id of the owner of the library that stores this item. */
    private String mOwnerType;          /* Type of the owner of the library that stores this item. */
    private boolean mFavorited;         /* True if this item was favorited. False otherwise. */
    private boolean mShared;            /* True if this item was shared. False otherwise. */
    private Attachable mContent;        /* Content of this item, read with the class loader of its type. */

    // Other fields
    private long mParentId;     /* Id of this library item's parent library item. */

    /**
     * Full constructor; ownerId arrives as an int and is widened into the long field, so this
     * constructor cannot carry owner ids outside the int range.
     */
    public EdmodoLibraryItem(long id,
                             String name,
                             String resourceUrl,
                             String thumbUrl,
                             long parentId,
                             int type,
                             int position,
                             Date creationDate,
                             Date modificationDate,
                             User creator,
                             int ownerId,
                             String ownerType,
                             boolean isFavorited,
                             boolean isShared,
                             Attachable content) {
        mId = id;
        mName = name;
        mResourceUrl = resourceUrl;
        mThumbUrl = thumbUrl;
        mParentId = parentId;
        mType = type;
        mPosition = position;
        mCreationDate = creationDate;
        mModificationDate = modificationDate;
        mCreator = creator;
        mOwnerId = ownerId;
        mOwnerType = ownerType;
        mFavorited = isFavorited;
        mShared = isShared;
        mContent = content;
    }

    /**
     * Builds an item with identity, naming and position only; dates, creator, owner, flags and
     * content keep Java defaults (null, 0, false).
     */
    public EdmodoLibraryItem(long id,
                             String name,
                             String resourceUrl,
                             String thumbUrl,
                             long parentId,
                             int type,
                             int position) {
        mId = id;
        mName = name;
        mResourceUrl = resourceUrl;
        mThumbUrl = thumbUrl;
        mParentId = parentId;
        mType = type;
        mPosition = position;
    }

    /**
     * Builds an item around attached content with no id: mId stays 0, and name and URLs stay null.
     */
    public EdmodoLibraryItem(long parentId,
                             int type,
                             Attachable attachment,
                             long ownerId,
                             String ownerType) {
        mParentId = parentId;
        mType = type;
        mContent = attachment;
        mOwnerId = ownerId;
        mOwnerType = ownerType;
    }

    /**
     * Builds an item known by id, type, parent and owner only, with no name, content or dates.
     */
    public EdmodoLibraryItem(long id,
            int type,
            long parentId,
            long ownerId,
            String ownerType) {
        mId = id;
        mType = type;
        mParentId = parentId;
        mOwnerId = ownerId;
        mOwnerType = ownerType;
    }

    /**
     * Shortest content-based form: the id and owner id stay 0 and the owner type stays null.
     */
    public EdmodoLibraryItem(long parentId,
                             int type,
                             Attachable attachment) {
        mParentId = parentId;
        mType = type;
        mContent = attachment;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored in the other, or every later field is read from the wrong position.
     */
    protected EdmodoLibraryItem(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mResourceUrl = in.readString();
        mThumbUrl = in.readString();
        mParentId = in.readLong();
        mType = in.readInt();
        mPosition = in.readInt();
        // Dates travel as Serializable objects, so a null date written by writeToParcel comes back
        // as null.
        mCreationDate = (Date) in.readSerializable();
        mModificationDate = (Date) in.readSerializable();
        mCreator = in.readParcelable(User.class.getClassLoader());
        mOwnerId = in.readLong();
        mOwnerType = in.readString();
        // Only the value 1 is read as true, so the int written for true must be 1.
        mFavorited = (in.readInt() == 1);
        mShared = (in.readInt() == 1);
        // mType was read earlier, so the loader for this content's class can be looked up; a type
        // missing from the map gives a null loader.
        mContent = in.readParcelable(sContentClassLoaders.get(mType));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mResourceUrl);
        dest.writeString(mThumbUrl);
        dest.writeLong(mParentId);
        dest.writeInt(mType);
        dest.writeInt(mPosition);
        dest.writeSerializable(mCreationDate);
        dest.writeSerializable(mModificationDate);
        dest.writeParcelable(mCreator, flags);
        dest.writeLong(mOwnerId);
        dest.writeString(mOwnerType);
        // Booleans are written as ints; the Parcel constructor reads back true only for 1.
        dest.writeInt(TypeUtil.toInt(mFavorited));
        dest.writeInt(TypeUtil.toInt(mShared));
        // Content goes last; the reader chooses its class loader from the type code written
        // earlier.
        dest.writeParcelable(mContent, flags);
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their ids match, whatever their type, name or content; anything
        // that is not an EdmodoLibraryItem, null included, is unequal.
        if (o instanceof EdmodoLibraryItem) {
            EdmodoLibraryItem otherItem = (EdmodoLibraryItem) o;
            return otherItem.getId() == mId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the id, so equal ids still hash equally; for example, id
        // 4294967297 (2^32 + 1) hashes to 1, the same as id 1.
        return (int) mId;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getThumbUrl() {
        return mThumbUrl;
    }

    @Override
    public String getFileTypeDisplayString() {
        String fileTypeDisplayString;

        // Folder, link, assignment, quiz content and note map to fixed resource strings, and a
        // file's string comes from its name through FileUtil. Embed, shared item, symbolic link,
        // up-one-level and any unknown code all fall to the generic library item string.
        switch (mType) {
            case EdmodoLibraryItem.TYPE_FOLDER:
                fileTypeDisplayString = BaseEdmodoContext.getStringById(R.string.folder);
                break;

            case EdmodoLibraryItem.TYPE_FILE:
                fileTypeDisplayString = FileUtil.getFileTypeString(mName);
                break;

            case EdmodoLibraryItem.TYPE_LINK:
                fileTypeDisplayString = BaseEdmodoContext.getStringById(R.string.link);
                break;

            case EdmodoLibraryItem.TYPE_ASSIGNMENT:
                fileTypeDisplayString = BaseEdmodoContext.getStringById(R.string.assignment);
                break;

            case EdmodoLibraryItem.TYPE_QUIZ_CONTENT:
                fileTypeDisplayString = BaseEdmodoContext.getStringById(R.string.quiz_content);
                break;

            case EdmodoLibraryItem.TYPE_NOTE:
                fileTypeDisplayString = BaseEdmodoContext.getStringById(R.string.note);
                break;

            default:
                fileTypeDisplayString = BaseEdmodoContext.getStringById(R.string.edmodo_library_item);
        }

        return fileTypeDisplayString;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getResourceUrl() { return mResourceUrl; }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public int getType() {
        return mType;
    }

    public int getPosition() { return mPosition; }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public Date getModificationDate() {
        return mModificationDate;
    }

    public User getCreator() {
        return mCreator;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public String getOwnerType() {
        return mOwnerType;
    }

    public boolean isFavorited() {
        return mFavorited;
    }

    public boolean isShared() {
        return mShared;
    }

    /**
     * Null for items built by the constructors that take no content.
     */
    public Attachable getContent() {
        return mContent;
    }
}
