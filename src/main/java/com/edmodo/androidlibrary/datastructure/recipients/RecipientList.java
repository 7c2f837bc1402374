/*
 * Holds the recipients of one item as thirteen separate typed lists: users, groups, parent groups,
 * six kinds of school and district community, subject and publisher communities, topics and
 * all-connections entries. The lists are filled either from caller lists or from a Parcel, and
 * writeToParcel and the Parcel constructor must handle them in the same fixed order. toString
 * turns the contents into comma-separated display text, and the remaining methods give filtered,
 * merged or summary views. The simple getters hand out the internal lists themselves, so changes
 * made through them alter this object, its size() and its text.
 */
package com.edmodo.androidlibrary.datastructure.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.edmodo.androidlibrary.BaseEdmodoContext;
import com.edmodo.androidlibrary.R;
import com.edmodo.androidlibrary.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of objects that represent a recipients of an object
 *
 */
public class RecipientList implements Parcelable {
    /**
     * Every list is final and starts empty, so none of them is ever null; the constructors only
     * add elements to them.
     */
    private final List<User> mUserList = new ArrayList<>();
    private final List<Group> mGroupList = new ArrayList<>();
    private final List<Group> mParentGroupList = new ArrayList<>();
    private final List<Community> mSchoolList = new ArrayList<>();
    private final List<Community> mPublicSchoolList = new ArrayList<>();
    private final List<Community> mParentSchoolList = new ArrayList<>();
    private final List<Community> mDistrictList = new ArrayList<>();
    private final List<Community> mPublicDistrictList = new ArrayList<>();
    private final List<Community> mParentDistrictList = new ArrayList<>();
    private final List<Community> mSubjectCommunityList = new ArrayList<>();
    private final List<Community> mPublisherCommunityList = new ArrayList<>();
    private final List<Topic> mTopicsList = new ArrayList<>();
    private final List<AllConnections> mAllConnectionsList = new ArrayList<>();

    /**
     * Lets Android rebuild a RecipientList from a Parcel by delegating to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<RecipientList> CREATOR = new Parcelable.Creator<RecipientList>() {
        @Override
        public RecipientList createFromParcel(Parcel source) {
            return new RecipientList(source);
        }

        @Override
        public RecipientList[] newArray(int size) {
            return new RecipientList[size];
        }
    };

    /**
     * Reads the lists back in exactly the order writeToParcel writes them, filling each
     * already-empty final list; changing the order on only one side would put entries into the
     * wrong category or make reading fail.
     */
    private RecipientList(Parcel parcel) {
        parcel.readTypedList(mUserList, User.CREATOR);
        parcel.readTypedList(mGroupList, Group.CREATOR);
        parcel.readTypedList(mParentGroupList, Group.CREATOR);
        parcel.readTypedList(mSchoolList, Community.CREATOR);
        parcel.readTypedList(mPublicSchoolList, Community.CREATOR);
        parcel.readTypedList(mParentSchoolList, Community.CREATOR);
        parcel.readTypedList(mDistrictList, Community.CREATOR);
        parcel.readTypedList(mPublicDistrictList, Community.CREATOR);
        parcel.readTypedList(mParentDistrictList, Community.CREATOR);
        parcel.readTypedList(mSubjectCommunityList, Community.CREATOR);
        parcel.readTypedList(mPublisherCommunityList, Community.CREATOR);
        parcel.readTypedList(mTopicsList, Topic.CREATOR);
        parcel.readTypedList(mAllConnectionsList, AllConnections.CREATOR);
    }

