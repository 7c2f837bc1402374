/*
 * Bundles a shareable item's id, title, description, creator, parent id, tags and a list of
 * ShareableContent entries, and carries them across Parcels. Each content entry goes through
 * ShareableContent's own parcel code, so the item's parcel form nests theirs.
 */
package com.edmodo.androidlibrary.datastructure.shareable;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.recipients.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A shareable item together with its contents
 */

public class ShareableItem implements Parcelable {

    private final long mId;
    private final String mTitle;
    private final String mDescription;
    private final User mCreator;
    private final long mParentId;
    private final List<String> mTags;
    private final List<ShareableContent> mContents;

    public ShareableItem(String title, String description, User creator,
                         long libraryId, List<String> tags,
                         List<ShareableContent> contents) {
        // For an item with no id yet: stores -1 as the id, and libraryId becomes the parent id.
        this(-1, title, description, creator, libraryId, tags, contents);
    }

    /**
     * The lists are stored as passed, not copied, so later changes the caller makes to them show
     * through the getters.
     */
    public ShareableItem(long id, String title, String description, User creator, long parentId,
                         List<String> tags, List<ShareableContent> contents) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mCreator = creator;
        mParentId = parentId;
        mTags = tags;
        mContents = contents;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly.
        dest.writeLong(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeParcelable(mCreator, flags);
        dest.writeLong(mParentId);
        dest.writeStringList(mTags);
        // writeTypedList writes each entry with ShareableContent.writeToParcel and no class names,
        // so the reader must supply the element creator.
        dest.writeTypedList(mContents);
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public User getCreator() {
        return mCreator;
    }

    public long getParentId() {
        return mParentId;
    }

    public List<String> getTags() {
        return mTags;
    }

    public List<ShareableContent> getContents() {
        return mContents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private constructor, for parcelling
     * @param parcel The parcel itself
     */
    private ShareableItem(Parcel parcel) {
        mId = parcel.readLong();
        mTitle = parcel.readString();
        mDescription = parcel.readString();
        // Read with User's loader to match the writeParcelable call for the creator.
        mCreator = parcel.readParcelable(User.class.getClassLoader());
        mParentId = parcel.readLong();
        mTags = parcel.createStringArrayList();

        // readTypedList fills an existing list, so an empty one is made first; each element is
        // rebuilt through ShareableContent.CREATOR.
        mContents = new ArrayList<>();
        parcel.readTypedList(mContents, ShareableContent.CREATOR);
    }

    public static final Creator<ShareableItem> CREATOR = new Creator<ShareableItem>() {

        @Override
        public ShareableItem createFromParcel(Parcel source) {
            return new ShareableItem(source);
        }

        @Override
        public ShareableItem[] newArray(int size) {
            return new ShareableItem[size];
        }
    };
}
