/*
 * Holds one immutable user recipient: identity, a numeric user type, display names, avatars,
 * account flags, school and district data, and profile objects. Several constructors fill
 * different subsets of the fields and set the rest to null, false or 0. The Parcel constructor and
 * writeToParcel move every field through an Android Parcel in one fixed order, after the
 * BaseRecipient part, and CREATOR links the two for unparcelling. Static helpers convert the
 * integer type codes to and from their string forms. Getters build display names from the title,
 * first and last name, and prefer the School object over the plain school-name field.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.LongIdentifiable;
import com.edmodo.androidlibrary.datastructure.School;
import com.edmodo.androidlibrary.datastructure.profile.CareerGoal;
import com.edmodo.androidlibrary.datastructure.profile.LearningStyle;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * All fields are final and set only in a constructor, so an instance never changes after it is
 * built. The only identity-based behaviour shown here is hashCode, which uses the id alone.
 */
public class User extends BaseRecipient implements LongIdentifiable {
    /**
     * Integer codes stored in mUserType. Codes 1 to 6 each pair with one private string below.
     * TYPE_UNKNOWN has no string form, so getUserTypeString throws for it.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_STUDENT = 2;
    public static final int TYPE_PARENT = 3;
    public static final int TYPE_SCHOOL_ADMIN = 4;
    public static final int TYPE_DISTRICT_ADMIN = 5;
    public static final int TYPE_ADMINISTRATOR = 6;

    /**
     * getUserTypeInt matches these exactly and case-sensitively, so "Teacher" or " teacher" maps
     * to TYPE_UNKNOWN.
     */
    private static final String STRING_TYPE_TEACHER = "teacher";
    private static final String STRING_TYPE_STUDENT = "student";
    private static final String STRING_TYPE_PARENT = "parent";
    private static final String STRING_TYPE_SCHOOL_ADMIN = "school_admin";
    private static final String STRING_TYPE_DISTRICT_ADMIN = "district_admin";
    private static final String STRING_TYPE_ADMINISTRATOR = "administrator";

    public static final String ANONYMOUS_TYPE_BETT = "bett";
    public static final String ANONYMOUS_TYPE_FETC = "fetc";
    public static final String ANONYMOUS_TYPE_TCEA = "tcea";

    private final long mId;
    private final int mUserType;
    private final String mUsername;
    private final String mUserTitle;
    private final String mTitle;
    private final String mFirstName;
    private final String mLastName;
    private final String mSmallAvatar;
    private final String mLargeAvatar;
    private final String mEmail;
    private final String mRepresentativeUserType;
    private final boolean mEmailVerified;
    private final boolean mPremium;
    private final boolean mSyncEnabled;
    private final boolean mSyncMerged;
    private final boolean mPasswordResettable;
    private final boolean mMathPlaygroundEnabled;
    private final String mSchoolName;
    private final String mSchoolAvatarUrl;
    private final String mTimeZone;
    private final String mStartLevel;
    private final String mEndLevel;
    private final String mCreatedAt;
    private final boolean mPasswordResetRequired;
    /**
     * This is 0 from every constructor except the full one and the Parcel one.
     */
    private final int mUnreadChatMessageCount;
    private final School mSchool;
    /**
     * The district object and mDistrictId are passed separately and stored without any check that
     * they agree. A caller can therefore see a null district with a non-zero id.
     */
    private final Community mDistrict;
    private final int mDistrictId;
    private final boolean mVerifiedInstitutionMember;
    private final boolean mCoppaVerified;
    /**
     * The narrow constructors leave this null, but after unparcelling it is always a fresh
     * ArrayList. Callers must handle both null and empty.
     */
    private final List<String> mSubjectEnums;
    private final String mParentCode;
    private final LearningStyle mLearningStyle;
    private final CareerGoal mCareerGoal;
    private final boolean mAdsEligible;
    private final String mSubject;
    private final boolean mHasAdminRights;
    private final String mAnonymousUserType;

