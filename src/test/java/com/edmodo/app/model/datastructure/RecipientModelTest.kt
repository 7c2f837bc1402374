/*
 * Reads users, groups, communities, memberships and recipient lists from server JSON, and checks
 * the values derived from those fields. These include display names, time zones, role flags, group
 * kinds and the joined names of a recipient list. Two tests also check that a parsed model
 * survives an Android Parcel round trip. Runs under Robolectric with the app's Edmodo application,
 * since Parcel needs the Android runtime.
 */
package com.edmodo.app.model.datastructure

import android.os.Parcel
import com.edmodo.app.Edmodo
import com.edmodo.app.model.datastructure.groups.GroupMembership
import com.edmodo.app.model.datastructure.recipients.BaseRecipient
import com.edmodo.app.model.datastructure.recipients.Community
import com.edmodo.app.model.datastructure.recipients.Group
import com.edmodo.app.model.datastructure.recipients.RecipientList
import com.edmodo.app.model.datastructure.recipients.Topic
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.type.TypeReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Users, groups, communities and memberships read from the server's JSON, and the rules derived
 * from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Edmodo::class)
class RecipientModelTest {

    /**
     * Same one-call parse as the other model tests, limited to non-null types.
     */
    private inline fun <reified T : Any> parse(json: String): T = JsonUtil.mapper.readValue(json, T::class.java)

    @Test fun userRoleNamesAndTimeZoneComeFromTheServerFields() {
        // The school's city and state appear joined in cityStateString.
        val user = parse<User>("""{"id": 7, "user_type": "teacher", "user_title": "Mr", "first_name": "John",
            "last_name": "Smith", "avatars": {"small": "s.png", "large": "l.png"}, "email_verified": true,
            "time_zone": "America/New_York", "school": {"id": 3, "name": "North", "city": "Boston", "state": "MA"}}""")

        assertEquals(User.TYPE_TEACHER, user.userType)
        assertTrue(user.isTeacher)
        assertFalse(user.isStudent)
        // The title gets a period and leads both names: "Mr. John Smith" in full and "Mr. Smith"
        // in formal form.
        assertEquals("Mr. John Smith", user.name)
        assertEquals("Mr. Smith", user.formalName)
        assertEquals("l.png", user.largeAvatar)
        assertTrue(user.isEmailVerified)
        assertEquals("America/New_York", user.timeZoneId)
        assertEquals("Boston, MA", user.school?.cityStateString)

        // The older payloads name the role in "type"; a title or last name alone gives the full name.
        val student = parse<User>("""{"id": 8, "type": "student", "first_name": "Ann", "time_zone": "Nowhere/City"}""")
        assertTrue(student.isStudent)
        assertEquals("Ann", student.formalName)
        // A zone id the lookup does not know comes back as "GMT".
        assertEquals("GMT", student.timeZoneId)
        // A user with no zone at all gives an empty string rather than GMT.
        assertEquals("", User(9, null, null, null, null).timeZoneId)

        // A user survives a parcel with every field the server sent.
        val parcel = Parcel.obtain()
        user.writeToParcel(parcel, 0)
        // The position must be rewound after writing, or reading would start at the end of the
        // data.
        parcel.setDataPosition(0)
        assertEquals(user, User.CREATOR.createFromParcel(parcel))
        // The parcel is recycled only after the copy has been read from it.
        parcel.recycle()
    }

    @Test fun recipientsAreReadAsTheKindTheirTypeNames() {
        // Each element's type picks its class: "user" is a user, "parent_group" a group, "school"
        // and "district" both a community. An unknown name becomes UNKNOWN instead of failing the
        // read.
        val recipients: List<BaseRecipient> = JsonUtil.mapper.readValue("""[
            {"type": "user", "id": 1, "first_name": "Ann"},
            {"type": "parent_group", "id": 2, "title": "Algebra"},
            {"type": "school", "id": "school/12", "entity_id": 12, "name": "North"},
            {"type": "district", "id": 33, "name": "East"},
            {"type": "something_new", "name": "?"}]""", object : TypeReference<List<BaseRecipient>>() {})

        assertEquals(listOf(BaseRecipient.USER, BaseRecipient.GROUP, BaseRecipient.COMMUNITY, BaseRecipient.COMMUNITY,
                BaseRecipient.UNKNOWN), recipients.map { it.recipientType })
        val school = recipients[2] as Community
        assertEquals(Community.TYPE_SCHOOL, school.type)
        // The school's id is the text "school/12", so the numeric entityId is taken from
        // entity_id.
        assertEquals(12L, school.entityId)
        // A numeric id is the entity's own id.
        val district = recipients[3] as Community
        assertEquals(Community.TYPE_DISTRICT, district.type)
        assertEquals("33", district.id)
        assertEquals(33L, district.entityId)
    }