    /**
     * Copies the elements of each argument into the owned list, so later changes to a caller's
     * list are not seen here; a null argument just leaves that category empty, e.g. passing null
     * everywhere except a two-topic topicsList gives size() of 2.
     */
    public RecipientList(List<User> userList, List<Group> groupList, List<Group> parentGroupList,
                         List<Community> schoolList, List<Community> publicSchoolList,
                         List<Community> parentSchoolList, List<Community> districtList,
                         List<Community> publicDistrictList, List<Community> parentDistrictList,
                         List<Community> subjectCommunityList, List<Community> publisherCommunityList,
                         List<Topic> topicsList, List<AllConnections> allConnectionsList) {
        if (userList != null) {
            mUserList.addAll(userList);
        }

        if (groupList != null) {
            mGroupList.addAll(groupList);
        }

        if (parentGroupList != null) {
            mParentGroupList.addAll(parentGroupList);
        }

        if (schoolList != null) {
            mSchoolList.addAll(schoolList);
        }

        if (publicSchoolList != null) {
            mPublicSchoolList.addAll(publicSchoolList);
        }

        if (parentSchoolList != null) {
            mParentSchoolList.addAll(parentSchoolList);
        }

        if (districtList != null) {
            mDistrictList.addAll(districtList);
        }

        if (publicDistrictList != null) {
            mPublicDistrictList.addAll(publicDistrictList);
        }

        if (parentDistrictList != null) {
            mParentDistrictList.addAll(parentDistrictList);
        }

        if (subjectCommunityList != null) {
            mSubjectCommunityList.addAll(subjectCommunityList);
        }

        if (publisherCommunityList != null) {
            mPublisherCommunityList.addAll(publisherCommunityList);
        }

        if (topicsList != null) {
            mTopicsList.addAll(topicsList);
        }

        if (allConnectionsList != null) {
            mAllConnectionsList.addAll(allConnectionsList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen lists in the same fixed order the Parcel constructor reads them; a new
     * category must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mUserList);
        dest.writeTypedList(mGroupList);
        dest.writeTypedList(mParentGroupList);
        dest.writeTypedList(mSchoolList);
        dest.writeTypedList(mPublicSchoolList);
        dest.writeTypedList(mParentSchoolList);
        dest.writeTypedList(mDistrictList);
        dest.writeTypedList(mPublicDistrictList);
        dest.writeTypedList(mParentDistrictList);
        dest.writeTypedList(mSubjectCommunityList);
        dest.writeTypedList(mPublisherCommunityList);
        dest.writeTypedList(mTopicsList);
        dest.writeTypedList(mAllConnectionsList);
    }

    /**
     * Appends names category by category in field order, calling
     * StringUtil.addCommaSeparatorIfNecessary before each entry so the helper decides where a
     * separator goes; with every list empty the result is an empty string.
     */
    @Override
    public String toString() {
        StringBuilder recipientBuilder = new StringBuilder();

        for (User user : mUserList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(user.getName());
        }

        for (Group group : mGroupList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(group.getName());
        }

        // Parent groups show the group name, a space, then the localized parents suffix, which
        // separates them from a same-named entry in the plain group list.
        for (Group group : mParentGroupList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(group.getName()).append(" ")
                    .append(BaseEdmodoContext.getStringById(R.string.suffix_parents));
        }

        for (Community community : mSchoolList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mPublicSchoolList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mParentSchoolList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mDistrictList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mPublicDistrictList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mParentDistrictList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mSubjectCommunityList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Community community : mPublisherCommunityList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(community.getName());
        }

        for (Topic topic : mTopicsList) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(topic.getName());
        }

        // The number of all-connections entries does not matter here: one or more of them add the
        // single localized label once, so the text can list fewer entries than size() counts.
        if (mAllConnectionsList.size() > 0) {
            StringUtil.addCommaSeparatorIfNecessary(recipientBuilder);
            recipientBuilder.append(BaseEdmodoContext.getStringById(R.string.my_connections));
        }

        return recipientBuilder.toString();
    }

    /**
     * Returns the live internal list rather than a copy; the same holds for the other single-list
     * getters below.
     */
    public List<User> getUsers() {
        return mUserList;
    }

    public List<Group> getGroups() {
        return mGroupList;
    }

    /**
     * Builds a new list holding only plain groups whose user type equals the student constant;
     * parent groups are not examined, and the result is empty when nothing matches.
     */
    public List<Group> getStudentUserTypeGroups() {
        List<Group> studentGroupList = new ArrayList<>();
        for (Group group : mGroupList) {
            if (group.getGroupUserType() == Group.GROUP_USER_TYPE_STUDENT) {
                studentGroupList.add(group);
            }
        }

        return studentGroupList;
    }

    /**
     * Same filter for the teacher constant; a group whose type matches neither constant appears in
     * neither this result nor the student one.
     */
    public List<Group> getTeacherUserTypeGroups() {
        List<Group> teacherGroupList = new ArrayList<>();
        for (Group group : mGroupList) {
            if (group.getGroupUserType() == Group.GROUP_USER_TYPE_TEACHER) {
                teacherGroupList.add(group);
            }
        }

        return teacherGroupList;
    }