    /**
     * This constructor and the following ones fill only the given display fields. Every other
     * field is set to null, false or 0, and the user type comes from the argument or is
     * TYPE_UNKNOWN. The superclass is always given USER.
     */
    public User(long id, int userType, String userTitle, String title, String firstName, String lastName,
                String smallAvatar, String largeAvatar) {
        super(BaseRecipient.USER);
        mId = id;
        mUserType = userType;
        mUsername = null;
        mUserTitle = userTitle;
        mTitle = title;
        mFirstName = firstName;
        mLastName = lastName;
        mSmallAvatar = smallAvatar;
        mLargeAvatar = largeAvatar;
        mEmail = null;
        mRepresentativeUserType = null;
        mEmailVerified = false;
        mPremium = false;
        mSyncEnabled = false;
        mSyncMerged = false;
        mPasswordResettable = false;
        mMathPlaygroundEnabled = false;
        mSchoolName = null;
        mSchoolAvatarUrl = null;
        mTimeZone = null;
        mStartLevel = null;
        mEndLevel = null;
        mCreatedAt = null;
        mPasswordResetRequired = false;
        mUnreadChatMessageCount = 0;
        mSchool = null;
        mDistrict = null;
        mDistrictId = 0;
        mVerifiedInstitutionMember = false;
        mCoppaVerified = false;
        mSubjectEnums = null;
        mParentCode = null;
        mLearningStyle = null;
        mCareerGoal = null;
        mAdsEligible = false;
        mSubject = null;
        mHasAdminRights = false;
        mAnonymousUserType = null;
    }

    /**
     * Same as the first constructor, except that it also keeps the username, which getUserName
     * returns.
     */
    public User(long id, int userType, String username, String userTitle, String title,
                String firstName, String lastName, String smallAvatar, String largeAvatar) {
        super(BaseRecipient.USER);
        mId = id;
        mUserType = userType;
        mUsername = username;
        mUserTitle = userTitle;
        mTitle = title;
        mFirstName = firstName;
        mLastName = lastName;
        mSmallAvatar = smallAvatar;
        mLargeAvatar = largeAvatar;
        mEmail = null;
        mRepresentativeUserType = null;
        mEmailVerified = false;
        mPremium = false;
        mSyncEnabled = false;
        mSyncMerged = false;
        mPasswordResettable = false;
        mMathPlaygroundEnabled = false;
        mSchoolName = null;
        mSchoolAvatarUrl = null;
        mTimeZone = null;
        mStartLevel = null;
        mEndLevel = null;
        mCreatedAt = null;
        mPasswordResetRequired = false;
        mUnreadChatMessageCount = 0;
        mSchool = null;
        mDistrict = null;
        mDistrictId = 0;
        mVerifiedInstitutionMember = false;
        mCoppaVerified = false;
        mSubjectEnums = null;
        mParentCode = null;
        mLearningStyle = null;
        mCareerGoal = null;
        mAdsEligible = false;
        mSubject = null;
        mHasAdminRights = false;
        mAnonymousUserType = null;
    }

    public User(long id, String firstName, String lastName, String smallAvatar,
                String largeAvatar) {
        super(BaseRecipient.USER);
        mId = id;
        // With TYPE_UNKNOWN, isParent, isTeacher and isStudent all return false. With no title,
        // getName is just the first and last name.
        mUserType = TYPE_UNKNOWN;
        mUsername = null;
        mUserTitle = null;
        mTitle = null;
        mFirstName = firstName;
        mLastName = lastName;
        mSmallAvatar = smallAvatar;
        mLargeAvatar = largeAvatar;
        mEmail = null;
        mRepresentativeUserType = null;
        mEmailVerified = false;
        mPremium = false;
        mSyncEnabled = false;
        mSyncMerged = false;
        mPasswordResettable = false;
        mMathPlaygroundEnabled = false;
        mSchoolName = null;
        mSchoolAvatarUrl = null;
        mTimeZone = null;
        mStartLevel = null;
        mEndLevel = null;
        mCreatedAt = null;
        mPasswordResetRequired = false;
        mUnreadChatMessageCount = 0;
        mSchool = null;
        mDistrict = null;
        mDistrictId = 0;
        mVerifiedInstitutionMember = false;
        mCoppaVerified = false;
        mSubjectEnums = null;
        mParentCode = null;
        mLearningStyle = null;
        mCareerGoal = null;
        mAdsEligible = false;
        mSubject = null;
        mHasAdminRights = false;
        mAnonymousUserType = null;
    }

