/*
 * Parses a JSON array of membership objects into a list that keeps array order. Each element is
 * re-serialised to text and passed to one shared GroupMembershipParser. An element that is not an
 * object, or that fails to parse, throws, and no partial list is returned.
 */
package com.edmodo.androidlibrary.parser.groups;

import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupMembershipsParser implements Parser<List<GroupMembership>> {
    @Override
    public List<GroupMembership> parse(String jsonString) throws JSONException {
        JSONArray json = new JSONArray(jsonString);

        List<GroupMembership> memberships = new ArrayList<>();

        GroupMembershipParser parser = new GroupMembershipParser();
        for (int i = 0; i < json.length(); i++) {
            GroupMembership membership = parser.parse(json.getJSONObject(i).toString());
            memberships.add(membership);
        }

        return memberships;
    }
}
