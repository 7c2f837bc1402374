/*
 * Reads one group membership object into a GroupMembership. The id and the type string are read
 * first, and the type is mapped to an int code. Then the colour, the small-group flag, and the
 * nested group and user objects are read; the nested objects are handed as text to GroupParser and
 * UserParser. Every key except is_small_group is read with a get method, so a missing one throws
 * JSONException.
 */
package com.edmodo.androidlibrary.parser.groups;

import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;
import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.GroupParser;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.parser.profile.UserParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembershipParser implements Parser<GroupMembership> {
    @Override
    public GroupMembership parse(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        long membershipId = json.getLong("id");

        // The type string is matched exactly and case-sensitively, so a value such as "Owner"
        // falls through to the default branch.
        String type = json.getString("type");
        int membershipType;
        // Maps the membership type string to an int code. Any other value throws
        // IllegalArgumentException, which is not a JSONException, so callers catching only
        // JSONException will not catch it.
        switch (type) {
            case "owner":
                membershipType = GroupMembership.TYPE_OWNER;
                break;
            case "co_teacher":
                membershipType = GroupMembership.TYPE_CO_TEACHER;
                break;
            case "read_write_member":
                membershipType = GroupMembership.TYPE_READ_WRITE_MEMBER;
                break;
            case "read_only_member":
                membershipType = GroupMembership.TYPE_READ_ONLY_MEMBER;
                break;
            case "pending_member":
                membershipType = GroupMembership.TYPE_PENDING_MEMBER;
                break;
            default:
                throw new IllegalArgumentException("Invalid group membership type.");
        }

        String hexColor = json.getString("hex_color");
        // optBoolean gives false when is_small_group is absent, which makes this the only optional
        // field.
        boolean isSmallGroup = json.optBoolean("is_small_group");

        // Parse the group.
        Group group = new GroupParser().parse(json.getString("group"));

        // Parse the user.
        User user = new UserParser().parse(json.getString("user"));

        GroupMembership membership = new GroupMembership(membershipId, membershipType, hexColor,
                isSmallGroup, group, user);
        return membership;
    }
}