    /**
     * Only the first name is kept; mLastName is null, so getName shows just the first name, or ""
     * if that is empty. The school name goes to mSchoolName, which getSchoolName returns.
     */
    public User(long id, String firstName, String schoolName, String smallAvatar,
                String largeAvatar, String subject) {
        super(BaseRecipient.USER);
        mId = id;
        mUserType = TYPE_UNKNOWN;
        mUsername = null;
        mUserTitle = null;
        mTitle = null;
        mFirstName = firstName;
        mLastName = null;
        mSmallAvatar = smallAvatar;
        mLargeAvatar = largeAvatar;
        mEmail = null;
        mRepresentativeUserType = null;
        mEmailVerified = false;
        mPremium = false;
        mSyncEnabled = false;
        mSyncMerged = false;
        mPasswordResettable = false;
        mMathPlaygroundEnabled = false;
        mSchoolName = schoolName;
        mSchoolAvatarUrl = null;
        mTimeZone = null;
        mStartLevel = null;
        mEndLevel = null;
        mCreatedAt = null;
        mPasswordResetRequired = false;
        mUnreadChatMessageCount = 0;
        mSchool = null;
        mDistrict = null;
        mDistrictId = 0;
        mVerifiedInstitutionMember = false;
        mCoppaVerified = false;
        mSubjectEnums = null;
        mParentCode = null;
        mLearningStyle = null;
        mCareerGoal = null;
        mAdsEligible = false;
        mSubject = subject;
        mHasAdminRights = false;
        mAnonymousUserType = null;
    }

    /**
     * The widest constructor, but five fields are not parameters: mPasswordResettable,
     * mMathPlaygroundEnabled, mSchoolName, mSchoolAvatarUrl and mSubject. They are fixed to false
     * or null here. Among all the constructors, only the Parcel one can give the two booleans and
     * the school avatar URL a non-default value. The subjectEnums list is stored by reference, so
     * later changes the caller makes to that list show through getSubjectEnums.
     */
    public User(long id, int userType, String username, String userTitle, String title, String firstName, String lastName,
                String smallAvatar, String largeAvatar, String email, String representativeUserType,
                boolean emailVerified, boolean premium, boolean syncEnabled, boolean syncMerged,
                String timeZone, String startLevel, String endLevel, String createdAt,
                boolean passwordResetRequired, int unreadChatMessageCount, School school,
                Community district, int districtId,  boolean verifiedInstitutionMember,
                boolean coppaVerified, List<String> subjectEnums, String parentCode,
                LearningStyle learningStyle, CareerGoal careerGoal, boolean adsEligible,
                boolean hasAdminRights, String anonymousUserType) {
        super(BaseRecipient.USER);
        mId = id;
        mUserType = userType;
        mUsername = username;
        mUserTitle = userTitle;
        mTitle = title;
        mFirstName = firstName;
        mLastName = lastName;
        mSmallAvatar = smallAvatar;
        mLargeAvatar = largeAvatar;
        mEmail = email;
        mRepresentativeUserType = representativeUserType;
        mEmailVerified = emailVerified;
        mPremium = premium;
        mSyncEnabled = syncEnabled;
        mSyncMerged = syncMerged;
        mPasswordResettable = false;
        mMathPlaygroundEnabled = false;
        mSchoolName = null;
        mSchoolAvatarUrl = null;
        mTimeZone = timeZone;
        mStartLevel = startLevel;
        mEndLevel = endLevel;
        mCreatedAt = createdAt;
        mPasswordResetRequired = passwordResetRequired;
        mUnreadChatMessageCount = unreadChatMessageCount;
        mSchool = school;
        mDistrict = district;
        mDistrictId = districtId;
        mVerifiedInstitutionMember = verifiedInstitutionMember;
        mCoppaVerified = coppaVerified;
        mSubjectEnums = subjectEnums;
        mParentCode = parentCode;
        mLearningStyle = learningStyle;
        mCareerGoal = careerGoal;
        mAdsEligible = adsEligible;
        mHasAdminRights = hasAdminRights;
        mSubject = null;
        mAnonymousUserType = anonymousUserType;
    }