    public List<Group> getParentGroups() {
        return mParentGroupList;
    }

    public List<Community> getSchools() {
        return mSchoolList;
    }

    public List<Community> getPublicSchools() {
        return mPublicSchoolList;
    }

    public List<Community> getParentSchools() {
        return mParentSchoolList;
    }

    public List<Community> getDistricts() {
        return mDistrictList;
    }

    public List<Community> getPublicDistricts() {
        return mPublicDistrictList;
    }

    public List<Community> getParentDistrict() {
        return mParentDistrictList;
    }

    public List<AllConnections> getAllConnections() {
        return mAllConnectionsList;
    }

    /**
     * Flattens every category into a new list in the same order used for parceling, so its length
     * always equals size().
     */
    public List<BaseRecipient> getAllRecipients() {
        List<BaseRecipient> recipientList = new ArrayList<>();
        recipientList.addAll(mUserList);
        recipientList.addAll(mGroupList);
        recipientList.addAll(mParentGroupList);
        recipientList.addAll(mSchoolList);
        recipientList.addAll(mPublicSchoolList);
        recipientList.addAll(mParentSchoolList);
        recipientList.addAll(mDistrictList);
        recipientList.addAll(mPublicDistrictList);
        recipientList.addAll(mParentDistrictList);
        recipientList.addAll(mSubjectCommunityList);
        recipientList.addAll(mPublisherCommunityList);
        recipientList.addAll(mTopicsList);
        recipientList.addAll(mAllConnectionsList);
        return recipientList;
    }

    /**
     * Merges the six school and district lists into a new list, with parent districts placed
     * before public districts; subject and publisher communities are left out.
     */
    public List<Community> getSchoolsAndDistricts() {
        List<Community> schoolsAndDistrictsList = new ArrayList<>();
        schoolsAndDistrictsList.addAll(mSchoolList);
        schoolsAndDistrictsList.addAll(mPublicSchoolList);
        schoolsAndDistrictsList.addAll(mParentSchoolList);
        schoolsAndDistrictsList.addAll(mDistrictList);
        schoolsAndDistrictsList.addAll(mParentDistrictList);
        schoolsAndDistrictsList.addAll(mPublicDistrictList);

        return schoolsAndDistrictsList;
    }

    /**
     * True only when there is at least one parent group and the other lists checked here are
     * empty; parent schools and parent districts are not checked, so one parent group plus one
     * parent school still returns true.
     */
    public boolean hasOnlyParentGroups() {
        return mParentGroupList.size() > 0 && mUserList.size() == 0 && mGroupList.size() == 0
                && mSchoolList.size() == 0 && mPublicSchoolList.size() == 0 && mDistrictList.size() == 0
                && mPublicDistrictList.size() == 0 && mSubjectCommunityList.size() == 0
                && mPublisherCommunityList.size() == 0 && mTopicsList.size() == 0
                && mAllConnectionsList.size() == 0;
    }

    /**
     * Starts from true and stops at the first parent group that is not read-only, so an empty
     * parent group list returns true.
     */
    public boolean allParentGroupIsReadOnly() {
        boolean allParentGroupIsReadOnly = true;

        for (Group parentGroup : mParentGroupList) {
            if (!parentGroup.isParentReadOnly()) {
                allParentGroupIsReadOnly = false;
                break;
            }
        }

        return allParentGroupIsReadOnly;
    }

    /**
     * True as soon as any one of the three lists has an entry, regardless of what the other
     * categories hold.
     */
    public boolean isSubjectCommunityPublisherCommunityOrTopicRecipient() {
        return mSubjectCommunityList.size() > 0 || mPublisherCommunityList.size() > 0
                || mTopicsList.size() > 0;
    }

    /**
     * Sums the sizes of all thirteen lists, counting each all-connections entry separately, unlike
     * toString.
     */
    public int size() {
        return mUserList.size() + mGroupList.size() + mParentGroupList.size() + mSchoolList.size()
                + mPublicSchoolList.size() + mParentSchoolList.size() + mDistrictList.size()
                + mPublicDistrictList.size() + mParentDistrictList.size()
                + mSubjectCommunityList.size() + mPublisherCommunityList.size()
                + mTopicsList.size() + mAllConnectionsList.size();
    }

}
