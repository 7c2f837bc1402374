/*
 * Builds a Group from one JSON group object. Scalar fields are read directly, and the
 * group_user_type and default_membership_type strings are mapped to Group's int codes. Each entry
 * of the owners array goes through a single UserParser, and the parent group id comes from either
 * a flat field or a nested object. At the top level only id is strictly required; most other
 * fields fall back to defaults when missing.
 */
package com.edmodo.androidlibrary.parser;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.recipients.Group;
import com.edmodo.androidlibrary.datastructure.recipients.User;
import com.edmodo.androidlibrary.parser.profile.UserParser;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the parser for the Group object
 */
public class GroupParser implements Parser<Group> {
    /**
     * Wire strings that group_user_type is compared against; they are separate from the Group int
     * codes they map to.
     */
    private static final String GROUP_USER_TYPE_STUDENT = "student";
    private static final String GROUP_USER_TYPE_TEACHER = "teacher";

    @Override
    public Group parse(String jsonDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonDataString);
        // getLong throws JSONException when id is absent or not numeric, so a group without an id
        // fails the whole parse.
        long id = jsonObject.getLong("id");
        String userType = JsonUtil.getString(jsonObject, "group_user_type");
        // Any other or missing value stays the student code, so it is read the same as student.
        int groupUserType = Group.GROUP_USER_TYPE_STUDENT;
        if (TextUtils.equals(userType, GROUP_USER_TYPE_TEACHER)) {
            groupUserType = Group.GROUP_USER_TYPE_TEACHER;
        } else if (TextUtils.equals(userType, GROUP_USER_TYPE_STUDENT)) {
            groupUserType = Group.GROUP_USER_TYPE_STUDENT;
        }
        // optInt and optBoolean give 0 or false for absent keys, so a missing creator_id,
        // num_members or flag reads as zero or off.
        int creatorId = jsonObject.optInt("creator_id");
        String code = JsonUtil.getString(jsonObject, "code");
        String title = JsonUtil.getString(jsonObject, "title");
        String description = JsonUtil.getString(jsonObject, "description");
        int groupSize = jsonObject.optInt("num_members");
        String subject = JsonUtil.getString(jsonObject, "subject");
        String startLevel = JsonUtil.getString(jsonObject, "start_level");
        String endLevel = JsonUtil.getString(jsonObject, "end_level");
        String hexColor = JsonUtil.getString(jsonObject, "hex_color");
        boolean parentReadOnly = jsonObject.optBoolean("parent_read_only");
        boolean parentCannotViewPosts = jsonObject.optBoolean("parent_cannot_view_posts");
        boolean archived = jsonObject.optBoolean("archived");
        boolean locked = jsonObject.optBoolean("locked");
        boolean syncEnabled = jsonObject.optBoolean("sync_enabled");
        boolean moderatePostsAndReplies =
                jsonObject.optBoolean("moderate_posts_and_replies");
        String membershipType = JsonUtil.getString(jsonObject, "default_membership_type");
        // An absent or unknown value keeps the read-write code.
        int defaultMembershipType = Group.MEMBERSHIP_READ_WRITE;

        if (null != membershipType) {
            // The comparison is case-sensitive, so a value such as "Read_Only_Member" does not
            // match and keeps the read-write code.
            if (membershipType.equals("read_only_member")) {
                defaultMembershipType = Group.MEMBERSHIP_READ_ONLY;
            } else if (membershipType.equals("read_write_member")) {
                defaultMembershipType = Group.MEMBERSHIP_READ_WRITE;
            }
        }

        List<User> owners = new ArrayList<User>();
        JSONArray jsonArray = jsonObject.optJSONArray("owners");
        if (null != jsonArray) {
            UserParser userParser = new UserParser();
            // Every element must be an object; getJSONObject throws on any other entry, which
            // aborts the group parse instead of skipping that owner. An absent owners key leaves
            // the list empty, not null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userObject = jsonArray.getJSONObject(i);
                User owner = userParser.parse(userObject.toString());
                owners.add(owner);
            }
        }

        int parentGroupId = 0;

        // parent_group_id wins when both keys exist, and with neither the id stays 0. has is true
        // even for an explicit JSON null, in which case optInt yields 0.
        if (jsonObject.has("parent_group_id")) {
            parentGroupId = jsonObject.optInt("parent_group_id");
        }
        else if (jsonObject.has("parent_group")) {
            // Unlike the flat key, the nested form is strict: a parent_group that is not an object
            // or lacks an integer id throws.
            JSONObject parentGroupJson = jsonObject.getJSONObject("parent_group");

            parentGroupId = parentGroupJson.getInt("id");
        }

        int numSmallGroups = jsonObject.optInt("num_small_groups");

        // The type string is fixed to "group", and the arguments are positional, so their order
        // must track the Group constructor.
        return new Group(id, "group", groupUserType, creatorId, code, title, description, subject,
                startLevel, endLevel, hexColor, groupSize, parentReadOnly, parentCannotViewPosts,
                archived, locked, syncEnabled, moderatePostsAndReplies, defaultMembershipType,
                parentGroupId, numSmallGroups, owners);
    }
}