    /**
     * Maps a code back to its string. Any value outside 1 to 6, including TYPE_UNKNOWN, throws
     * IllegalArgumentException instead of returning a default. For example, getUserTypeString(0)
     * throws, while getUserTypeString(2) returns "student".
     */
    public static String getUserTypeString(int userType) {
        switch (userType) {
            case TYPE_TEACHER:
                return STRING_TYPE_TEACHER;
            case TYPE_STUDENT:
                return STRING_TYPE_STUDENT;
            case TYPE_PARENT:
                return STRING_TYPE_PARENT;
            case TYPE_SCHOOL_ADMIN:
                return STRING_TYPE_SCHOOL_ADMIN;
            case TYPE_DISTRICT_ADMIN:
                return STRING_TYPE_DISTRICT_ADMIN;
            case TYPE_ADMINISTRATOR:
                return STRING_TYPE_ADMINISTRATOR;
            default:
                throw new IllegalArgumentException("Illegal user type: " + userType);
        }
    }

    /**
     * This is the inverse of getUserTypeString, so int to string to int gives back each code from
     * 1 to 6. Any string not listed yields TYPE_UNKNOWN. Because Java switches on a String call
     * hashCode on it, a null argument throws NullPointerException rather than returning
     * TYPE_UNKNOWN.
     */
    public static int getUserTypeInt(String userTypeString) {
        switch (userTypeString) {
            case STRING_TYPE_TEACHER:
                return TYPE_TEACHER;
            case STRING_TYPE_STUDENT:
                return TYPE_STUDENT;
            case STRING_TYPE_PARENT:
                return TYPE_PARENT;
            case STRING_TYPE_SCHOOL_ADMIN:
                return TYPE_SCHOOL_ADMIN;
            case STRING_TYPE_DISTRICT_ADMIN:
                return TYPE_DISTRICT_ADMIN;
            case STRING_TYPE_ADMINISTRATOR:
                return TYPE_ADMINISTRATOR;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /**
     * Rebuilds a user from a Parcel written by writeToParcel. Every read must match that method's
     * writes in both order and type. Adding, removing or reordering a field in only one of the two
     * shifts every later read and corrupts the result. super(in) must come first because the
     * BaseRecipient data was written first.
     */
    protected User(Parcel in) {
        super(in);
        mId = in.readLong();
        mUserType = in.readInt();
        mUsername = in.readString();
        mUserTitle = in.readString();
        mTitle = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mSmallAvatar = in.readString();
        mLargeAvatar = in.readString();
        mEmail = in.readString();
        mRepresentativeUserType = in.readString();
        // Booleans travel as ints, converted with TypeUtil in both directions.
        mEmailVerified = TypeUtil.toBoolean(in.readInt());
        mPremium = TypeUtil.toBoolean(in.readInt());
        mSyncEnabled = TypeUtil.toBoolean(in.readInt());
        mSyncMerged = TypeUtil.toBoolean(in.readInt());
        mPasswordResettable = TypeUtil.toBoolean(in.readInt());
        mMathPlaygroundEnabled = TypeUtil.toBoolean(in.readInt());
        mSchoolName = in.readString();
        mSchoolAvatarUrl = in.readString();
        mTimeZone = in.readString();
        mStartLevel = in.readString();
        mEndLevel = in.readString();
        mCreatedAt = in.readString();
        mPasswordResetRequired = TypeUtil.toBoolean(in.readInt());
        mUnreadChatMessageCount = in.readInt();
        // Each parcelable is read with its own class's loader so the Parcel can locate the class.
        // A null that writeParcelable wrote comes back as null.
        mSchool = in.readParcelable(School.class.getClassLoader());
        mDistrict = in.readParcelable(Community.class.getClassLoader());
        mDistrictId = in.readInt();
        mVerifiedInstitutionMember = TypeUtil.toBoolean(in.readInt());
        mCoppaVerified = TypeUtil.toBoolean(in.readInt());
        // readStringList fills an existing list, so one is created first. This is why
        // mSubjectEnums is never null after unparcelling, even if it was null when written.
        mSubjectEnums = new ArrayList<>();
        in.readStringList(mSubjectEnums);
        mParentCode = in.readString();
        mLearningStyle = in.readParcelable(LearningStyle.class.getClassLoader());
        mCareerGoal = in.readParcelable(CareerGoal.class.getClassLoader());
        mAdsEligible = TypeUtil.toBoolean(in.readInt());
        mSubject = in.readString();
        mHasAdminRights = TypeUtil.toBoolean(in.readInt());
        mAnonymousUserType = in.readString();
    }

    /**
     * Writes the BaseRecipient part first, then every field in exactly the order the Parcel
     * constructor reads them back. Any change here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(mId);
        out.writeInt(mUserType);
        out.writeString(mUsername);
        out.writeString(mUserTitle);
        out.writeString(mTitle);
        out.writeString(mFirstName);
        out.writeString(mLastName);
        out.writeString(mSmallAvatar);
        out.writeString(mLargeAvatar);
        out.writeString(mEmail);
        out.writeString(mRepresentativeUserType);
        out.writeInt(TypeUtil.toInt(mEmailVerified));
        out.writeInt(TypeUtil.toInt(mPremium));
        out.writeInt(TypeUtil.toInt(mSyncEnabled));
        out.writeInt(TypeUtil.toInt(mSyncMerged));
        out.writeInt(TypeUtil.toInt(mPasswordResettable));
        out.writeInt(TypeUtil.toInt(mMathPlaygroundEnabled));
        out.writeString(mSchoolName);
        out.writeString(mSchoolAvatarUrl);
        out.writeString(mTimeZone);
        out.writeString(mStartLevel);
        out.writeString(mEndLevel);
        out.writeString(mCreatedAt);
        out.writeInt(TypeUtil.toInt(mPasswordResetRequired));
        out.writeInt(mUnreadChatMessageCount);
        out.writeParcelable(mSchool, flags);
        out.writeParcelable(mDistrict, flags);
        out.writeInt(mDistrictId);
        out.writeInt(TypeUtil.toInt(mVerifiedInstitutionMember));
        out.writeInt(TypeUtil.toInt(mCoppaVerified));
        out.writeStringList(mSubjectEnums);
        out.writeString(mParentCode);
        out.writeParcelable(mLearningStyle, flags);
        out.writeParcelable(mCareerGoal, flags);
        out.writeInt(TypeUtil.toInt(mAdsEligible));
        out.writeString(mSubject);
        out.writeInt(TypeUtil.toInt(mHasAdminRights));
        out.writeString(mAnonymousUserType);
    }

    @Override
    public int hashCode() {
        // Casting the long id to int keeps only its low 32 bits. For example, ids 1 and 4294967297
        // both hash to 1.
        return (int) mId;
    }

    @Override
    public long getId() {
        return mId;
    }

    public int getUserType() {
        return mUserType;
    }

    public String getUserName() {
        return mUsername;
    }

    public String getUserTitle() {
        return mUserTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins the title (with a period after it), the first name and the last name, separated by
     * single spaces and skipping any that are null or empty. For example, "Ms", "Ann", "Lee" gives
     * "Ms. Ann Lee". A null title with "Ann" and a null last name gives "Ann". If all three are
     * empty, the result is "".
     */
    @Override
    public String getName() {
        StringBuilder sb = new StringBuilder();

        // The period is appended only after a title, so a first name alone never gets one.
        if (!TextUtils.isEmpty(mUserTitle)) {
            sb.append(mUserTitle);
            sb.append(".");
        }

        if (!TextUtils.isEmpty(mFirstName)) {
            // A space is added only when something is already in the builder, so the name never
            // starts with a space.
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(mFirstName);
        }

        if (!TextUtils.isEmpty(mLastName)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(mLastName);
        }

        return sb.toString();
    }

    public String getSmallAvatar() {
        return mSmallAvatar;
    }

    public String getLargeAvatar() {
        return mLargeAvatar;
    }

    /**
     * The short form is used only when both the title and the last name are non-empty; "Ms" and
     * "Lee" give "Ms. Lee". With no last name, it falls back to getName; for example, "Ms" and
     * "Ann" give "Ms. Ann".
     */
    public String getFormalName() {
        if (!TextUtils.isEmpty(mUserTitle) && !TextUtils.isEmpty(mLastName)) {
            return mUserTitle + ". " + mLastName;
        } else {
            return getName();
        }
    }

    /**
     * Never returns null: a null or empty stored email becomes "".
     */
    public String getEmail() {
        if (TextUtils.isEmpty(mEmail)) {
            return "";
        }
        return mEmail;
    }

    public String getRepresentativeUserType() {
        return mRepresentativeUserType;
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    /**
     * These three checks compare only mUserType. A school admin, district admin, administrator or
     * unknown user makes all three return false.
     */
    public boolean isParent() {
        return mUserType == TYPE_PARENT;
    }

    public boolean isTeacher() {
        return mUserType == TYPE_TEACHER;
    }

    public boolean isStudent() {
        return mUserType == TYPE_STUDENT;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean isSyncEnabled() {
        return mSyncEnabled;
    }

    public boolean isSyncMerged() {
        return mSyncMerged;
    }

    public boolean isPasswordResettable() {
        return mPasswordResettable;
    }

    public boolean isMathPlaygroundEnabled() {
        return mMathPlaygroundEnabled;
    }

    public String getSchoolName() {
        // These school getters read the School object. When it is absent, the city and state
        // getters return null and this one falls back to mSchoolName.
        return mSchool != null ? mSchool.getName() : mSchoolName;
    }

    /**
     * Unlike getSchoolName, this and getSchoolState have no fallback field and return null
     * whenever mSchool is null.
     */
    public String getSchoolCity() {
        return mSchool != null ? mSchool.getCity() : null;
    }

    public String getSchoolState () {
        return mSchool != null ? mSchool.getState() : null;
    }

    public String getSchoolAvatarUrl() {
        return mSchoolAvatarUrl;
    }

    /**
     * A null zone gives "". Otherwise the stored string goes through TimeZone.getTimeZone, which
     * returns the GMT zone for IDs it does not recognise. So an unknown value such as
     * "Nowhere/Place" yields "GMT", while getTimeZone still returns the raw string.
     */
    public String getTimeZoneId() {
        return mTimeZone == null ? "" : TimeZone.getTimeZone(mTimeZone).getID();
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getStartLevel() {
        return mStartLevel;
    }

    public String getEndLevel() {
        return mEndLevel;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public boolean isPasswordResetRequired() {
        return mPasswordResetRequired;
    }

    public School getSchool() {
        return mSchool;
    }

    public Community getDistrict() {
        return mDistrict;
    }

    /**
     * This is read from its own field, not from mDistrict, so it can be non-zero even when
     * getDistrict returns null.
     */
    public int getDistrictId() {
        return mDistrictId;
    }

    public boolean isVerifiedInstitutionMember() {
        return mVerifiedInstitutionMember;
    }

    public boolean isCoppaVerified() {
        return mCoppaVerified;
    }

    /**
     * Returns the stored list itself: null from the narrow constructors, the caller's list from
     * the full one, or an ArrayList after unparcelling. Changes made through it reach this object.
     */
    public List<String> getSubjectEnums() {
        return mSubjectEnums;
    }

    public String getParentCode() {
        return mParentCode;
    }

    public LearningStyle getLearningStyle() {
        return mLearningStyle;
    }

    public CareerGoal getCareerGoal() {
        return mCareerGoal;
    }

    public boolean isAdsEligible() {
        return mAdsEligible;
    }

    /**
     * This is set only by the constructor that takes a subject or by unparcelling; every other
     * constructor leaves it null.
     */
    public String getSubject() {
        return mSubject;
    }

    public boolean hasAdminRights() {
        return mHasAdminRights;
    }

    public int getUnreadChatMessageCount() {
        return mUnreadChatMessageCount;
    }

    public String getAnonymousUserType() {
        return mAnonymousUserType;
    }

    /**
     * The Android Parcelable contract requires this static CREATOR field to rebuild User objects
     * from a Parcel. createFromParcel goes through the protected Parcel constructor, and newArray
     * returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<User> CREATOR
            = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
