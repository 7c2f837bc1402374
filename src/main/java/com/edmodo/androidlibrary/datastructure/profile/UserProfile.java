/*
 * Extends User with profile-only data: class schedules, an about text, education entries and a
 * viewing flag. The constructor hands the shared user fields to User and keeps the four extra ones
 * itself; parceling writes the User part first through super.writeToParcel and appends the extras,
 * and the Parcel constructor mirrors this by calling super(in) before reading them. Its own
 * CREATOR hides User's, so code asking for UserProfile.CREATOR gets full profiles back.
 */
package com.edmodo.androidlibrary.datastructure.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.datastructure.School;
import com.edmodo.androidlibrary.datastructure.recipients.Community;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserProfile extends User {
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<UserProfile> CREATOR =
            new Creator<UserProfile>() {
                @Override
                public UserProfile createFromParcel(Parcel source) {
                    return new UserProfile(source);
                }

                @Override
                public UserProfile[] newArray(int size) {
                    return new UserProfile[size];
                }
            };

    private final List<ClassSchedule> mClassSchedules;
    private final String mAbout;
    private final List<Education> mEducationProfiles;
    private final boolean mViewingAllowed;

    public UserProfile(
            long id, int type, String firstname, String lastname, String displayName,
            String email, String avatarUrl, String coverUrl, String locale, String countryCode, String mobilePhone,
            boolean verified, boolean active, boolean privateProfile, boolean administrator, String title,
            String badgeText, String professionalTitle, String about, String username, boolean teacher, int followers,
            int connectionCount, boolean online, boolean following, List<String> tags,
            String subtitle, LearningStyle selectedLearningStyle, CareerGoal selectedCareerGoal,
            boolean displaysEmail, boolean displayPhone, School school, Community community,
            List<ClassSchedule> classSchedules, List<Education> educationList,
            boolean canBeMessaged, String timeZone) {

        // The about argument is not passed on; only this class stores it, in mAbout.
        super(id, type, firstname, lastname, displayName, email, avatarUrl, coverUrl, locale,
                countryCode, mobilePhone, verified, active, privateProfile, administrator, title,
                badgeText, professionalTitle, username, teacher, followers, school, community, connectionCount,
                online, following, tags, subtitle, selectedLearningStyle, selectedCareerGoal,
                displaysEmail, displayPhone, timeZone);

        mClassSchedules = classSchedules;
        mAbout = about;
        mEducationProfiles = educationList;
        // The viewing flag is taken from the canBeMessaged argument; there is no separate
        // parameter for it.
        mViewingAllowed = canBeMessaged;
    }

    private UserProfile(Parcel in) {
        // super(in) must run first because User's fields sit at the front of the parcel; reading
        // the schedules before it would consume User data.
        super(in);

        mClassSchedules = new ArrayList<>();
        in.readTypedList(mClassSchedules, ClassSchedule.CREATOR);
        mAbout = in.readString();
        mEducationProfiles = new ArrayList<>();
        in.readTypedList(mEducationProfiles, Education.CREATOR);
        // The boolean travels as an int, converted by TypeUtil.toInt on write and
        // TypeUtil.toBoolean on read.
        mViewingAllowed = TypeUtil.toBoolean(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the User part first keeps the layout in step with the Parcel constructor; the
        // four extra fields follow in the order schedules, about, education, flag.
        super.writeToParcel(dest, flags);

        dest.writeTypedList(mClassSchedules);
        dest.writeString(mAbout);
        dest.writeTypedList(mEducationProfiles);
        dest.writeInt(TypeUtil.toInt(mViewingAllowed));
    }

    public List<ClassSchedule> getClassSchedules() {
        return mClassSchedules;
    }

    public String getAbout() {
        return mAbout;
    }

    public List<Education> getEducationProfiles() {
        return mEducationProfiles;
    }

    public boolean isViewingAllowed() {
        return mViewingAllowed;
    }
}
