/*
 * Models a group recipient with its identity, display data, permission flags, parent-group link
 * and list of owner users. Several constructors cover partial data. One keeps only a group user
 * type, and two keep an id and title (one also takes type, colour and the parent read-only flag),
 * filling the rest with 0, -1, null or false. A last constructor takes every field. Title, code,
 * subject, levels, group user type, lock, moderation, parent post visibility and membership type
 * stay mutable through setters. Instances are Parcelable, with the recipient type written first by
 * BaseRecipient and the owners list written last.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.ParentAssociation;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class Group
        extends BaseRecipient
        implements ParentAssociation.ParentAssociationEntity, LongIdentifiable {

    /**
     * Group user types: getGroupUserTypeString turns the first two into request words and the
     * third into null.
     */
    public static final int GROUP_USER_TYPE_STUDENT = 0;
    public static final int GROUP_USER_TYPE_TEACHER = 1;
    public static final int GROUP_USER_TYPE_ALL = 2;

    /**
     * Default membership codes; each partial constructor starts with MEMBERSHIP_READ_WRITE.
     */
    public static final int MEMBERSHIP_READ_WRITE = 0;
    public static final int MEMBERSHIP_READ_ONLY = 1;

    private final long mId;
    private final String mType;
    private final int mCreatorId;
    private final String mDescription;
    private final String mHexColor;
    private final int mNumOfMembers;
    private final boolean mParentReadOnly;
    private final boolean mArchived;
    private final boolean mSyncEnabled;
    private final int mParentGroupId;
    private final int mNumOfSmallGroups;

    /**
     * Created empty here and filled only by the full constructor or the Parcel constructor.
     * getOwners returns this same list, so changes a caller makes to it show up in isOwner.
     */
    private final List<User> mOwners = new ArrayList<>();

    private int mGroupUserType;
    private String mCode;
    private String mTitle;
    private boolean mParentCannotViewPosts;
    private boolean mLocked;
    private boolean mModerated;
    private int mDefaultMembershipType;
    private String mSubject;
    private String mStartLevel;
    private String mEndLevel;

    /**
     * Keeps only a group user type. Ids and counts are 0 here, rather than the -1 used by the
     * other partial constructors, and the title is null.
     */
    public Group(int groupUserType) {
        super(BaseRecipient.GROUP);

        mId = 0;
        mType = null;
        mGroupUserType = groupUserType;
        mCreatorId = 0;
        mCode = null;
        mTitle = null;
        mDescription = null;
        mSubject = null;
        mStartLevel = null;
        mEndLevel = null;
        mHexColor = null;
        mNumOfMembers = 0;
        mParentReadOnly = false;
        mParentCannotViewPosts = false;
        mArchived = false;
        mLocked = false;
        mSyncEnabled = false;
        mModerated = false;
        mDefaultMembershipType = MEMBERSHIP_READ_WRITE;
        mParentGroupId = 0;
        mNumOfSmallGroups = 0;
    }

    public Group(long id, String title) {
        super(BaseRecipient.GROUP);

        // The -1 values for creator, group user type, member count, parent group id and
        // small-group count are placeholders for data this constructor does not receive.
        mId = id;
        mType = null;
        mGroupUserType = -1;
        mCreatorId = -1;
        mCode = null;
        mTitle = title;
        mDescription = null;
        mSubject = null;
        mStartLevel = null;
        mEndLevel = null;
        mHexColor = null;
        mNumOfMembers = -1;
        mParentReadOnly = false;
        mParentCannotViewPosts = false;
        mArchived = false;
        mLocked = false;
        mSyncEnabled = false;
        mModerated = false;
        mDefaultMembershipType = MEMBERSHIP_READ_WRITE;
        mParentGroupId = -1;
        mNumOfSmallGroups = -1;
    }

    /**
     * Copies every value. Owners are added into the internal list rather than kept by reference,
     * so later changes to the passed list do not affect the group. A null owners list throws
     * NullPointerException from addAll.
     */
    public Group(
            long id,
            String type,
            int groupUserType,
            int creatorId,
            String code,
            String title,
            String description,
            String subject,
            String startLevel,
            String endLevel,
            String hexColor,
            int numOfMembers,
            boolean parentReadOnly,
            boolean parentCannotViewPosts,
            boolean archived,
            boolean locked,
            boolean syncEnabled,
            boolean moderated,
            int defaultMembershipType,
            int parentGroupId,
            int numOfSmallGroups,
            List<User> owners) {
        super(BaseRecipient.GROUP);

        mId = id;
        mType = type;
        mGroupUserType = groupUserType;
        mCreatorId = creatorId;
        mCode = code;
        mTitle = title;
        mDescription = description;
        mSubject = subject;
        mStartLevel = startLevel;
        mEndLevel = endLevel;
        mHexColor = hexColor;
        mNumOfMembers = numOfMembers;
        mParentReadOnly = parentReadOnly;
        mParentCannotViewPosts = parentCannotViewPosts;
        mArchived = archived;
        mLocked = locked;
        mSyncEnabled = syncEnabled;
        mModerated = moderated;
        mDefaultMembershipType = defaultMembershipType;
        mParentGroupId = parentGroupId;
        mNumOfSmallGroups = numOfSmallGroups;
        mOwners.addAll(owners);
    }

    /**
     * Uses the same placeholders as the id-and-title constructor, and also takes a type, a hex
     * colour and the parent read-only flag.
     */
    public Group(
            long id,
            String type,
            String title,
            String hexColor,
            boolean parentReadOnly) {
        super(BaseRecipient.GROUP);

        mId = id;
        mType = type;
        mGroupUserType = -1;
        mCreatorId = -1;
        mCode = null;
        mTitle = title;
        mDescription = null;
        mSubject = null;
        mStartLevel = null;
        mEndLevel = null;
        mHexColor = hexColor;
        mNumOfMembers = -1;
        mParentReadOnly = parentReadOnly;
        mParentCannotViewPosts = false;
        mArchived = false;
        mLocked = false;
        mSyncEnabled = false;
        mModerated = false;
        mDefaultMembershipType = MEMBERSHIP_READ_WRITE;
        mParentGroupId = -1;
        mNumOfSmallGroups = -1;
    }

    /**
     * Reads in the exact order writeToParcel writes: ids and strings, the member count, six
     * booleans stored as ints through TypeUtil, then three ints. Last comes the owner list, which
     * is read through User.CREATOR into the list that already exists.
     */
    private Group(Parcel in) {
        super(in);

        mId = in.readLong();
        mType = in.readString();
        mGroupUserType = in.readInt();
        mCreatorId = in.readInt();
        mCode = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mSubject = in.readString();
        mStartLevel = in.readString();
        mEndLevel = in.readString();
        mHexColor = in.readString();
        mNumOfMembers = in.readInt();
        mParentReadOnly = TypeUtil.toBoolean(in.readInt());
        mParentCannotViewPosts = TypeUtil.toBoolean(in.readInt());
        mArchived = TypeUtil.toBoolean(in.readInt());
        mLocked = TypeUtil.toBoolean(in.readInt());
        mSyncEnabled = TypeUtil.toBoolean(in.readInt());
        mModerated = TypeUtil.toBoolean(in.readInt());
        mDefaultMembershipType = in.readInt();
        mParentGroupId = in.readInt();
        mNumOfSmallGroups = in.readInt();

        in.readTypedList(mOwners, User.CREATOR);
    }

    /**
     * Returns "student" for 0 and "teacher" for 1, and null for GROUP_USER_TYPE_ALL. Any other
     * value, such as the -1 set by the partial constructors, throws IllegalArgumentException.
     */
    public static String getGroupUserTypeString(int groupUserType) {
        switch (groupUserType) {
            case GROUP_USER_TYPE_STUDENT:
                return "student";
            case GROUP_USER_TYPE_TEACHER:
                return "teacher";
            case GROUP_USER_TYPE_ALL:
                return null;
            default:
                throw new IllegalArgumentException("Invalid group user type.");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(mId);
        dest.writeString(mType);
        dest.writeInt(mGroupUserType);
        dest.writeInt(mCreatorId);
        dest.writeString(mCode);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mSubject);
        dest.writeString(mStartLevel);
        dest.writeString(mEndLevel);
        dest.writeString(mHexColor);
        dest.writeInt(mNumOfMembers);
        // Booleans are written as ints through TypeUtil, and each must keep its position to match
        // the TypeUtil.toBoolean reads in the Parcel constructor.
        dest.writeInt(TypeUtil.toInt(mParentReadOnly));
        dest.writeInt(TypeUtil.toInt(mParentCannotViewPosts));
        dest.writeInt(TypeUtil.toInt(mArchived));
        dest.writeInt(TypeUtil.toInt(mLocked));
        dest.writeInt(TypeUtil.toInt(mSyncEnabled));
        dest.writeInt(TypeUtil.toInt(mModerated));
        dest.writeInt(mDefaultMembershipType);
        dest.writeInt(mParentGroupId);
        dest.writeInt(mNumOfSmallGroups);

        // Must stay last to match the readTypedList at the end of the Parcel constructor.
        dest.writeTypedList(mOwners);
    }

    @Override
    public int hashCode() {
        // Adds the truncated id to the title's hash, so id 5 with title "A" (hash 65) gives 70.
        // BaseRecipient.equals also compares titles, since getName returns the title.
        return (int) mId + mTitle.hashCode();
    }

    @Override
    public String toString() {
        // Returns the title alone, the same value as getName.
        return mTitle;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public int getGroupUserType() {
        return mGroupUserType;
    }

    public void setGroupUserType(int groupUserType) {
        mGroupUserType = groupUserType;
    }

    public int getCreatorId() {
        return mCreatorId;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public String getName() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setStartLevel(String startLevel) {
        mStartLevel = startLevel;
    }

    public String getStartLevel() {
        return mStartLevel;
    }

    public void setEndLevel(String endLevel) {
        mEndLevel = endLevel;
    }

    public String getEndLevel() {
        return mEndLevel;
    }

    public String getHexColor() {
        return mHexColor;
    }

    public int getNumOfMembers() {
        return mNumOfMembers;
    }

    public boolean isParentReadOnly() {
        return mParentReadOnly;
    }

    /**
     * True when parents may not see the group's posts; the value is stored in
     * mParentCannotViewPosts.
     */
    public boolean arePostsHiddenFromParent() {
        return mParentCannotViewPosts;
    }

    public void setParentCannotViewPosts(boolean parentCannotViewPosts) {
        mParentCannotViewPosts = parentCannotViewPosts;
    }

    public boolean isArchived(){
        return mArchived;
    }

    public boolean isLocked(){
        return mLocked;
    }

    public void setIsLocked(boolean isLocked){
        mLocked = isLocked;
    }

    public boolean isSyncEnabled(){
        return mSyncEnabled;
    }

    public boolean isModerated(){
        return mModerated;
    }

    public void setModerated(boolean moderated) {
        mModerated = moderated;
    }

    public int getDefaultMembershipType(){
        return mDefaultMembershipType;
    }

    public void setDefaultMembershipType(int type){
        mDefaultMembershipType = type;
    }

    public boolean isSmallGroup() {
        // Parent group ID will be 0 if not associated with parent group
        return mParentGroupId != 0;
    }

    public int getParentGroupId() {
        // This is the raw parent id that isSmallGroup tests against 0.
        return mParentGroupId;
    }

    public int getNumOfSmallGroups() {
        return mNumOfSmallGroups;
    }

    public List<User> getOwners() {
        return mOwners;
    }

    /**
     * Scans the owners one by one, comparing ids. Returns false on an empty list, which is what
     * groups built by the partial constructors have.
     */
    public boolean isOwner(long userId) {
        for(User user : mOwners) {
            if(user.getId() == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds a Group through the private Parcel constructor, which reads the recipient type and
     * then every field written by writeToParcel.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