    @Test fun groupSettingsAndKindAreDerivedFromItsFields() {
        // group_user_type and default_membership_type arrive as strings and are read through their
        // Int views.
        val smallGroup = parse<Group>("""{"id": 5, "title": "Team A", "group_user_type": "student", "parent_group_id": 4,
            "default_membership_type": "read_only_member", "version": 2, "owners": [{"id": 10}]}""")
        assertEquals(Group.GROUP_USER_TYPE_STUDENT, smallGroup.groupUserTypeInt)
        assertEquals(Group.MEMBERSHIP_READ_ONLY, smallGroup.defaultMembershipTypeInt)
        // parent_group_id makes this a small group, and version 2 marks the newer group version.
        assertTrue(smallGroup.isSmallGroup)
        assertTrue(smallGroup.isNewGroupVersion)
        assertTrue(smallGroup.isOwner(10))
        assertFalse(smallGroup.isOwner(11))
        assertEquals("Team A", smallGroup.name)
        // The name is the title and classId is the group's own id.
        assertEquals(5L, smallGroup.classId)

        // A group built in code reports its user type as the string "teacher".
        val newGroup = Group(Group.GROUP_USER_TYPE_TEACHER, 1)
        assertEquals("teacher", newGroup.groupUserType)
        assertEquals(Group.GROUP_USER_TYPE_TEACHER, newGroup.groupUserTypeInt)
        assertFalse(newGroup.isSmallGroup)
        assertFalse(newGroup.isNewGroupVersion)
        // With no membership type given, the default is read-write.
        assertEquals(Group.MEMBERSHIP_READ_WRITE, newGroup.defaultMembershipTypeInt)
        // A group of teachers keeps the group wording.
        assertEquals(com.edmodo.androidlibrary.R.string.create_group,
                newGroup.orClassRes(com.edmodo.androidlibrary.R.string.create_group, 0))
    }

    @Test fun membershipRolesFollowTheMembershipType() {
        // The membership type "co_teacher" sets the role flags, while the class id and name come
        // from the nested group.
        val coTeacher = parse<GroupMembership>("""{"id": 1, "type": "co_teacher", "hex_color": "#276bb0",
            "group": {"id": 40, "title": "Biology"}, "user": {"id": 9, "user_type": "teacher", "last_name": "Lee", "user_title": "Ms"}}""")
        assertEquals(GroupMembership.TYPE_CO_TEACHER, coTeacher.type)
        assertTrue(coTeacher.isAdmin)
        assertTrue(coTeacher.isGroupMember)
        assertFalse(coTeacher.isPendingMember)
        assertFalse(coTeacher.isOwner)
        assertEquals(40L, coTeacher.classId)
        assertEquals("Biology", coTeacher.groupName)
        // The user name follows the formal style, with title and last name giving "Ms. Lee".
        assertEquals("Ms. Lee", coTeacher.userName)
        assertEquals("teacher", coTeacher.userTypeString)

        val pending = GroupMembership(typeString = GroupMembership.PENDING_MEMBER)
        assertTrue(pending.isPendingMember)
        assertFalse(pending.isGroupMember)
        assertFalse(pending.isAdmin)
        // Without a group, classId is -1.
        assertEquals(-1L, pending.classId)
        // Only the exact string is recognised; "pending_member_control" maps to TYPE_UNKNOWN.
        assertEquals(GroupMembership.TYPE_UNKNOWN, GroupMembership(typeString = "pending_member_control").type)
        // Every code from TYPE_OWNER through TYPE_PENDING_MEMBER survives a round trip to its
        // string and back.
        for (type in GroupMembership.TYPE_OWNER..GroupMembership.TYPE_PENDING_MEMBER) {
            assertEquals(type, GroupMembership.getTypeInt(GroupMembership.getTypeString(type)))
        }

        // The count is text, so the MORE_THAN_99 marker and "3" count as above zero, while "0" and
        // no value do not.
        assertTrue(GroupMembership(newPostsCount = GroupMembership.MORE_THAN_99).isNewPostMoreThanZero)
        assertTrue(GroupMembership(newPostsCount = "3").isNewPostMoreThanZero)
        assertFalse(GroupMembership(newPostsCount = "0").isNewPostMoreThanZero)
        assertFalse(GroupMembership().isNewPostMoreThanZero)
    }

    @Test fun recipientListNamesEveryRecipientOnce() {
        // The two connections share id 1 but are both kept in allRecipients.
        val list = parse<RecipientList>("""{"users": [{"id": 1, "first_name": "Ann", "last_name": "Lee"}],
            "groups": [{"id": 2, "title": "Algebra"}], "parent_groups": [{"id": 3, "title": "Biology"}],
            "schools": [{"type": "school", "id": "school/4", "name": "North"}], "topics": [{"id": 5, "name": "math"}],
            "connections": [{"id": 1}, {"id": 1}]}""")

        // Names are joined with ", " in this order: users, groups, parent groups with " parents",
        // schools, topics, then "My connections" once for all connections.
        assertEquals("Ann Lee, Algebra, Biology parents, North, math, My connections", list.toString())
        // 1 user + 1 group + 1 parent group + 1 school + 1 topic + 2 connections gives 7.
        assertEquals(7, list.allRecipients.size)
        // Index 4 is the topic, and its hashtag name adds "#".
        assertEquals("#math", (list.allRecipients[4] as Topic).hashtagName)
        // An empty list leaves users null and prints as an empty string.
        assertNull(RecipientList().users)
        assertEquals("", RecipientList().toString())
    }

    @Test fun recipientListNamesAClassAndItsParents() {
        val list = parse<RecipientList>("""{"groups": [{"id": 2, "title": "Algebra"}], "parent_groups": [{"id": 2, "title": "Algebra"}]}""")

        // A class and its parent group with the same id are both named; nothing is merged across
        // the two lists.
        assertEquals("Algebra, Algebra parents", list.toString())
    }
}
